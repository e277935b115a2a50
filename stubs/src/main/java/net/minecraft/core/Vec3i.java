// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.core;

public class Vec3i {
	private final int x;
	private final int y;
	private final int z;

	public Vec3i(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int m_123341_() {
		return x;
	}

	public int m_123342_() {
		return y;
	}

	public int m_123343_() {
		return z;
	}

	public Vec3i m_7918_(int dx, int dy, int dz) {
		return new Vec3i(x + dx, y + dy, z + dz);
	}

	public Vec3i m_5484_(Direction direction, int distance) {
		return m_7918_(direction.m_122429_() * distance, direction.m_122430_() * distance, direction.m_122431_() * distance);
	}

	public Vec3i m_121945_(Direction direction) {
		return m_5484_(direction, 1);
	}

	public Vec3i m_6630_(int distance) {
		return m_5484_(Direction.UP, distance);
	}

	public Vec3i m_7494_() {
		return m_6630_(1);
	}

	public Vec3i m_6625_(int distance) {
		return m_5484_(Direction.DOWN, distance);
	}

	public Vec3i m_7495_() {
		return m_6625_(1);
	}

	public double m_123331_(Vec3i other) {
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double m_203198_(double px, double py, double pz) {
		double dx = x + 0.5D - px;
		double dy = y + 0.5D - py;
		double dz = z + 0.5D - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
