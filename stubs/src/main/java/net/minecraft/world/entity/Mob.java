// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
	protected int f_21364_;
	private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
	private final MoveControl moveControl;
	private final PathNavigation navigation;
	private boolean noAi;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.moveControl = new MoveControl(this);
		this.navigation = m_6037_(level);
	}

	public static AttributeSupplier.Builder m_21552_() {
		return createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0D);
	}

	protected PathNavigation m_6037_(Level level) {
		return new GroundPathNavigation(this, level);
	}

	public PathNavigation m_21573_() {
		return navigation;
	}

	public MoveControl m_21566_() {
		return moveControl;
	}

	// Nothing in the stand-in acts on a mob's target.
	public void m_6710_(LivingEntity target) {
	}

	public void m_21557_(boolean noAi) {
		this.noAi = noAi;
	}

	public float getPathfindingMalus(BlockPathTypes type) {
		return pathfindingMalus.getOrDefault(type, 0.0F);
	}

	public void m_21441_(BlockPathTypes type, float malus) {
		pathfindingMalus.put(type, malus);
	}

	// The stand-in never despawns mobs, so there is nothing to keep them from.
	public void m_21530_() {
	}

	public boolean m_6785_(double distanceToClosestPlayer) {
		return true;
	}

	protected boolean m_8028_() {
		return false;
	}

	// Without AI a mob neither thinks nor moves.
	@Override
	protected void aiStep() {
		if (!noAi)
			super.aiStep();
	}

	@Override
	protected void serverAiStep() {
		m_6862_(false);
		m_6140_();
		navigation.tick();
		moveControl.tick();
	}

	protected void m_6140_() {
	}
}
