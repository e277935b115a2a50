// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
	public final double f_82288_;
	public final double f_82289_;
	public final double f_82290_;
	public final double f_82291_;
	public final double f_82292_;
	public final double f_82293_;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.f_82288_ = Math.min(x1, x2);
		this.f_82289_ = Math.min(y1, y2);
		this.f_82290_ = Math.min(z1, z2);
		this.f_82291_ = Math.max(x1, x2);
		this.f_82292_ = Math.max(y1, y2);
		this.f_82293_ = Math.max(z1, z2);
	}

	/** The unit cube of a block. */
	public AABB(BlockPos pos) {
		this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
	}

	public double m_82362_() {
		return f_82291_ - f_82288_;
	}

	public double m_82376_() {
		return f_82292_ - f_82289_;
	}

	public double m_82385_() {
		return f_82293_ - f_82290_;
	}

	public Vec3 m_82399_() {
		return new Vec3((f_82288_ + f_82291_) / 2.0D, (f_82289_ + f_82292_) / 2.0D, (f_82290_ + f_82293_) / 2.0D);
	}

	public AABB m_82386_(double dx, double dy, double dz) {
		return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
	}

	public AABB move(Vec3 delta) {
		return m_82386_(delta.f_82479_, delta.f_82480_, delta.f_82481_);
	}

	public AABB m_82400_(double amount) {
		return new AABB(f_82288_ - amount, f_82289_ - amount, f_82290_ - amount, f_82291_ + amount, f_82292_ + amount, f_82293_ + amount);
	}

	public AABB m_165897_(double dx, double dy, double dz) {
		return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ - dx, f_82292_ - dy, f_82293_ - dz);
	}

	/** Grows the box on the side each component points to (the space swept by moving it by the delta). */
	public AABB expandTowards(Vec3 delta) {
		double x1 = f_82288_, y1 = f_82289_, z1 = f_82290_, x2 = f_82291_, y2 = f_82292_, z2 = f_82293_;
		if (delta.f_82479_ < 0) x1 += delta.f_82479_; else x2 += delta.f_82479_;
		if (delta.f_82480_ < 0) y1 += delta.f_82480_; else y2 += delta.f_82480_;
		if (delta.f_82481_ < 0) z1 += delta.f_82481_; else z2 += delta.f_82481_;
		return new AABB(x1, y1, z1, x2, y2, z2);
	}

	public boolean m_82381_(AABB o) {
		return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
				&& f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
	}

	public boolean contains(Vec3 p) {
		return p.f_82479_ >= f_82288_ && p.f_82479_ < f_82291_ && p.f_82480_ >= f_82289_ && p.f_82480_ < f_82292_
				&& p.f_82481_ >= f_82290_ && p.f_82481_ < f_82293_;
	}

	/** Where the segment from -> to first enters the box (slab test), or empty when it misses. */
	public Optional<Vec3> clip(Vec3 from, Vec3 to) {
		double[] lo = {f_82288_, f_82289_, f_82290_};
		double[] hi = {f_82291_, f_82292_, f_82293_};
		double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
		double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
		double enter = 0.0D;
		double exit = 1.0D;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0.0D) {
				if (start[i] < lo[i] || start[i] > hi[i])
					return Optional.empty();
				continue;
			}
			double t1 = (lo[i] - start[i]) / d[i];
			double t2 = (hi[i] - start[i]) / d[i];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
			if (enter > exit)
				return Optional.empty();
		}
		return Optional.of(new Vec3(start[0] + d[0] * enter, start[1] + d[1] * enter, start[2] + d[2] * enter));
	}

	@Override
	public String toString() {
		return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
	}
}
