// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

// Walks the mob toward the wanted position for one tick after each request.
public class MoveControl {
	protected final Mob mob;
	private double wantedX;
	private double wantedZ;
	private double speedModifier;
	private boolean wanted;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void m_6849_(double x, double y, double z, double speed) {
		wantedX = x;
		wantedZ = z;
		speedModifier = speed;
		wanted = true;
	}

	// Sets the horizontal delta to one step of speed * MOVEMENT_SPEED (less if the wanted spot is
	// nearer) and turns the mob, body too, toward it.
	public void tick() {
		if (!wanted)
			return;
		wanted = false;
		double dx = wantedX - mob.m_20185_();
		double dz = wantedZ - mob.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);
		Vec3 motion = mob.m_20184_();
		if (distance < 1.0E-4D) {
			mob.m_20334_(0.0D, motion.f_82480_, 0.0D);
			return;
		}
		double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.f_22279_));
		mob.m_20334_(dx / distance * step, motion.f_82480_, dz / distance * step);
		if (step > 0.0D) {
			float yaw = Mth.m_14148_(mob.m_146908_(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, 90.0F);
			mob.m_146922_(yaw);
			mob.m_5618_(yaw);
		}
	}
}
