package ellenor.client.renderer;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ellenor.ElleNorMod;
import ellenor.entity.BipedalStalkerEntity;

@Mod.EventBusSubscriber(modid = "stalker_remodeled", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BipedalStalkerRenderer extends EntityRenderer<BipedalStalkerEntity> {
    @SubscribeEvent
    public static void sendDoorChaseGrabInput(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only, so at most one packet is sent per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        // Looks within 5 blocks of the player's box for a stalker grabbing this player; if several
        // match, only the first is used.
        BipedalStalkerEntity grabber = minecraft.f_91073_.m_6443_(BipedalStalkerEntity.class,
                        minecraft.f_91074_.m_20191_().m_82400_(5.0D),
                        stalker -> stalker.isDoorChaseGrabbing() && stalker.getDoorChaseGrabTargetId() == minecraft.f_91074_.m_19879_())
                .stream()
                .findFirst()
                .orElse(null);
        if (grabber == null) {
            return;
        }

        // Movement and jump keys packed as a bitmask; nothing is sent as held while a screen is open.
        int inputMask = 0;
        // With a screen open the mask stays 0; bits are 1, 2, 4, 8 and 16 in the order of the
        // checks below.
        if (minecraft.f_91080_ == null) {
            if (minecraft.f_91066_.f_92085_.m_90857_()) {
                inputMask |= 1;
            }
            if (minecraft.f_91066_.f_92087_.m_90857_()) {
                inputMask |= 2;
            }
            if (minecraft.f_91066_.f_92086_.m_90857_()) {
                inputMask |= 4;
            }
            if (minecraft.f_91066_.f_92088_.m_90857_()) {
                inputMask |= 8;
            }
            if (minecraft.f_91066_.f_92089_.m_90857_()) {
                inputMask |= 16;
            }
        }
        // Sent every tick while this player is grabbed, even with a zero mask, so the server also
        // learns when keys are released.
        ElleNorMod.PACKET_HANDLER.sendToServer(new ElleNorMod.StalkerGrabInputMessage(grabber.m_19879_(), inputMask));
    }

    private static final class StalkerRenderTypes extends RenderType {
        private StalkerRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        }

        private static final Function<ResourceLocation, RenderType> SKINNED_TRIANGLES = Util.m_143827_((ResourceLocation texture) -> {
            CompositeState state = CompositeState.m_110628_()
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_173292_(StalkerRenderTypes.f_173114_)
                    .m_110685_(StalkerRenderTypes.f_110134_)
                    .m_110661_(StalkerRenderTypes.f_110110_)
                    .m_110671_(StalkerRenderTypes.f_110152_)
                    .m_110677_(StalkerRenderTypes.f_110154_)
                    .m_110691_(false);
            return m_173215_("stalker_skinned_triangles", DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES, 8192, false, false, state);
        });

        static RenderType skinnedTriangles(ResourceLocation texture) {
            return SKINNED_TRIANGLES.apply(texture);
        }
    }

    public BipedalStalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5f;
    }

    @Override
    public void m_7392_(BipedalStalkerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Must pair with the pop below, so the super call further down gets the stack without
        // these offsets.
        poseStack.m_85836_();
        // The rotation comes first, so every later translation is in the entity's own rotated
        // frame; reordering moves the offsets in world space.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
        poseStack.m_85837_(0.13D, -0.04D, 0.42D);
        if (entity.isDoorHandEvent()) {
            // Animation time runs at 24 frames per second, so 0.5 s gives frame 12.
            float doorFrame = entity.getRenderAnimationSeconds(partialTicks) * 24.0f;
            poseStack.m_85837_(entity.getDoorHandVisualHorizontalOffsetForFrame(doorFrame), -0.18D, 0.0D);
        } 
        if (entity.isPeekingEvent()) {
            poseStack.m_85837_(0.28D, 0.0D, -0.18D);
        }
        if (entity.isStairsWatcherEvent()) {
            double hide = entity.getStairsHideProgress(partialTicks);
            // The Y offset goes from +0.10 at hide 0 down to 0.10 minus the hide distance at hide
            // 1.
            poseStack.m_85837_(0.0D, 0.10D - BipedalStalkerEntity.getStairsRenderHideDistance() * hide, 0.0D);
        }
        if (entity.isLadderTrapdoorEvent()) {
            poseStack.m_85837_(0.0D, entity.getLadderVerticalOffset(partialTicks), 0.0D);
        }

        String animationName = entity.getRenderAnimationName();
        float seconds = entity.getRenderAnimationSeconds(partialTicks);
        if ("player_grab".equals(animationName)) {
            poseStack.m_85837_(0.0D, 0.025D, -0.6035D);
        }

        boolean peekingHeadTrack = entity.isPeekingEvent() && entity.getPeekingPhase() == 1;
        boolean windowHeadTrack = entity.isWindowWatcherEvent() && entity.getWindowPhase() == 0;
        boolean highWindowHeadTrack = entity.isHighWindowWatcherEvent() && entity.getWindowPhase() == 0;
        boolean ladderHeadTrack = entity.isLadderTrapdoorEvent() && entity.getLadderPhase() == 1;
        boolean doorHandHeadTrack = entity.isDoorHandEvent();
        boolean doorChaseHeadTrack = entity.isDoorChaseEvent() && entity.getDoorChasePhase() != 1 && !entity.isDoorChaseGrabbing();
        boolean stairsHeadTrack = entity.isStairsWatcherEvent();
        // Pitch is passed only while one of these tracking states is active; otherwise the head is
        // level.
        float headPitchDegrees = (entity.isDistantWatcherEvent() || ladderHeadTrack || peekingHeadTrack || windowHeadTrack || highWindowHeadTrack || stairsHeadTrack || doorChaseHeadTrack || doorHandHeadTrack) ? entity.m_5686_(partialTicks) : 0.0f;
        float headYawDegrees;
        if (doorHandHeadTrack) {
            headYawDegrees = entity.getDoorHandHeadYawOffset();
        } else if (doorChaseHeadTrack) {
            boolean doorChaseIdle = entity.getDoorChasePhase() == 0 || entity.getDoorChasePhase() == 3;
            // Idle phases 0 and 3 allow -28 to 40 degrees; other phases only ±10.
            float rawDoorChaseHeadYaw = Mth.m_14177_(entity.m_6080_() - entityYaw);
            headYawDegrees = doorChaseIdle
                    ? Mth.m_14036_(rawDoorChaseHeadYaw, -28.0f, 40.0f)
                    : Mth.m_14036_(rawDoorChaseHeadYaw, -10.0f, 10.0f);
        } else if (peekingHeadTrack || windowHeadTrack || highWindowHeadTrack || ladderHeadTrack) {
            headYawDegrees = Mth.m_14036_(Mth.m_14177_(entity.m_6080_() - entityYaw), -20.0f, 20.0f);
        } else {
            headYawDegrees = 0.0f;
        }

        if ("peek_hide".equals(animationName)) {
            // Eases a root offset toward zero over the first part of peek_hide.
            float hideEndSeconds = 5.0f / 24.0f;
            // Clamped to 0..1 over 5/24 s, about 0.208 s; at 0.104 s t is 0.5, so x is about
            // -0.215, and from 0.208 s on the offset is zero.
            float t = Math.max(0.0f, Math.min(1.0f, seconds / hideEndSeconds));
            float remaining = 1.0f - t;
            poseStack.m_85837_(-0.4305952D * remaining, -0.0127326D * remaining, 0.0446492D * remaining);
        }

        // Door chase phase 2 keeps the shadow; every other listed event hides it.
        boolean hideShadow = entity.isPeekingEvent() || entity.isStairsWatcherEvent() || entity.isWindowWatcherEvent() || entity.isHighWindowWatcherEvent() || entity.isDoorHandEvent() || (entity.isDoorChaseEvent() && entity.getDoorChasePhase() != 2) || entity.isLadderTrapdoorEvent();
        // This value is reset on every frame, so the state from the previous frame never carries
        // over.
        this.f_114477_ = hideShadow ? 0.0f : 0.5f;

        int stalkerPackedLight = packedLight;
        // Outside phase 2, the door chase uses the brightest nearby light instead of the packed
        // light.
        if (entity.isDoorChaseEvent() && entity.getDoorChasePhase() != 2) {
            stalkerPackedLight = bestNearbyDoorChaseLight(entity, packedLight);
        }

        String blendFromAnimation = null;
        float animationBlend = 1.0f;
        // In phase 2 the model blends from the matching rise animation until the blend reaches 1.
        if (entity.isDoorChaseEvent() && entity.getDoorChasePhase() == 2) {
            animationBlend = entity.getDoorChaseRiseToRunBlend(partialTicks);
            if (animationBlend < 1.0f) {
                blendFromAnimation = entity.isDoorChaseDoubleDoor() ? "door_chase_rise_double" : "door_chase_rise_single";
            }
        }

        boolean useLocalNeckYaw = false;
        int packedOverlay = LivingEntityRenderer.m_115338_(entity, 0.0f);
        boolean stalkerHeadGlow = shouldRenderHeadGlow(entity);
        StalkerSkinnedModel.get().render(poseStack, bufferSource, stalkerPackedLight, packedOverlay, stalkerHeadGlow, animationName, seconds, headPitchDegrees, headYawDegrees, entity.isStairsWatcherEvent(), blendFromAnimation, animationBlend, useLocalNeckYaw);
        poseStack.m_85849_();

        // Gets the original packedLight and stack, not the door chase light or the offsets.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    private static boolean shouldRenderHeadGlow(BipedalStalkerEntity entity) {
        BlockPos headPos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        // No glow when the head block is not loaded.
        if (!entity.m_9236_().m_46805_(headPos)) {
            return false;
        }

        int blockLight = entity.m_9236_().m_45517_(LightLayer.BLOCK, headPos);
        int skyLight = entity.m_9236_().m_45517_(LightLayer.SKY, headPos);
        // floorMod keeps the time in 0..23999, even for negative values.
        long dayTime = Math.floorMod(entity.m_9236_().m_46468_(), 24000L);
        boolean night = dayTime >= 13000L && dayTime <= 23000L;
        // At night only block light counts; by day the brighter of block and sky light counts.
        // Either way, 7 or less means dark.
        boolean dark = night ? blockLight <= 7 : Math.max(blockLight, skyLight) <= 7;
        return dark;
    }

    /**
     * Takes the brightest block and sky light separately over a 3x3 column from the entity's block
     * up two blocks, starting from the channels of fallback, so the result is never darker than
     * the light passed in; unloaded positions are skipped.
     */
    private static int bestNearbyDoorChaseLight(BipedalStalkerEntity entity, int fallback) {
        BlockPos base = entity.m_20183_();
        int bestBlock = LightTexture.m_109883_(fallback);
        int bestSky = LightTexture.m_109894_(fallback);
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                for (int dy = 0; dy <= 2; ++dy) {
                    BlockPos pos = base.m_7918_(dx, dy, dz);
                    if (!entity.m_9236_().m_46805_(pos)) {
                        continue;
                    }
                    bestBlock = Math.max(bestBlock, entity.m_9236_().m_45517_(LightLayer.BLOCK, pos));
                    bestSky = Math.max(bestSky, entity.m_9236_().m_45517_(LightLayer.SKY, pos));
                }
            }
        }
        return LightTexture.m_109885_(bestBlock, bestSky);
    }

    @Override
    public ResourceLocation m_5478_(BipedalStalkerEntity entity) {
        return StalkerSkinnedModel.get().firstTexture();
    }
}
