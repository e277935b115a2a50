// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

public class Minecraft {
	private static Minecraft instance;

	public final Options f_91066_ = new Options();
	public ClientLevel f_91073_;
	public LocalPlayer f_91074_;
	public Screen f_91080_;
	private final ServerPlayer serverPlayer;
	private final SoundManager soundManager = new SoundManager();
	private final Map<EntityType<?>, EntityRenderer<Entity>> renderers = new HashMap<>();

	private Minecraft(MinecraftServer server, ServerPlayer player) {
		this.serverPlayer = player;
		this.f_91073_ = new ClientLevel(server.m_129783_());
		this.f_91074_ = new LocalPlayer(player);
	}

	public static Minecraft start(MinecraftServer server, ServerPlayer player) {
		instance = new Minecraft(server, player);
		return instance;
	}

	public static Minecraft m_91087_() {
		return instance;
	}

	public ServerPlayer serverPlayer() {
		return serverPlayer;
	}

	public SoundManager m_91106_() {
		return soundManager;
	}

	public void clientTick() {
		if (f_91074_ != null)
			f_91074_.sync();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		soundManager.tick();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	public RenderResult renderFrame(float partialTick) {
		List<EntityDraw> draws = new ArrayList<>();
		if (f_91073_ == null || f_91074_ == null)
			return new RenderResult(0.0F, 0.0F, 0.0F, draws);
		ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, f_91074_.m_146908_(), f_91074_.m_146909_(), 0.0F);
		MinecraftForge.EVENT_BUS.post(angles);

		Vec3 camera = f_91074_.m_146892_();
		// Every entity that has a renderer is drawn, with no frustum or distance check, unlike the
		// game, whose level renderer skips entities its dispatcher says not to render.
		for (Entity entity : f_91073_.getAllEntities()) {
			EntityRenderer<Entity> renderer = renderer(entity.getType());
			if (renderer == null)
				continue;
			BlockPos pos = entity.m_20183_();
			int packedLight = LightTexture.m_109885_(f_91073_.m_45517_(LightLayer.BLOCK, pos), f_91073_.m_45517_(LightLayer.SKY, pos));
			// Living entities get their body yaw here, while the game passes the yaw lerped
			// between the last tick and this one and lets the living renderer read the body
			// rotation itself.
			float yaw = entity instanceof LivingEntity living ? living.f_20883_ : entity.m_146908_();
			PoseStack poseStack = new PoseStack();
			// The current position is used whatever partialTick is, while the game lerps between
			// the positions of the previous tick and this one.
			poseStack.m_85837_(entity.m_20185_() - camera.f_82479_, entity.m_20186_() - camera.f_82480_, entity.m_20189_() - camera.f_82481_);
			Recorder recorder = new Recorder(camera);
			renderer.m_7392_(entity, yaw, partialTick, poseStack, recorder, packedLight);
			draws.add(new EntityDraw(entity, recorder.vertices, recorder.bounds(), recorder.textures, recorder.lights, renderer.shadowRadius()));
		}
		return new RenderResult(angles.getYaw(), angles.getPitch(), angles.getRoll(), draws);
	}

	public void unloadLevel() {
		if (f_91073_ == null)
			return;
		MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
		f_91073_ = null;
		f_91074_ = null;
	}

	@SuppressWarnings("unchecked")
	private EntityRenderer<Entity> renderer(EntityType<?> type) {
		return renderers.computeIfAbsent(type, t -> {
			EntityRendererProvider<?> provider = EntityRenderers.provider(t);
			return provider == null ? null : (EntityRenderer<Entity>) provider.create(new EntityRendererProvider.Context());
		});
	}

	// What one entity's renderer drew; bounds are in world coordinates, null when nothing was drawn.
	public record EntityDraw(Entity entity, int vertices, AABB bounds, Set<ResourceLocation> textures, Set<Integer> lights, float shadowRadius) {
	}

	public record RenderResult(float yaw, float pitch, float roll, List<EntityDraw> entities) {
	}

	// Records every vertex a renderer emits, whatever its render type.
	private static final class Recorder implements MultiBufferSource, VertexConsumer {
		private final Vec3 camera;
		private final Set<ResourceLocation> textures = new LinkedHashSet<>();
		private final Set<Integer> lights = new LinkedHashSet<>();
		private int vertices;
		private double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
		private double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;

		Recorder(Vec3 camera) {
			this.camera = camera;
		}

		@Override
		public VertexConsumer m_6299_(RenderType renderType) {
			if (renderType.texture() != null)
				textures.add(renderType.texture());
			return this;
		}

		@Override
		public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
			vertices++;
			lights.add(packedLight);
			// Vertices arrive relative to the camera.
			double wx = x + camera.f_82479_, wy = y + camera.f_82480_, wz = z + camera.f_82481_;
			minX = Math.min(minX, wx);
			minY = Math.min(minY, wy);
			minZ = Math.min(minZ, wz);
			maxX = Math.max(maxX, wx);
			maxY = Math.max(maxY, wy);
			maxZ = Math.max(maxZ, wz);
		}

		AABB bounds() {
			return vertices == 0 ? null : new AABB(minX, minY, minZ, maxX, maxY, maxZ);
		}
	}
}
