// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
	Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

	Quaternionf rotation(float radians);

	default Quaternionf m_252977_(float degrees) {
		return rotation((float) Math.toRadians(degrees));
	}
}
