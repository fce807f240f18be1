package com.brasanix.ellidiss.entity.process;

import java.util.EventListener;

/**
 * Interface définissant les méthodes nécessaires pour recevoir des évennements
 * liés aux states de l'Process.
 */
public interface IProcessListener extends EventListener
{
    /**
     * Lors du début de l'une des exécutions :
     *  - du cycle fetch & execute s'il n'y pas de thread à ordonnancer ;
     *  - du Scheduler si les registres de contexte sont sauvegardé dans le TCB
     *    du Thread en cours et que les registres de contexte du Thread à
     *    dispatcher seront restauré.
     */
    public void onBeginTick(final ProcessEvent poEvent);

    /**
     * Lors de la terminaison de l'une des exécutions :
     *  - du cycle fetch & execute s'il n'y pas de thread à ordonnancer,
     *  - du Scheduler si les registres de contexte sont sauvegardé dans le TCB
     *    du Thread en cours et que les registres de contexte du Thread à
     *    dispatcher seront restauré,
     * si une instruction a été exécuté parmis ces 2 opérations.
     */
    public void onEndTick(final ProcessEvent poEvent);
}
