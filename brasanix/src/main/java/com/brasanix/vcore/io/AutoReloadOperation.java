package com.brasanix.vcore.io;

/**
 * Classe de rappel utilisée par un modificateur de ressource automatique.
 */
public interface AutoReloadOperation
{
	/**
	 * Recharger la ressource correspondant à l'objet passé en paramètre.
	 * Si le rechargement est impossible (fichier corrompu ou inaccessible),
	 * l'objet peut être laissé inchangé.
	 * @param poResource Ressource à recharger
	 * @return Vrai si le rechargement est un succès
	 */
	boolean reloadResource(Object poResource);
}
