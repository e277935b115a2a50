// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
	private static final int XZ_BITS = 26;
	private static final int Y_BITS = 12;

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public static BlockPos m_274561_(double x, double y, double z) {
		return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
	}

	// Packs x and z in 26 bits each and y in 12 bits: x | z | y from the high bits down.
	public long m_121878_() {
		long xzMask = (1L << XZ_BITS) - 1;
		long yMask = (1L << Y_BITS) - 1;
		return ((m_123341_() & xzMask) << (XZ_BITS + Y_BITS)) | ((m_123343_() & xzMask) << Y_BITS) | (m_123342_() & yMask);
	}

	public static BlockPos m_122022_(long packed) {
		int x = (int) (packed >> (XZ_BITS + Y_BITS));
		int z = (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS));
		int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
		return new BlockPos(x, y, z);
	}

	public BlockPos m_7949_() {
		return this;
	}

	public BlockPos m_7918_(int dx, int dy, int dz) {
		return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
	}

	public BlockPos m_5484_(Direction direction, int distance) {
		return m_7918_(direction.m_122429_() * distance, direction.m_122430_() * distance, direction.m_122431_() * distance);
	}

	public BlockPos m_121945_(Direction direction) {
		return m_5484_(direction, 1);
	}

	public BlockPos m_6630_(int distance) {
		return m_5484_(Direction.UP, distance);
	}

	public BlockPos m_7494_() {
		return m_6630_(1);
	}

	public BlockPos m_6625_(int distance) {
		return m_5484_(Direction.DOWN, distance);
	}

	public BlockPos m_7495_() {
		return m_6625_(1);
	}
}
