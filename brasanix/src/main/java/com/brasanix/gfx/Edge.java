package com.brasanix.gfx;

/**
 * Un segment entre deux points d'un nuage, reliant au plus deux triangles.
 * Les indices des extrémités sont stockés dans l'ordre croissant.
 * @see com.brasanix.gfx.DelaunayTriangulator
 * @see com.brasanix.gfx.Triangle
 */
public class Edge {

	public final int ciIndex1;
	final int ciQuadtree1;
	
	public final int ciIndex2;
	final int ciQuadtree2;
	
	/**
	 * Le premier triangle attaché à ce segment.
	 */
	Triangle coTriangle1;
	
	/**
	 * Le second triangle attaché à ce segment.
	 */
	Triangle coTriangle2;
	
	public Edge(int piIndex1, int piQuadtree1, int piIndex2, int piQuadtree2){
		// Storing the smaller index first makes (a, b) and (b, a) equal, with one hash; each
		// quadtree code moves with its own index.
		if(piIndex1 < piIndex2){
			ciIndex1 	 = piIndex1;
			ciIndex2     = piIndex2;
			ciQuadtree1  = piQuadtree1;
			ciQuadtree2  = piQuadtree2;
		} else {
			ciIndex1     = piIndex2;
			ciIndex2 	 = piIndex1;
			ciQuadtree1  = piQuadtree2;
			ciQuadtree2  = piQuadtree1;
		}
	}
	
	public void attachTriangle(Triangle poTriangle){
		// A third attach replaces coTriangle2.
		if(coTriangle1 == null)
			coTriangle1 = poTriangle;
		else
			coTriangle2 = poTriangle;
	}
	
	public void detachTriangle(Triangle poTriangle){
		// Any triangle not in coTriangle1 clears coTriangle2, attached or not.
		if(coTriangle1 == poTriangle)
			coTriangle1 = null;
		else
			coTriangle2 = null; 
	}
	
	@Override
	public String toString(){
		return new StringBuilder("(").append(ciIndex1).append(", ").append(ciIndex2).append(")").toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		
		if (!(obj instanceof Edge))
			return false;
		
		final Edge loEdge = (Edge)obj;
		if (loEdge.ciIndex1 == ciIndex1 && loEdge.ciIndex2 == ciIndex2)
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		int liHash = 7;
		// Only the indices count, matching equals; (1, 2) hashes to (7*31+1)*31+2 = 6760.
		liHash = liHash * 31 + ciIndex1;
		liHash = liHash * 31 + ciIndex2;
		return liHash;
	}

}
