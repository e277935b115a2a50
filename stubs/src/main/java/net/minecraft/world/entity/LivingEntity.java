// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
	private static final double GRAVITY = 0.08D;
	private static final int DEATH_TICKS = 20;

	private final AttributeMap attributes;
	private float health;
	private boolean dead;
	private boolean jumping;
	private int deathTime;
	public float f_20883_;
	public float f_20884_;
	public float f_20885_;
	public float f_20886_;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
		this.health = getMaxHealth();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder()
				.m_22268_(Attributes.f_22276_, Attributes.f_22276_.getDefaultValue())
				.m_22268_(Attributes.f_22278_, Attributes.f_22278_.getDefaultValue())
				.m_22268_(Attributes.f_22279_, Attributes.f_22279_.getDefaultValue())
				.m_22268_(Attributes.f_22284_, Attributes.f_22284_.getDefaultValue());
	}

	public AttributeInstance m_21051_(Attribute attribute) {
		return attributes.getInstance(attribute);
	}

	// An attribute the type's supplier lacks counts at its default.
	public double getAttributeValue(Attribute attribute) {
		AttributeInstance instance = m_21051_(attribute);
		return instance == null ? attribute.getDefaultValue() : instance.getValue();
	}

	public float getMaxHealth() {
		return (float) getAttributeValue(Attributes.f_22276_);
	}

	public float m_21223_() {
		return health;
	}

	public void m_21153_(float health) {
		this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
	}

	public boolean m_21224_() {
		return health <= 0.0F;
	}

	@Override
	public boolean m_6084_() {
		return !m_213877_() && !m_21224_();
	}

	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (m_9236_().f_46443_ || m_21224_())
			return false;
		// Every hit takes its full amount even with armour set; Minecraft applies armour and, for
		// a short while after a hit, ignores any hit no stronger than it.
		m_21153_(health - amount);
		if (m_21224_())
			m_6667_(source);
		return true;
	}

	public void m_6667_(DamageSource source) {
		if (dead)
			return;
		dead = true;
		deathTime = 0;
	}

	public void m_6862_(boolean jumping) {
		this.jumping = jumping;
	}

	protected void m_6135_() {
		Vec3 motion = m_20184_();
		// Always 0.42 up; Minecraft scales this by the block's jump factor and jump boost and adds
		// a forward push when sprinting.
		m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
	}

	protected void m_6138_() {
	}

	protected void m_7324_(Entity entity) {
	}

	public boolean m_21255_() {
		return false;
	}

	public float m_6080_() {
		return f_20885_;
	}

	public void m_5616_(float yaw) {
		f_20885_ = yaw;
	}

	public void m_5618_(float yaw) {
		f_20883_ = yaw;
	}

	public boolean m_142582_(Entity other) {
		if (other.m_9236_() != m_9236_())
			return false;
		ClipContext context = new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
		return m_9236_().m_45547_(context).m_6662_() == HitResult.Type.MISS;
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		f_20884_ = f_20883_;
		f_20886_ = f_20885_;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		aiStep();
		if (dead)
			tickDeath();
	}

	protected void tickDeath() {
		if (++deathTime >= DEATH_TICKS)
			m_142687_(RemovalReason.KILLED);
	}

	protected void aiStep() {
		if (dead)
			return;
		if (!m_9236_().f_46443_)
			serverAiStep();
		if (jumping && m_20096_())
			m_6135_();
		m_6138_();
		travel();
	}

	protected void serverAiStep() {
	}

	// Moves by the current delta, then lets gravity pull and friction slow it. On a climbable
	// block it is held to a slow climb, and pushing into a wall (or jumping) climbs.
	protected void travel() {
		boolean climbing = m_9236_().m_8055_(m_20183_()).m_204336_(BlockTags.f_13082_);
		if (climbing) {
			Vec3 motion = m_20184_();
			m_20334_(Math.max(-0.15D, Math.min(0.15D, motion.f_82479_)), Math.max(motion.f_82480_, -0.15D), Math.max(-0.15D, Math.min(0.15D, motion.f_82481_)));
			f_19789_ = 0.0F;
		}
		m_6478_(MoverType.SELF, m_20184_());
		if (climbing && (f_19862_ || jumping))
			m_20334_(m_20184_().f_82479_, 0.2D, m_20184_().f_82481_);
		Vec3 motion = m_20184_();
		// Ground friction is 0.6 here; Minecraft multiplies the block's friction, 0.6 for most
		// blocks, by 0.91, giving 0.546, and also slows movement in water and lava.
		double friction = m_20096_() ? 0.6D : 0.91D;
		double dy = isNoGravity() ? motion.f_82480_ : (motion.f_82480_ - GRAVITY) * 0.98D;
		m_20334_(motion.f_82479_ * friction, dy, motion.f_82481_ * friction);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		tag.m_128350_("Health", health);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("Health"))
			health = tag.m_128457_("Health");
	}
}
