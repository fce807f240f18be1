package com.brasanix.gfx;

/**
 * Une implémentation des IPointSet reposant sur un simple tableau de double.
 */
public final class ArrayPointSet implements IPointSet {

	/**
	 * Point i uses indices 3i to 3i+2. The caller's array is kept, so setters write into it.
	 */
	private final double[] cadArray;

	/**
	 * constructeur à partir d'un tableau homogène de double dont la taille
	 * est un multiple de 3.
	 * @param padArray le tableau de données du nuage de points.
	 */
	public ArrayPointSet(double[] padArray) {
		cadArray = padArray;
	}
	
	@Override
	public double getX(int piIndex) {
		return cadArray[piIndex*3];
	}
	
	@Override
	public double getY(int piIndex) {
		return cadArray[(piIndex*3)+1];
	}
	
	@Override
	public double getZ(int piIndex) {
		return cadArray[(piIndex*3)+2];
	}
	
	@Override
	public void setX(int piIndex, double pdX) {
		cadArray[piIndex*3] = pdX;
	}
	
	@Override
	public void setY(int piIndex, double pdY) {
		cadArray[(piIndex*3)+1] = pdY;
	}
	
	@Override
	public void setZ(int piIndex, double pdZ) {
		cadArray[(piIndex*3)+2] = pdZ;
	}

	@Override
	public int size() {
		// A length of 11 gives 3 points; leftover values are ignored.
		return (cadArray.length/3);
	}

}
