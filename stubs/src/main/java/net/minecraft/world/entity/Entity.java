// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeEntity;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity implements IForgeEntity {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private static final double EPSILON = 1.0E-7D;

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	public float xRotO;
	private AABB bb;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private boolean onGround;
	private boolean noGravity;
	private float maxUpStep;
	private RemovalReason removalReason;
	private CompoundTag persistentData;
	public boolean f_19862_;
	public float f_19789_;
	public boolean f_19794_;
	public int f_19797_;
	protected final RandomSource f_19796_;
	protected final SynchedEntityData f_19804_ = new SynchedEntityData();

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		// Drawn from the level's seeded random, so a world built from the same seed and lines replays the same way.
		this.f_19796_ = RandomSource.create(level.f_46441_.m_188505_());
		m_6034_(0.0D, 0.0D, 0.0D);
		m_8097_();
	}

	protected void m_8097_() {
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level m_9236_() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public MinecraftServer m_20194_() {
		return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
	}

	public int m_19879_() {
		return id;
	}

	public void m_20234_(int id) {
		this.id = id;
	}

	public UUID m_20148_() {
		return uuid;
	}

	public RandomSource m_217043_() {
		return f_19796_;
	}

	public void m_8119_() {
		m_6075_();
	}

	/**
	 * Only counts the tick and keeps the last pitch; Minecraft's base tick also keeps the last yaw
	 * and handles fire, lava, water and portals.
	 */
	public void m_6075_() {
		f_19797_++;
		xRotO = xRot;
	}

	public boolean m_213877_() {
		return removalReason != null;
	}

	public void m_146870_() {
		m_142687_(RemovalReason.DISCARDED);
	}

	public void m_142687_(RemovalReason reason) {
		if (removalReason == null)
			removalReason = reason;
	}

	public boolean m_6084_() {
		return !m_213877_();
	}

	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	public void m_7822_(byte id) {
	}

	public boolean m_5833_() {
		return false;
	}

	public boolean m_6063_() {
		return true;
	}

	public boolean m_6094_() {
		return false;
	}

	public boolean m_6128_() {
		return false;
	}

	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	public double m_20185_() {
		return x;
	}

	public double m_20186_() {
		return y;
	}

	public double m_20189_() {
		return z;
	}

	public Vec3 m_20182_() {
		return new Vec3(x, y, z);
	}

	public BlockPos m_20183_() {
		return BlockPos.m_274561_(x, y, z);
	}

	public void m_6034_(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		double half = type.getWidth() / 2.0D;
		bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
	}

	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		m_6034_(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
		xRotO = xRot;
	}

	public AABB m_20191_() {
		return bb;
	}

	public float m_20205_() {
		return type.getWidth();
	}

	public float m_20206_() {
		return type.getHeight();
	}

	/**
	 * Every type gets 0.85 of its height, so a 1.8 tall player sees from 1.53; Minecraft's players
	 * stand with their eyes at 1.62.
	 */
	public float getEyeHeight() {
		return type.getHeight() * 0.85F;
	}

	public double m_20188_() {
		return y + getEyeHeight();
	}

	public Vec3 m_146892_() {
		return new Vec3(x, m_20188_(), z);
	}

	public float m_146908_() {
		return yRot;
	}

	public void m_146922_(float yRot) {
		this.yRot = yRot;
	}

	public float m_146909_() {
		return xRot;
	}

	public void m_146926_(float xRot) {
		this.xRot = xRot;
	}

	public float m_5686_(float partialTick) {
		return xRotO + (xRot - xRotO) * partialTick;
	}

	public Direction m_6350_() {
		return Direction.fromYRot(yRot);
	}

	// Yaw 0 faces +Z and grows clockwise seen from above; pitch is positive looking down.
	public Vec3 m_20154_() {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(-yRot);
		double horizontal = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
	}

	public double m_20275_(double px, double py, double pz) {
		double dx = x - px;
		double dy = y - py;
		double dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	public double m_20280_(Entity other) {
		return m_20275_(other.x, other.y, other.z);
	}

	public float m_20270_(Entity other) {
		return (float) Math.sqrt(m_20280_(other));
	}

	public Vec3 m_20184_() {
		return deltaMovement;
	}

	public void m_20256_(Vec3 motion) {
		deltaMovement = motion;
	}

	public void m_20334_(double dx, double dy, double dz) {
		deltaMovement = new Vec3(dx, dy, dz);
	}

	public boolean m_20096_() {
		return onGround;
	}

	public boolean isNoGravity() {
		return noGravity;
	}

	public void m_20242_(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public float m_274421_() {
		return maxUpStep;
	}

	public void m_274367_(float maxUpStep) {
		this.maxUpStep = maxUpStep;
	}

	/**
	 * Recomputed on every call from any water block that the box, shrunk by 0.001 a side, touches;
	 * Minecraft reads a flag it refreshes once per tick and weighs how high the water stands.
	 */
	public boolean m_20069_() {
		AABB box = bb.m_165897_(0.001D, 0.001D, 0.001D);
		for (int bx = floor(box.f_82288_); bx <= floor(box.f_82291_); bx++)
			for (int by = floor(box.f_82289_); by <= floor(box.f_82292_); by++)
				for (int bz = floor(box.f_82290_); bz <= floor(box.f_82293_); bz++)
					if (level.isWaterAt(new BlockPos(bx, by, bz)))
						return true;
		return false;
	}

	/**
	 * Any water block at eye level counts however low its water is; Minecraft also checks that the
	 * eye is below the water's surface.
	 */
	public boolean m_5842_() {
		return level.isWaterAt(BlockPos.m_274561_(x, m_20188_(), z));
	}

	public void m_6478_(MoverType type, Vec3 movement) {
		if (f_19794_) {
			m_6034_(x + movement.f_82479_, y + movement.f_82480_, z + movement.f_82481_);
			f_19862_ = false;
			onGround = false;
			return;
		}
		Vec3 allowed = collide(movement);
		m_6034_(x + allowed.f_82479_, y + allowed.f_82480_, z + allowed.f_82481_);
		boolean hitX = Math.abs(movement.f_82479_ - allowed.f_82479_) > EPSILON;
		boolean hitY = Math.abs(movement.f_82480_ - allowed.f_82480_) > EPSILON;
		boolean hitZ = Math.abs(movement.f_82481_ - allowed.f_82481_) > EPSILON;
		f_19862_ = hitX || hitZ;
		onGround = hitY && movement.f_82480_ < 0.0D;
		// Landing only clears the fall distance here; Minecraft's living entities first take fall
		// damage from it.
		if (onGround)
			f_19789_ = 0.0F;
		else if (allowed.f_82480_ < 0.0D)
			f_19789_ -= (float) allowed.f_82480_;
		Vec3 motion = deltaMovement;
		m_20334_(hitX ? 0.0D : motion.f_82479_, hitY ? 0.0D : motion.f_82480_, hitZ ? 0.0D : motion.f_82481_);
	}

	// Moves the box axis by axis (Y, X, Z) against the level's block boxes; when a horizontal move
	// is blocked on the ground, also tries it raised by up to the max up step and keeps whichever
	// gets further.
	private Vec3 collide(Vec3 movement) {
		List<AABB> shapes = level.blockCollisions(bb.expandTowards(movement));
		Vec3 plain = collideBoxes(shapes, bb, movement);
		boolean blocked = Math.abs(movement.f_82479_ - plain.f_82479_) > EPSILON || Math.abs(movement.f_82481_ - plain.f_82481_) > EPSILON;
		boolean landing = onGround || (movement.f_82480_ < 0.0D && Math.abs(movement.f_82480_ - plain.f_82480_) > EPSILON);
		if (maxUpStep <= 0.0F || !blocked || !landing)
			return plain;
		List<AABB> stepShapes = level.blockCollisions(bb.expandTowards(new Vec3(movement.f_82479_, maxUpStep, movement.f_82481_)));
		double up = clipAxis(stepShapes, bb, 1, maxUpStep);
		AABB box = bb.m_82386_(0.0D, up, 0.0D);
		double dx = clipAxis(stepShapes, box, 0, movement.f_82479_);
		box = box.m_82386_(dx, 0.0D, 0.0D);
		double dz = clipAxis(stepShapes, box, 2, movement.f_82481_);
		box = box.m_82386_(0.0D, 0.0D, dz);
		double down = clipAxis(stepShapes, box, 1, -up);
		if (dx * dx + dz * dz > plain.f_82479_ * plain.f_82479_ + plain.f_82481_ * plain.f_82481_)
			return new Vec3(dx, up + down, dz);
		return plain;
	}

	/**
	 * X is always clipped before Z; Minecraft clips Z first when the Z move is the larger.
	 */
	private static Vec3 collideBoxes(List<AABB> shapes, AABB box, Vec3 movement) {
		double dy = clipAxis(shapes, box, 1, movement.f_82480_);
		box = box.m_82386_(0.0D, dy, 0.0D);
		double dx = clipAxis(shapes, box, 0, movement.f_82479_);
		box = box.m_82386_(dx, 0.0D, 0.0D);
		double dz = clipAxis(shapes, box, 2, movement.f_82481_);
		return new Vec3(dx, dy, dz);
	}

	// The part of a move of `distance` along `axis` (0 x, 1 y, 2 z) that no shape blocks.
	private static double clipAxis(List<AABB> shapes, AABB box, int axis, double distance) {
		for (AABB shape : shapes) {
			boolean overlaps = true;
			for (int other = 0; other < 3; other++)
				if (other != axis && (max(shape, other) <= min(box, other) + EPSILON || min(shape, other) >= max(box, other) - EPSILON))
					overlaps = false;
			if (!overlaps)
				continue;
			if (distance > 0.0D && min(shape, axis) >= max(box, axis) - EPSILON)
				distance = Math.min(distance, min(shape, axis) - max(box, axis));
			else if (distance < 0.0D && max(shape, axis) <= min(box, axis) + EPSILON)
				distance = Math.max(distance, max(shape, axis) - min(box, axis));
		}
		return distance;
	}

	private static double min(AABB box, int axis) {
		return axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
	}

	private static double max(AABB box, int axis) {
		return axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
	}

	private static int floor(double value) {
		return (int) Math.floor(value);
	}

	@Override
	public CompoundTag getPersistentData() {
		if (persistentData == null)
			persistentData = new CompoundTag();
		return persistentData;
	}

	/**
	 * Position, motion and rotation are split over separate keys; Minecraft stores them as lists
	 * under Pos, Motion and Rotation, so saved tags do not match between the two.
	 */
	public CompoundTag m_20240_(CompoundTag tag) {
		tag.m_128347_("PosX", x);
		tag.m_128347_("PosY", y);
		tag.m_128347_("PosZ", z);
		tag.m_128347_("MotionX", deltaMovement.f_82479_);
		tag.m_128347_("MotionY", deltaMovement.f_82480_);
		tag.m_128347_("MotionZ", deltaMovement.f_82481_);
		tag.m_128350_("YRot", yRot);
		tag.m_128350_("XRot", xRot);
		tag.m_128362_("UUID", uuid);
		if (persistentData != null)
			tag.put("ForgeData", persistentData);
		m_7380_(tag);
		return tag;
	}

	public void m_20258_(CompoundTag tag) {
		m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
		m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
		if (tag.m_128403_("UUID"))
			uuid = tag.m_128342_("UUID");
		if (tag.m_128441_("ForgeData"))
			persistentData = tag.getCompound("ForgeData");
		m_7378_(tag);
	}

	protected void m_7380_(CompoundTag tag) {
	}

	protected void m_7378_(CompoundTag tag) {
	}

	public enum RemovalReason {
		KILLED,
		DISCARDED
	}
}
