package com.brasanix.gfx;

import java.nio.ByteBuffer;

/**
 * Une implémentation optimisée des IPointSet reposant sur un ByteBuffer.
 * 
 * Dans le cadre d'une triangulation, il faut toutefois augmenter ce nuage de
 * trois points virtuels. Pour cette raison ces trois points ne sont pas stockés
 * dans le ByteBuffer mais dans un tableau de double spécifique.
 * 
 * Cette implémentation évite également la génération d'un {@link Double} à
 * chaque appel de {@link #getX(int)}, {@link #getY(int)} ou {@link #getZ(int)}.
 */
public final class DelaunayNIOPointSet implements IPointSet {

	/**
	 * Absolute getDouble and putDouble count bytes from index 0, ignoring the buffer's position;
	 * point i starts at byte 24i.
	 */
	private final ByteBuffer coBuffer;
	
	/**
	 * Holds the three extra points as 9 doubles, so indices ciLimit to ciLimit+2 never touch the
	 * buffer; a higher index throws.
	 */
	private final double[] cadExtension;
	
	private final int ciLimit;
	
	/**
	 * Constructeur à partir d'un ByteBuffer, tenant compte de la limite du
	 * buffer.
	 * Les accesseurs {@link ByteBuffer#getDouble(int)} et {@link ByteBuffer#putDouble(int, double)}
	 * sont utilisés directement depuis le ByteBuffer sans passer par
	 * ByteBuffer#slice() ou par une conversion.
	 * @param poPointsBuffer le ByteBuffer à considérer comme un nuage de points.
	 */
	public DelaunayNIOPointSet(ByteBuffer poPointsBuffer) {
		coBuffer = poPointsBuffer;
		cadExtension = new double[9];
		// Three 8-byte doubles per point: a limit of 250 gives 10 points, and the last 10 bytes go
		// unused.
		ciLimit = (poPointsBuffer.limit() / 24);
	}
	
	@Override
	public double getX(int piIndex) {
		// tester si ce composant est bien rapide!
		if(piIndex < ciLimit){	
			return coBuffer.getDouble(piIndex*24);
		} else {
			return cadExtension[(piIndex-ciLimit)*3];
		}
	}

	@Override
	public double getY(int piIndex) {
		if(piIndex < ciLimit){
			return coBuffer.getDouble((piIndex*3+1)*8);
		} else {
			return cadExtension[(piIndex-ciLimit)*3+1];
		}
	}

	@Override
	public double getZ(int piIndex) {
		if(piIndex < ciLimit){
			return coBuffer.getDouble((piIndex*3+2)*8);
		} else {
			return cadExtension[(piIndex-ciLimit)*3+2];
		}
	}

	@Override
	public void setX(int piIndex, double pdX) {
		if(piIndex < ciLimit){	
			coBuffer.putDouble(piIndex*24, pdX);
		} else {
			cadExtension[(piIndex-ciLimit)*3] = pdX;
		}
	}

	@Override
	public void setY(int piIndex, double pdY) {
		if(piIndex < ciLimit){
			coBuffer.putDouble((piIndex*3+1)*8, pdY);
		} else {
			cadExtension[(piIndex-ciLimit)*3+1] = pdY;
		}
	}

	@Override
	public void setZ(int piIndex, double pdZ) {
		if(piIndex < ciLimit){
			coBuffer.putDouble((piIndex*3+2)*8, pdZ);
		} else {
			cadExtension[(piIndex-ciLimit)*3+2] = pdZ;
		}
	}

	@Override
	public int size() {
		// Always three more than the points held in the buffer.
		return ciLimit+3;
	}

}
