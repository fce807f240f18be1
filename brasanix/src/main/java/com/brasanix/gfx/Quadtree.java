package com.brasanix.gfx;

/**
 * Une implémentation très simple de quadtree ne couvrant qu'une zone définie
 * à l'avance, sur 8 niveaux de subdivision.
 * Les bits 0 à 7 de l'identifiant correspondent aux dichotomies successives
 * sur X, les bits 16 à 23 à celles sur Y.
 */
public class Quadtree {

	/**
	 * La limite ouest du quadtree.
	 */
	private final double cdXMin;
	
	/**
	 * La limite est du quadtree.
	 */
	private final double cdXMax;
	
	/**
	 * La limite sud du quadtree.
	 */
	private final double cdYMin;
	
	/**
	 * La limite nord du quadtree.
	 */
	private final double cdYMax;
	
	/**
	 * Un constructeur.
	 * @param pdXMin - la limite ouest du quadrant;
	 * @param pdYMin - la limite sud du quadrant;
	 * @param pdXMax - la limite est du quadrant;
	 * @param pdYMax - la limite nord du quadrant;
	 */
	public Quadtree(double pdXMin, double pdYMin, double pdXMax, double pdYMax){
		// Sauvegarder la surface couverte par le quadtree
		cdXMin = pdXMin;
		cdXMax = pdXMax;
		cdYMin = pdYMin;
		cdYMax = pdYMax;
	}

	/**
	 * Récupérer le quadtree d'un point.
	 * @param pdX la coordonnée X du point.
	 * @param pdY la coordonnée Y du point.
	 * @return l'identifiant du quadtree contenant le point.
	 */
	public int getQuadtree(double pdX, double pdY){
		
		// Résultat des itérations successives.
		double ldXMin = cdXMin;
		double ldXMax = cdXMax;
		double ldYMin = cdYMin;
		double ldYMax = cdYMax;
		
		// le quadtree liQuadtree résultant de l'affectation successive des 
		// bits correspondant aux dichotomies successives de X et Y.
		int liQuadtree = 0;
		// Eight halvings per axis. Bit i (X) or bit i+16 (Y) is set when the point is in the upper
		// half at step i; >= counts a point on the midline as upper.
		for(int i = 0; i < 8; i++){
			// L'intersection physique de la grille X et Y délimitant les moitiés
			// de la zone à traiter.
			double ldMiddleX = ldXMin + (ldXMax - ldXMin) / 2;
			double ldMiddleY = ldYMin + (ldYMax - ldYMin) / 2;
			
			// 1. Traitement par la droite ou la gauche
			if(pdX >= ldMiddleX){
				// Example over x in [0, 8] with x = 5: middle 4 sets bit 0, middle 6 leaves bit 1,
				// middle 5 sets bit 2.
				liQuadtree |= 1 << i;
				ldXMin = ldMiddleX;
			} else
				ldXMax = ldMiddleX;
			
			// 2. Traitement par le nord ou le sud
			if(pdY >= ldMiddleY){
				liQuadtree |= 1 << (i + 16);
				ldYMin = ldMiddleY;
			} else
				ldYMax = ldMiddleY;
		}
		
		// On retourne systématiquement le quadtree complet, distinguant X et Y.
		return liQuadtree;
	}
	
	/**
	 * Tester si le premier quadtree de paramètre est inclus dans le second quadtree.
	 * @param piQuadtreePoint le quadtree englobant d'un point.
	 * @param piQuadtreeBoundingArea le quadtree d'une zone, d'un triangle...
	 * @return true si piQuadtreePoint est inclus dans piQuadtreeBoundingArea ou si ce dernier vaut -1, false dans le cas contraire.
	 */
	public boolean isInside(int piQuadtreePoint, int piQuadtreeBoundingArea){
		// -1 désigne une zone couvrant tout le quadtree.
		if(piQuadtreeBoundingArea == -1) 
			return true;

		// True when every bit of the area code is also set in the point code, so area code 0 holds
		// every point. Without the early return, -1 would match only point code -1.
		if((piQuadtreePoint & piQuadtreeBoundingArea) == piQuadtreeBoundingArea)
			return true;
		
		return false;
	}
}
