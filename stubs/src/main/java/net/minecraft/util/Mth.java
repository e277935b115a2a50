// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.util;

public class Mth {
	private Mth() {
	}

	public static int m_14107_(double value) {
		return (int) Math.floor(value);
	}

	public static int m_14165_(double value) {
		return (int) Math.ceil(value);
	}

	public static float m_14036_(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double m_14136_(double y, double x) {
		return Math.atan2(y, x);
	}

	public static double m_14139_(double delta, double start, double end) {
		return start + delta * (end - start);
	}

	/** Wraps an angle into [-180, 180). */
	public static float m_14177_(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F)
			wrapped -= 360.0F;
		if (wrapped < -180.0F)
			wrapped += 360.0F;
		return wrapped;
	}

	/** Turns current toward target the short way round, by at most maxStep degrees. */
	public static float m_14148_(float current, float target, float maxStep) {
		float diff = m_14177_(target - current);
		return current + m_14036_(diff, -maxStep, maxStep);
	}

	public static int m_144944_(int value) {
		return value * value;
	}

	public static double m_144952_(double value) {
		return value * value;
	}
}
