package com.brasanix.ellidiss.entity.process;

import java.util.EventObject;

/**
 * Évennements envoyé / reçu par les listeners liés au states de l'Process.
 */
public class ProcessEvent extends EventObject
{
    /**
     * Numéro de série.
     */
    final static long serialVersionUID = 0L;

    /**
     * Numéro du tick en cours.
     */
    private final long clTick;

    /**
     * Constructeur.
     *
     * @param poCPU CPU source de l'évennement.
     * @param plTick Numéro du tick en cours.
     */
    public ProcessEvent(final Process poCPU, final long plTick)
    {
        // The process is the event source. The tick is fixed at construction, so every listener
        // receiving this event reads the same value.
        super(poCPU);
        //
        clTick = plTick;
    }

    /**
     * Get du tick en cours.
     *
     * @return Numéro du tick en cours.
     */
    public long getTick()
    {
        return clTick;
    }
}
