package com.brasanix.gfx;

/**
 * Un jeu de points défini par les coordonnées X, Y et Z de ses points.
 */
public interface IPointSet {

	/**
	 * Récupérer la coordonnée X du point d'indice <code>piIndex</code> sur l'axe X.
	 * @param piIndex l'index du point, dans [0, nombre de points].
	 * @return la coordonnée X du point.
	 */
	double getX(int piIndex);
	
	/**
	 * Récupérer la coordonnée Y du point d'indice <code>piIndex</code> sur l'axe Y.
	 * @param piIndex l'index du point, dans [0, nombre de points].
	 * @return la coordonnée Y du point.
	 */
	double getY(int piIndex);
	
	/**
	 * Récupérer la coordonnée Z du point d'indice <code>piIndex</code> sur l'axe Z.
	 * @param piIndex l'index du point, dans [0, nombre de points].
	 * @return la coordonnée Z du point.
	 */
	double getZ(int piIndex);
	
	/**
	 * Définir la coordonnée X du point d'indice <code>piIndex</code> sur l'axe X.
	 * @param piIndex l'indice du point à affecter dans [0, nombre de points].
	 * @param pdX la coordonnée X du point à affecter.
	 */
	void setX(int piIndex, double pdX);
	
	/**
	 * Définir la coordonnée Y du point d'indice <code>piIndex</code> sur l'axe Y.
	 * @param piIndex l'indice du point à affecter dans [0, nombre de points].
	 * @param pdY la coordonnée Y du point à affecter.
	 */
	void setY(int piIndex, double pdY);
	
	/**
	 * Définir la coordonnée Z du point d'indice <code>piIndex</code> sur l'axe Z.
	 * @param piIndex l'indice du point à affecter dans [0, nombre de points].
	 * @param pdZ la coordonnée Z du point à affecter.
	 */
	void setZ(int piIndex, double pdZ);
	
	/**
	 * Récupérer le nombre de points contenus dans ce set.
	 * @return le nombre de points.
	 */
	int size();
	
}
