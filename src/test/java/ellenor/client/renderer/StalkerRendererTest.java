package ellenor.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import ellenor.TestHost;
import ellenor.entity.BipedalStalkerEntity;
import ellenor.entity.QuadrupedalStalkerEntity;
import ellenor.init.ElleNorModEntities;

class StalkerRendererTest {
	private final TestHost host = new TestHost();

	private Minecraft.EntityDraw draw(Entity entity) {
		return host.client.renderFrame(0.0F).entities().stream().filter(d -> d.entity() == entity).findFirst().orElseThrow();
	}

	private BipedalStalkerEntity bipedal(String data) {
		return host.summon(ElleNorModEntities.BIPEDAL_STALKER.get(), 0.5D, 63.0D, 6.5D, data);
	}

	@Test
	void quadrupedalIsDrawnWithItsTextureAndTurnsItsHead() {
		host.fill(-20, 60, -20, 20, 62, 20, Blocks.f_50069_);
		QuadrupedalStalkerEntity stalker = host.spawn(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), 0.5D, 63.0D, 8.5D);
		Minecraft.EntityDraw straight = draw(stalker);
		assertEquals(72, straight.vertices());
		assertEquals(Set.of("stalker_remodeled:textures/entities/quadrupedal_stalker.png"), Set.copyOf(straight.textures().stream().map(Object::toString).toList()));
		assertEquals(1.2F, straight.shadowRadius());
		stalker.m_5616_(40.0F);
		host.tick(1);
		assertNotEquals(straight.bounds(), draw(stalker).bounds());
	}

	@Test
	void bipedalEventsMoveAndShadeTheModel() {
		host.fill(-20, 60, -20, 20, 62, 20, Blocks.f_50069_);
		BipedalStalkerEntity watcher = bipedal("BipedalEvent=1");
		Minecraft.EntityDraw watcherDraw = draw(watcher);
		assertEquals(0.5F, watcherDraw.shadowRadius());
		watcher.m_146870_();
		host.tick(1);
		// The door hand slides 0.35 blocks sideways over its first 12 frames, and drops 0.18.
		BipedalStalkerEntity hand = bipedal("BipedalEvent=7");
		host.tick(10);
		Minecraft.EntityDraw handDraw = draw(hand);
		assertEquals(0.0F, handDraw.shadowRadius());
		// The placeholder's standing clip bobs 0.02, so the drop is read to within that.
		assertEquals(watcherDraw.bounds().f_82289_ - 0.18D, handDraw.bounds().f_82289_, 0.021D);
		assertEquals(watcherDraw.bounds().f_82288_ + 0.35D, handDraw.bounds().f_82288_, 1e-4D);
		hand.m_146870_();
		host.tick(1);
		// The stairs watcher shows only its head, sinking out of sight.
		BipedalStalkerEntity stairs = bipedal("BipedalEvent=5 BipedalPhase=2");
		Minecraft.EntityDraw stairsDraw = draw(stairs);
		assertEquals(36, stairsDraw.vertices());
		assertEquals(Set.of(LightTexture.m_109885_(15, 15)), stairsDraw.lights());
	}

	@Test
	void headGlowsInTheDarkAndTheDoorChaseTakesTheBrightestNearbyLight() {
		// Underground, in the dark.
		host.fill(-20, 40, -20, 20, 80, 20, Blocks.f_50069_);
		host.fill(-10, 63, -10, 10, 67, 10, Blocks.f_50016_);
		host.at(0.5D, 63.0D, 0.5D, 0.0F, 0.0F);
		BipedalStalkerEntity stalker = bipedal("BipedalEvent=1");
		assertEquals(Set.of(0, LightTexture.m_109885_(15, 15)), draw(stalker).lights());
		host.level.m_7731_(new BlockPos(0, 64, 10), Blocks.GLOWSTONE.m_49966_(), 3);
		// Glowstone five blocks from its feet and six from its head: light 10 and no glow.
		assertEquals(Set.of(LightTexture.m_109885_(10, 0)), draw(stalker).lights());
		stalker.m_146870_();
		host.tick(1);
		// Outside phase 2 a door chase takes the brightest light of the blocks around it: 12, two blocks nearer.
		BipedalStalkerEntity chase = bipedal("BipedalEvent=8 BipedalPhase=0");
		assertTrue(draw(chase).lights().contains(LightTexture.m_109885_(12, 0)));
	}
}
