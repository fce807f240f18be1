package com.brasanix.gfx;

import com.brasanix.vcore.util.Arrays;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implémentation de l'algorithme de triangulation de Delaunay.
 * 
 * Basée sur un nuage de points {@link IPointSet}.
 */
public final class DelaunayTriangulator {
	
	/**
	 * Un conteneur des structures utilisées durant la triangulation.
	 */
	private static class TriangulationContext {
		
		/**
		 * Le tableau de triangles, plus exactement le tableau de références de triangles.
		 * Ce dernier a une taille égale au double du nombre de points du set à trianguler :
		 * n points plus les trois points englobants donnent au plus 2n+1 triangles.
		 */
		Triangle[] caoTriangles;
		
		/**
		 * Le nombre réel de triangles présent dans le tableau.
		 */
		int ciNbTriangles;
		
		/**
		 * La liste des triangles dont le cercle circonscrit contient P lors de
		 * l'insertion de ce dernier.
		 */
		ArrayList<Triangle> coFoundTriangles;
		
		/**
		 * Un accès au set de points à trianguler.
		 */
		final IPointSet coPoints;
		
		/**
		 * Un constructeur.
		 * @param poPoints le nuage de points à trianguler.
		 */
		TriangulationContext(IPointSet poPoints) {
			coPoints = poPoints;
			caoTriangles = new Triangle[2 * poPoints.size()];
			coFoundTriangles = new ArrayList<Triangle>();
		}
		
		/**
		 * La méthode utilisée pour la recherche des triangles contenant dans leur
		 * cercle circonscrit le point traité.
		 * @param poBase le triangle dont le cercle circonscrit contient le point, point de départ de la recherche.
		 * @param pdX la coordonnée X du point à insérer.
		 * @param pdY la coordonnée Y du point à insérer.
		 */
		void search(Triangle poBase, double pdX, double pdY){
			
			// Retirer poBase du tableau en le remplaçant par le dernier triangle
			int liLastPos = --ciNbTriangles;
			// Triangles are kept densely in [0, ciNbTriangles), each with an ID equal to its slot.
			// Removal moves the last triangle into poBase's slot and gives it that ID.
			int liID = poBase.getID();
			
			if(liLastPos != liID){
				caoTriangles[liID] = caoTriangles[liLastPos];
				caoTriangles[liID].setID(liID);
			}
	
			poBase.invalidate();	
			
			// TODO: décomposer le contrôle du cercle circonscrit pour l'éviter si possible
			// De manière à vérifier que la coordonnée x du pt à ajouter est bien compris entre
			// les deux points du triangle suivant...
	
			Edge loEdge = poBase.getEdge1();
			if(loEdge != null){
				Triangle loNeighbour = (loEdge.coTriangle1 == null) ? loEdge.coTriangle2 : loEdge.coTriangle1;
				if(loNeighbour != null && loNeighbour.isInsideCircumCircle(pdX, pdY)){
					coFoundTriangles.add(loNeighbour);
					// Clearing the shared edge on both sides means that, once the walk ends, the
					// found triangles keep only the cavity's outer edges. Those are the edges
					// joined to the new point afterwards.
					poBase.clearEdge(loEdge);
					loNeighbour.clearEdge(loEdge);
					// Recursion depth grows with the number of triangles in the cavity.
					search(loNeighbour, pdX, pdY);
				}
			}
			loEdge = poBase.getEdge2();
			if(loEdge != null){
				Triangle loNeighbour = (loEdge.coTriangle1 == null) ? loEdge.coTriangle2 : loEdge.coTriangle1;
				if(loNeighbour != null && loNeighbour.isInsideCircumCircle(pdX, pdY)){
					coFoundTriangles.add(loNeighbour);
					poBase.clearEdge(loEdge);
					loNeighbour.clearEdge(loEdge);
					search(loNeighbour, pdX, pdY);
				}
			}
			loEdge = poBase.getEdge3();
			if(loEdge != null){
				Triangle loNeighbour = (loEdge.coTriangle1 == null) ? loEdge.coTriangle2 : loEdge.coTriangle1;
				if(loNeighbour != null && loNeighbour.isInsideCircumCircle(pdX, pdY)){
					coFoundTriangles.add(loNeighbour);
					poBase.clearEdge(loEdge);
					loNeighbour.clearEdge(loEdge);
					search(loNeighbour, pdX, pdY);
				}
			}
		}
		
	}
	
	/**
	 * Constructeur privé, cette classe est simplement un conteneur de méthodes statiques.
	 */
	private DelaunayTriangulator(){
	}
	
	/**
	 * Le nuage de points n'est pas trié.
	 */
	public static final int SORT_NONE = 0;
	
	/**
	 * Le nuage de points est trié par X croissant.
	 */
	public static final int SORT_BY_X_ASC  = 1;
	
	/**
	 * Le nuage de points est trié par X décroissant.
	 */
	public static final int SORT_BY_X_DESC = 2;
	
	/**
	 * Le nuage de points est trié par Y croissant.
	 */
	public static final int SORT_BY_Y_ASC  = 3;
	
	/**
	 * Le nuage de points est trié par Y décroissant.
	 */
	public static final int SORT_BY_Y_DESC = 4;
	
	/**
	 * Trianguler un nuage de points stocké dans un ByteBuffer.
	 * Dans le ByteBuffer les données sont stockées de manière
	 * séquentielle sous la forme double <x1><y1><z1><x2><y2><z2><x3><y3><z3>...
	 * Soit stocké sous forme d'une suite de coordonnées de points.
	 * @param poPointsBuffer le ByteBuffer contenant les données de coordonnées à
	 *        trianguler.
	 * @param piPreSorted l'indice indiquant le mode de tri du nuage de points, trié
	 *        par axe et ordre croissant ou décroissant.
	 */
	public static Triangle[] triangulate(ByteBuffer poPointsBuffer, int piPreSorted){
		DelaunayNIOPointSet loPoints = new DelaunayNIOPointSet(poPointsBuffer);
		// The three enclosing points are stored outside the buffer, so the buffer is only read.
		return triangulate(loPoints, (poPointsBuffer.limit() / 24), piPreSorted);
	}
	
	/**
	 * Trianguler un nuage de points stocké dans un tableau homogène de doubles
	 * de taille finie non nulle.
	 * Dans le tableau de doubles, les données sont stockées
	 * séquentiellement sous la forme double <x1><y1><z1><x2><y2><z2><x3><y3><z3>...
	 * Soit stocké sous forme d'une suite de coordonnées de points.
	 * Le tableau est d'abord trié, puis triangulé en mode {@link #SORT_BY_X_ASC}.
	 * @param paoPoints le tableau contenant les données de coordonnées à
	 *        trianguler.
	 */
	public static Triangle[] triangulate(double[] paoPoints) {
		// The SORT_BY_X_ASC mode below relies on this sort leaving points in increasing X.
		Arrays.sort(paoPoints, 3, 0);
		return triangulate(paoPoints, SORT_BY_X_ASC);
	}
	
	/**
	 * Trianguler un nuage de points stocké dans un tableau de doubles avec un
	 * précalcul des cercles circonscrits de chaque triangle et un pré-tri des
	 * triangles par le X du centre du cercle circonscrit augmenté de son rayon.
	 * Dans le tableau de doubles, les données sont stockées séquentiellement
	 * sous la forme [double: xn][double: yn][double: zn][double: xn+1][...]
	 * Soit stockées sous forme d'une suite de coordonnées de points.
	 * @param paoPoints - le tableau contenant les données de coordonnées à
	 *        trianguler.
	 * @param piPreSorted l'indice indiquant le mode de tri du nuage de points, trié
	 *        par axe et ordre croissant ou décroissant.
	 */
	public static Triangle[] triangulate(double[] paoPoints, int piPreSorted) {
		// Nine extra doubles hold the three enclosing points at indices n to n+2. Working on a
		// copy leaves the caller's array unchanged.
		double[] ladPoints = new double[paoPoints.length + 9];
		System.arraycopy(paoPoints, 0, ladPoints, 0, paoPoints.length);
		return triangulate(new ArrayPointSet(ladPoints), (paoPoints.length / 3), piPreSorted);
	}
	
	/**
	 * Procéder à la génération du nuage de triangles à partir du set de points
	 * fourni.
	 * La triangulation de Delaunay à partir d'un ensemble de points P est un
	 * ensemble de triangles D(P) tel qu'aucun élément de P ne soit à
	 * l'intérieur du cercle circonscrit d'un élément de D(P).
	 * @param poPointSet le nuage de points à trianguler.
	 * @param piNbPoints le nombre de points à trianguler (sert à éviter de
	 *        stocker les points supplémentaires.
	 * @param piPreSorted l'indice indiquant le mode de tri du nuage de points, trié
	 *        par axe et ordre croissant ou décroissant.
	 * @return les triangles obtenus, sans ceux reposant sur le triangle englobant.
	 */
	private static Triangle[] triangulate(IPointSet poPointSet, int piNbPoints, int piPreSorted){
		
		TriangulationContext loContext = new TriangulationContext(poPointSet);
		IPointSet loPoints = loContext.coPoints;
		Triangle[] laoTriangles = loContext.caoTriangles;
		ArrayList<Triangle> loFoundTriangles = loContext.coFoundTriangles;
		
		// On considère les trois points du triangle d'aggrégation
		System.out.println("> Recherche du triangle englobant");

		// On cherche les mini/maxi en X et Y de tous les points de départ.
		double xmin, xmax;
		double ymin, ymax;		
		xmin = loPoints.getX(0);
		ymin = loPoints.getY(0);
		xmax = xmin;
		ymax = ymin;
		
		// TODO: utilliser un AABB précalculé du polygone!
		// Si le contour de découpage prend en compte la périphérie alors le calcul peut être immédiat!
		for(int i = 0; i < piNbPoints; i++){
			double ldX = loPoints.getX(i);
			double ldY = loPoints.getY(i);
			if(ldX < xmin) xmin = ldX;
			if(ldX > xmax) xmax = ldX;
			if(ldY < ymin) ymin = ldY;
			if(ldY > ymax) ymax = ldY;
		}

		System.out.println("> Précalcul des quadtrees");
		final Quadtree loQuadtree = new Quadtree(xmin, ymin, xmax, ymax);
		// Three more slots for the quadtree codes of the enclosing points.
		final int[] laiQuadtrees = new int[piNbPoints + 3];
		for(int i = 0; i < piNbPoints; i++)
			laiQuadtrees[i] = loQuadtree.getQuadtree(loPoints.getX(i), loPoints.getY(i));
			
		// On fixe le point (mid - 2d, mid - d), (mid, mid + 2d), (mid + 2d, mid - d)
		final double dx = xmax - xmin;
		final double dy = ymax - ymin;
		final double dmax = (dx > dy) ? dx : dy;
		final double xmid = (xmax + xmin) / 2;
		final double ymid = (ymax + ymin) / 2;
		
		// Example: points spanning x in [0,10] and y in [0,4] give dmax 10 and mid (5,2), so the
		// vertices are (-15,-8), (5,22) and (25,-8), which enclose the box. If every point has the
		// same X and Y, dmax is 0 and the three vertices coincide.
		loPoints.setX(piNbPoints,     	  xmid - 2.0 * dmax);
		loPoints.setY(piNbPoints,     	  ymid - dmax);
		loPoints.setZ(piNbPoints,         0);
		loPoints.setX(piNbPoints + 1,    xmid);
		loPoints.setY(piNbPoints + 1, ymid + 2.0 * dmax);
		loPoints.setZ(piNbPoints + 1,     0);
		loPoints.setX(piNbPoints + 2, xmid + 2.0 * dmax);
		loPoints.setY(piNbPoints + 2, ymid - dmax);
		loPoints.setZ(piNbPoints + 2,     0);
		
		// These vertices lie outside the quadtree area, so each halving sends them to the nearest
		// border cell; a vertex left of xmin gets no X bit set.
		laiQuadtrees[piNbPoints]   	  = loQuadtree.getQuadtree(loPoints.getX(piNbPoints), loPoints.getY(piNbPoints));
		laiQuadtrees[piNbPoints + 1]  = loQuadtree.getQuadtree(loPoints.getX(piNbPoints + 1), loPoints.getY(piNbPoints + 1));
		laiQuadtrees[piNbPoints + 2]  = loQuadtree.getQuadtree(loPoints.getX(piNbPoints + 2), loPoints.getY(piNbPoints + 2));
		
		// On peut construire le premier triangle
	    laoTriangles[0] = new Triangle(
    			0,
    			loPoints,
	    		new Edge(piNbPoints, laiQuadtrees[piNbPoints], piNbPoints + 1, laiQuadtrees[piNbPoints + 1]),
	    		new Edge(piNbPoints + 1, laiQuadtrees[piNbPoints + 1], piNbPoints + 2, laiQuadtrees[piNbPoints + 2]),
	    		new Edge(piNbPoints + 2, laiQuadtrees[piNbPoints + 2], piNbPoints, laiQuadtrees[piNbPoints])
	    		);
	    loContext.ciNbTriangles = 1;
	    
	    // Keyed by the index of a cavity boundary vertex. Both new triangles meeting at that
	    // vertex must share one Edge object to P, not two copies.
	    HashMap<Integer, Edge> loBuiltEdges = new HashMap<Integer, Edge>();
	    int liStartIndex = 0;
		
		// Dans la procédure suivante, nous n'allons pas supprimer les points en doublons
		// edge[] devait contenir les points A, B et P, mais si entre ces trois points il y déjà
		// le point P en double, alors on ne doit pas le considérer dans edge[] et ignorer l'opération.
		// Cette contrainte complexifierait le code, pour ces raisons cette vérification n'est pas
		// réalisée.
		
		System.out.println("> Recherche des triangles");
		// Points are inserted in index order; the sorted-mode pruning holds only if that order
		// matches piPreSorted.
		for(int i = 0; i < piNbPoints; i++){

			// Prints one '#' per 10000 points and a new line every 100000.
			if(i % 10000 == 0) System.out.print("#");
			if(i % 100000 == 0) System.out.println();
			
			final double ldCurrentX = loPoints.getX(i);
			final double ldCurrentY = loPoints.getY(i);
			loFoundTriangles.clear();
			
			// Recherche du triangle englobant actuellement le point i
			for(int j = liStartIndex; j < loContext.ciNbTriangles; j++) {
				Triangle loCurrent = laoTriangles[j];

				// les optimisations sur les points triés sont mises en oeuvre ici...
				if(piPreSorted != SORT_NONE){
					
					// calcul du cercle circonscrit s'il n'est pas encore connu (centre NaN)
					if(loCurrent.cdCCircleCenterX != loCurrent.cdCCircleCenterX)
						loCurrent.computeCCircle();
					
					// With points sorted by increasing X, a circumcircle ending left of the
					// current point cannot contain any later point. The triangle is therefore
					// moved below liStartIndex and never scanned again, but it stays in the array
					// and in the result.
					if(   ((piPreSorted == SORT_BY_X_ASC)  && (loCurrent.cdCCircleCenterX + loCurrent.cdCCircleRadius < ldCurrentX))
						||((piPreSorted == SORT_BY_Y_ASC)  && (loCurrent.cdCCircleCenterY + loCurrent.cdCCircleRadius < ldCurrentY))
						||((piPreSorted == SORT_BY_X_DESC) && (loCurrent.cdCCircleCenterX - loCurrent.cdCCircleRadius > ldCurrentX))
						||((piPreSorted == SORT_BY_Y_DESC) && (loCurrent.cdCCircleCenterY - loCurrent.cdCCircleRadius > ldCurrentY))){
									
						// si oui alors on ne doit pas le reconsidérer pour la suite, on déplace cet élément
						// en début de tableau jusqu'à ce qu'un nouvel élément soit échangé avec lui.
						if(j == liStartIndex)
							liStartIndex++; // juste un incrément si les deux précédents éléments sont en place...
						else {
						    // The swap updates both IDs so each still equals its slot, which the
						    // removal in search relies on.
						    laoTriangles[j] = laoTriangles[liStartIndex];
						    laoTriangles[j].setID(j);
						    loCurrent.setID(liStartIndex);
						    laoTriangles[liStartIndex++] = loCurrent;
						}
						continue;
					}

				}
				
				// Un test rapide sur le quadtree afin d'éviter un jet de tous les points par une diagonale
				// avec nos nouveaux points....
				if(!loQuadtree.isInside(laiQuadtrees[i], loCurrent.getQuadtree()))
					continue;
				
				// Puis on regarde si le point P est dans le cercle circonscrit du
				// triangle en cours. Si oui on ouvre le cercle, on marque son ID
				// pour suppression potentielle dans le faisceau et on ajoute
				// ses trois segments à edge[].
				if(loCurrent.isInsideCircumCircle(ldCurrentX, ldCurrentY)){
					// On tente de traiter tous les triangles et d'insérer P
					loFoundTriangles.add(loCurrent);
					// One containing triangle is enough: search reaches the rest of the cavity
					// through shared edges, so the scan stops here. If no triangle matched, the
					// list stays empty and point i adds no triangle.
					loContext.search(loCurrent, ldCurrentX, ldCurrentY);
					break;
				}
				
				// pas de bras pas de chocolat, on passe!
			}
			
			// Edges to P belong only to the current point, so the map starts empty for each point.
			loBuiltEdges.clear();
			
			// On triangule les vides laissés par les triangles supprimés.
			// N'importe quel segment du triangle forme un triangle correctement
			// orienté avec P.
			int j = loFoundTriangles.size();
			while(j-- > 0){
				Triangle loTriangle = loFoundTriangles.get(j);
				Edge loEdge         = loTriangle.getEdge1();
				
				if(loEdge != null){
					Integer loIndex     = new Integer(loEdge.ciIndex1);
					Edge loEdge1        = loBuiltEdges.get(loIndex);
					if(loEdge1 == null){
						loEdge1 = new Edge(loEdge.ciIndex1, laiQuadtrees[loEdge.ciIndex1], i, laiQuadtrees[i]);
						loBuiltEdges.put(loIndex, loEdge1);
					}
					loIndex             = new Integer(loEdge.ciIndex2);
					Edge loEdge2        = loBuiltEdges.get(loIndex);
					if(loEdge2 == null){
						loEdge2 = new Edge(loEdge.ciIndex2, laiQuadtrees[loEdge.ciIndex2], i, laiQuadtrees[i]);
						loBuiltEdges.put(loIndex, loEdge2);
					}	
					// Each outer edge of the cavity becomes a triangle with P, appended at slot
					// ciNbTriangles with that slot as its ID.
					laoTriangles[loContext.ciNbTriangles] = new Triangle(loContext.ciNbTriangles, loPoints, loEdge, loEdge1, loEdge2);
					loContext.ciNbTriangles++;
				}

				loEdge              = loTriangle.getEdge2();
				if(loEdge != null){
					Integer loIndex     = new Integer(loEdge.ciIndex1);
					Edge loEdge1        = loBuiltEdges.get(loIndex);
					if(loEdge1 == null){
						loEdge1 = new Edge(loEdge.ciIndex1, laiQuadtrees[loEdge.ciIndex1], i, laiQuadtrees[i]);
						loBuiltEdges.put(loIndex, loEdge1);
					}
					loIndex             = new Integer(loEdge.ciIndex2);
					Edge loEdge2        = loBuiltEdges.get(loIndex);
					if(loEdge2 == null){
						loEdge2 = new Edge(loEdge.ciIndex2, laiQuadtrees[loEdge.ciIndex2], i, laiQuadtrees[i]);
						loBuiltEdges.put(loIndex, loEdge2);
					}
					laoTriangles[loContext.ciNbTriangles] = new Triangle(loContext.ciNbTriangles, loPoints, loEdge, loEdge1, loEdge2);
					loContext.ciNbTriangles++;
				}
				
				loEdge                 = loTriangle.getEdge3();
				if(loEdge != null){
					Integer loIndex     = new Integer(loEdge.ciIndex1);
					Edge loEdge1        = loBuiltEdges.get(loIndex);
					if(loEdge1 == null){
						loEdge1 = new Edge(loEdge.ciIndex1, laiQuadtrees[loEdge.ciIndex1], i, laiQuadtrees[i]);
						loBuiltEdges.put(loIndex, loEdge1);
					}
					loIndex             = new Integer(loEdge.ciIndex2);
					Edge loEdge2        = loBuiltEdges.get(loIndex);
					if(loEdge2 == null){
						loEdge2 = new Edge(loEdge.ciIndex2, laiQuadtrees[loEdge.ciIndex2], i, laiQuadtrees[i]);
						loBuiltEdges.put(loIndex, loEdge2);
					}
					laoTriangles[loContext.ciNbTriangles] = new Triangle(loContext.ciNbTriangles, loPoints, loEdge, loEdge1, loEdge2);
					loContext.ciNbTriangles++;	
				}
			}
		}
		
		// On supprime les triangles invalides et ceux obtenus à partir du triangle d'aggrégation
		for(int i = 0; i < loContext.ciNbTriangles; i++){
			// isValid is tested first. Only triangles that search invalidated had edges cleared,
			// so the edge reads run only on complete triangles. The first two edges passed to
			// every constructor here together span all three vertices, so testing them finds any
			// enclosing vertex, whose index is at least piNbPoints.
			if(!laoTriangles[i].isValid() || (laoTriangles[i].coEdge1.ciIndex1 >= piNbPoints) || (laoTriangles[i].coEdge1.ciIndex2 >= piNbPoints) ||
			   (laoTriangles[i].coEdge2.ciIndex1 >= piNbPoints) || (laoTriangles[i].coEdge2.ciIndex2 >= piNbPoints)){
				// The last live triangle fills slot i, and i-- rechecks it. IDs are not
				// renumbered, so in the result an ID need not equal its position.
				laoTriangles[i--] = laoTriangles[--loContext.ciNbTriangles];
			}
		}
		
		// on compresse et on retourne
		Triangle[] laoCompressed = new Triangle[loContext.ciNbTriangles];
		System.arraycopy(laoTriangles, 0, laoCompressed, 0, loContext.ciNbTriangles);
		return laoCompressed;
	}

}
