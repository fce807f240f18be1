package com.brasanix.gfx;

import java.nio.ByteBuffer;

/**
 * Une implémentation optimisée des IPointSet reposant sur un ByteBuffer.
 */
public final class NIOPointSet implements IPointSet {

	/**
	 * Absolute getDouble and putDouble count bytes from index 0, not from the buffer's position;
	 * point i starts at byte 24i.
	 */
	private final ByteBuffer coBuffer;
	
	/**
	 * Constructeur à partir d'un ByteBuffer, tenant compte de la limite du
	 * buffer.
	 * Les accesseurs {@link ByteBuffer#getDouble(int)} et {@link ByteBuffer#putDouble(int, double)}
	 * sont utilisés directement depuis le ByteBuffer sans passer par
	 * ByteBuffer#slice() ou par une conversion.
	 * @param poPointsBuffer le ByteBuffer à considérer comme un nuage de points.
	 */
	public NIOPointSet(ByteBuffer poPointsBuffer) {
		coBuffer = poPointsBuffer;
	}
	
	@Override
	public double getX(int piIndex) {
		return coBuffer.getDouble(piIndex*24);
	}

	@Override
	public double getY(int piIndex) {
		return coBuffer.getDouble((piIndex*3+1)*8);
	}

	@Override
	public double getZ(int piIndex) {
		return coBuffer.getDouble((piIndex*3+2)*8);
	}

	@Override
	public void setX(int piIndex, double pdX) {
		coBuffer.putDouble(piIndex*24, pdX);
	}

	@Override
	public void setY(int piIndex, double pdY) {
		coBuffer.putDouble((piIndex*3+1)*8, pdY);
	}

	@Override
	public void setZ(int piIndex, double pdZ) {
		coBuffer.putDouble((piIndex*3+2)*8, pdZ);
	}

	@Override
	public int size() {
		// Counts limit/24 points, giving 10 for a limit of 240. Unlike
		// DelaunayNIOPointSet, no extra points are counted beyond the buffer.
		return (coBuffer.limit() / 24);
	}

}
