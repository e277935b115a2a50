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
import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Registered on the client-side Forge event bus, so the static tick handler below runs on the
 * client. The same class also renders BipedalStalkerEntity through the skinned model nested at its
 * end.
 */
@Mod.EventBusSubscriber(modid = "stalker_remodeled", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BipedalStalkerRenderer extends EntityRenderer<BipedalStalkerEntity> {
    /**
     * Runs once per client tick, in the END phase only. While some BipedalStalkerEntity near
     * f_91074_ reports isDoorChaseGrabbing() with that player as its grab target, it sends the key
     * state for that stalker's id to the server. It sends every tick during the grab, even when
     * the mask is 0, so released keys reach the server as well as pressed ones.
     */
    @SubscribeEvent
    public static void sendDoorChaseGrabInput(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Both objects are dereferenced below, so the handler does nothing until both exist.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        // Searches the area built from f_91074_'s m_20191_() with m_82400_(5.0D) and keeps the
        // first stalker whose grab target id equals the local player's m_19879_(). If several
        // match, list order decides and the rest are ignored.
        BipedalStalkerEntity grabber = minecraft.f_91073_.m_6443_(BipedalStalkerEntity.class,
                        minecraft.f_91074_.m_20191_().m_82400_(5.0D),
                        stalker -> stalker.isDoorChaseGrabbing() && stalker.getDoorChaseGrabTargetId() == minecraft.f_91074_.m_19879_())
                .stream()
                .findFirst()
                .orElse(null);
        // No matching grabber means no packet at all; the server gets input only during an active
        // grab.
        if (grabber == null) {
            return;
        }

        // Movement and jump keys packed as a bitmask; nothing is sent as held while a screen is open.
        int inputMask = 0;
        // Each key adds its own bit (1, 2, 4, 8 or 16), so any mix fits in five bits. For example,
        // holding the f_92085_ and f_92089_ mappings gives 1 | 16 = 17.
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
        // The message carries the grabber's id, not the player's, so the server can find which
        // stalker the input belongs to.
        ElleNorMod.PACKET_HANDLER.sendToServer(new ElleNorMod.StalkerGrabInputMessage(grabber.m_19879_(), inputMask));
    }

    /**
     * Extends RenderType only to reach its protected shard constants and the m_173215_ factory
     * from inside a subclass; nothing outside this renderer builds these types.
     */
    private static final class StalkerRenderTypes extends RenderType {
        private StalkerRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        }

        /**
         * The lambda builds one triangle-mode RenderType per texture, and Util.m_143827_ wraps it.
         * The texture shard uses the given location with both flags false, and the other shards
         * come from inherited constants. The mode is TRIANGLES because emitVertex feeds the
         * model's index list straight through, three indices per triangle, with no quads.
         */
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

        /**
         * The only entry point to the cached type; render calls it once per submesh each frame
         * with that submesh's texture.
         */
        static RenderType skinnedTriangles(ResourceLocation texture) {
            return SKINNED_TRIANGLES.apply(texture);
        }
    }

    /**
     * 0.5f is the default written to f_114477_; m_7392_ rewrites it every frame.
     */
    public BipedalStalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5f;
    }

    /**
     * Draws one stalker. It builds a pose-stack transform from the entity's state, works out head
     * pitch and yaw, lighting, overlay and an optional animation blend, then hands all of that to
     * the shared StalkerSkinnedModel. Everything between the push and the pop touches only the
     * model draw; the base-class call at the end gets the original pose stack.
     */
    @Override
    public void m_7392_(BipedalStalkerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Rotates by the negated entity yaw first, so every offset pushed after this moves with
        // the stalker's facing.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
        poseStack.m_85837_(0.13D, -0.04D, 0.42D);
        if (entity.isDoorHandEvent()) {
            // Turns the animation clock into a frame number at 24 frames per second (0.5 s gives
            // frame 12), so the door-hand offset can follow the clip frame by frame.
            float doorFrame = entity.getRenderAnimationSeconds(partialTicks) * 24.0f;
            poseStack.m_85837_(entity.getDoorHandVisualHorizontalOffsetForFrame(doorFrame), -0.18D, 0.0D);
        } 
        if (entity.isPeekingEvent()) {
            poseStack.m_85837_(0.28D, 0.0D, -0.18D);
        }
        if (entity.isStairsWatcherEvent()) {
            // hide goes from 0 to 1. The vertical offset below is 0.10 at hide 0 and 0.10 minus
            // getStairsRenderHideDistance() at hide 1, so the model sinks by that distance as it
            // hides.
            double hide = entity.getStairsHideProgress(partialTicks);
            poseStack.m_85837_(0.0D, 0.10D - BipedalStalkerEntity.getStairsRenderHideDistance() * hide, 0.0D);
        }
        if (entity.isLadderTrapdoorEvent()) {
            poseStack.m_85837_(0.0D, entity.getLadderVerticalOffset(partialTicks), 0.0D);
        }

        // The name and time are read once and used for both the offsets here and the skinned
        // model, so the pose and the clip stay in step.
        String animationName = entity.getRenderAnimationName();
        float seconds = entity.getRenderAnimationSeconds(partialTicks);
        if ("player_grab".equals(animationName)) {
            poseStack.m_85837_(0.0D, 0.025D, -0.6035D);
        }

        // Each flag names an event state in which the head follows the viewer. Only these states
        // get a non-zero pitch or yaw; in every other state the neck stays as the clip leaves it.
        boolean peekingHeadTrack = entity.isPeekingEvent() && entity.getPeekingPhase() == 1;
        boolean windowHeadTrack = entity.isWindowWatcherEvent() && entity.getWindowPhase() == 0;
        boolean highWindowHeadTrack = entity.isHighWindowWatcherEvent() && entity.getWindowPhase() == 0;
        boolean ladderHeadTrack = entity.isLadderTrapdoorEvent() && entity.getLadderPhase() == 1;
        boolean doorHandHeadTrack = entity.isDoorHandEvent();
        // In door chase the head tracks in every phase except 1, and never while a grab is in
        // progress.
        boolean doorChaseHeadTrack = entity.isDoorChaseEvent() && entity.getDoorChasePhase() != 1 && !entity.isDoorChaseGrabbing();
        boolean stairsHeadTrack = entity.isStairsWatcherEvent();
        // Pitch comes from m_5686_(partialTicks) only when some tracking state is active, and is
        // 0.0f otherwise, so skin() then leaves the neck pitch untouched.
        float headPitchDegrees = (entity.isDistantWatcherEvent() || ladderHeadTrack || peekingHeadTrack || windowHeadTrack || highWindowHeadTrack || stairsHeadTrack || doorChaseHeadTrack || doorHandHeadTrack) ? entity.m_5686_(partialTicks) : 0.0f;
        float headYawDegrees;
        // The door-hand event uses a fixed yaw from the entity and ignores the look direction. The
        // other tracking states below derive yaw from the difference between m_6080_() and
        // entityYaw, passed through Mth.m_14177_ and bounded by Mth.m_14036_.
        if (doorHandHeadTrack) {
            headYawDegrees = entity.getDoorHandHeadYawOffset();
        } else if (doorChaseHeadTrack) {
            // Door-chase phases 0 and 3 allow a wide, uneven yaw range of -28 to 40 degrees; the
            // other door-chase phases stay within -10 to 10. For example, a raw difference of 35
            // stays 35 when idle but becomes 10 while moving.
            boolean doorChaseIdle = entity.getDoorChasePhase() == 0 || entity.getDoorChasePhase() == 3;
            float rawDoorChaseHeadYaw = Mth.m_14177_(entity.m_6080_() - entityYaw);
            headYawDegrees = doorChaseIdle
                    ? Mth.m_14036_(rawDoorChaseHeadYaw, -28.0f, 40.0f)
                    : Mth.m_14036_(rawDoorChaseHeadYaw, -10.0f, 10.0f);
        } else if (peekingHeadTrack || windowHeadTrack || highWindowHeadTrack || ladderHeadTrack) {
            // Peeking, the window watchers and the ladder share a symmetric ±20 degree limit, so a
            // raw difference of -45 gives -20.
            headYawDegrees = Mth.m_14036_(Mth.m_14177_(entity.m_6080_() - entityYaw), -20.0f, 20.0f);
        } else {
            headYawDegrees = 0.0f;
        }

        if ("peek_hide".equals(animationName)) {
            // Eases a root offset toward zero over the first part of peek_hide.
            float hideEndSeconds = 5.0f / 24.0f;
            // The clamp keeps t in [0, 1]: at 0.1 s, t = 0.1 / (5/24) = 0.48 and remaining = 0.52,
            // so the x offset is about -0.224. From 5/24 s on the offset is zero.
            float t = Math.max(0.0f, Math.min(1.0f, seconds / hideEndSeconds));
            float remaining = 1.0f - t;
            poseStack.m_85837_(-0.4305952D * remaining, -0.0127326D * remaining, 0.0446492D * remaining);
        }

        // A shadow is drawn only outside all of these events, or in door-chase phase 2.
        boolean hideShadow = entity.isPeekingEvent() || entity.isStairsWatcherEvent() || entity.isWindowWatcherEvent() || entity.isHighWindowWatcherEvent() || entity.isDoorHandEvent() || (entity.isDoorChaseEvent() && entity.getDoorChasePhase() != 2) || entity.isLadderTrapdoorEvent();
        // The field belongs to the renderer, which is shared by all stalkers, so it is set on
        // every call; otherwise one entity's choice would carry over to the next.
        this.f_114477_ = hideShadow ? 0.0f : 0.5f;

        int stalkerPackedLight = packedLight;
        // In door-chase phases other than 2, the light passed in is replaced by the brightest
        // block and sky light found around the stalker, so it is not drawn darker than the blocks
        // next to it.
        if (entity.isDoorChaseEvent() && entity.getDoorChasePhase() != 2) {
            stalkerPackedLight = bestNearbyDoorChaseLight(entity, packedLight);
        }

        String blendFromAnimation = null;
        float animationBlend = 1.0f;
        // In door-chase phase 2, a blend value below 1 makes skin() mix from the last frame of the
        // single- or double-door rise clip toward the current clip. At 1 or above, no source clip
        // is set and the current clip plays unmixed.
        if (entity.isDoorChaseEvent() && entity.getDoorChasePhase() == 2) {
            animationBlend = entity.getDoorChaseRiseToRunBlend(partialTicks);
            if (animationBlend < 1.0f) {
                blendFromAnimation = entity.isDoorChaseDoubleDoor() ? "door_chase_rise_double" : "door_chase_rise_single";
            }
        }

        // Always false here, so skin() turns the neck bones about the global Y axis instead of
        // their local one.
        boolean useLocalNeckYaw = false;
        int packedOverlay = LivingEntityRenderer.m_115338_(entity, 0.0f);
        boolean stalkerHeadGlow = shouldRenderHeadGlow(entity);
        // The last-but-three argument is isStairsWatcherEvent(): during that event only the head
        // submeshes are skinned and drawn, scaled up and at full brightness.
        StalkerSkinnedModel.get().render(poseStack, bufferSource, stalkerPackedLight, packedOverlay, stalkerHeadGlow, animationName, seconds, headPitchDegrees, headYawDegrees, entity.isStairsWatcherEvent(), blendFromAnimation, animationBlend, useLocalNeckYaw);
        poseStack.m_85849_();

        // Called after the pop, so the base class works from the untransformed pose stack and the
        // original packedLight.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Decides whether the head gets full brightness, from the light at the column of m_20185_(),
     * m_20188_() and m_20189_(). A position that fails m_46805_ gives false, so no light is read
     * there.
     */
    private static boolean shouldRenderHeadGlow(BipedalStalkerEntity entity) {
        BlockPos headPos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        if (!entity.m_9236_().m_46805_(headPos)) {
            return false;
        }

        int blockLight = entity.m_9236_().m_45517_(LightLayer.BLOCK, headPos);
        int skyLight = entity.m_9236_().m_45517_(LightLayer.SKY, headPos);
        // floorMod keeps the result in 0..23999 even for negative time; for example, -1000 becomes
        // 23000 and counts as night.
        long dayTime = Math.floorMod(entity.m_9236_().m_46468_(), 24000L);
        boolean night = dayTime >= 13000L && dayTime <= 23000L;
        // At night only block light counts, so an open sky does not stop the glow. By day the
        // brighter of the two must also be 7 or less. At 6000 with block 3 and sky 15 there is no
        // glow; at 18000 with block 3 the head glows.
        boolean dark = night ? blockLight <= 7 : Math.max(blockLight, skyLight) <= 7;
        return dark;
    }

    /**
     * Scans 27 positions (dx and dz from -1 to 1, dy from 0 to 2 above m_20183_()) and returns a
     * packed light built from the highest block and sky values found. Each channel starts from its
     * own part of fallback, so the result is never dimmer than fallback in either channel.
     */
    private static int bestNearbyDoorChaseLight(BipedalStalkerEntity entity, int fallback) {
        BlockPos base = entity.m_20183_();
        int bestBlock = LightTexture.m_109883_(fallback);
        int bestSky = LightTexture.m_109894_(fallback);
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                for (int dy = 0; dy <= 2; ++dy) {
                    BlockPos pos = base.m_7918_(dx, dy, dz);
                    // Positions that fail m_46805_ are skipped, so the result depends only on
                    // positions that pass it; if none pass, fallback comes back unchanged.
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

    /**
     * Returns the first submesh's texture, or the fixed material-0 location when the model has no
     * submeshes; the head texture is never chosen here.
     */
    @Override
    public ResourceLocation m_5478_(BipedalStalkerEntity entity) {
        return StalkerSkinnedModel.get().firstTexture();
    }


    /**
     * Holds one decoded skinned mesh and the work arrays for drawing it. render runs skin() to
     * build bone matrices and the model-space vertices, then preparePosedVertices to apply the
     * pose-stack matrices, then emitVertex along the index list. The arrays are reused every
     * frame, so a call to render overwrites the previous frame's results.
     */
    static final class StalkerSkinnedModel {
        private static final Gson GSON = new Gson();
        /**
         * Lazily created singletons, one per embedded model. get() and getQuadrupedal() fill them
         * on first use and clearCache() empties them.
         */
        private static StalkerSkinnedModel INSTANCE;
        private static StalkerSkinnedModel QUADRUPEDAL_INSTANCE;

        /**
         * The parsed JSON. It is only read after construction, so its arrays serve as the rest
         * pose and animation source for every frame.
         */
        private final ModelData data;
        /**
         * Vertex positions and normals after bone skinning, in model space, three floats per
         * vertex.
         */
        private final float[] skinnedPositions;
        private final float[] skinnedNormals;
        /**
         * The skinned vertices after the current pose-stack matrix and normal matrix, ready to be
         * emitted.
         */
        private final float[] posedPositions;
        private final float[] posedNormals;
        /**
         * Per-bone 4x4 row-major matrices: local is this frame's TRS, global is local chained
         * through the parents, and skin is global times the inverse bind matrix.
         */
        private final float[][] globalMatrices;
        private final float[][] skinMatrices;
        private final float[][] localMatrices;
        /**
         * For a vertex with exactly one weight above 1e-6, its joint and weight, so skinVertex can
         * skip the four-influence loop. Every other vertex holds -1 here.
         */
        private final int[] singleJoint;
        private final float[] singleWeight;
        /**
         * Marks submeshes whose material is MAT_stalker_head or stalker_head. They are drawn with
         * the embedded head texture, can glow, and alone are drawn in head-only mode.
         */
        private final boolean[] headSubmeshes;
        private final ResourceLocation[] submeshTextures;
        private final ResourceLocation firstTexture;
        /**
         * For each submesh, the distinct vertex indices it uses, in ascending order; used to find
         * the head's bounding box and to pose only those vertices.
         */
        private final int[][] submeshUniqueVertices;
        private final int[] headVertexIndices;
        /**
         * Indexes of the bones named neck_01 and neck_02, or -1 if absent, in which case skin()
         * applies no head turn.
         */
        private final int neck01BoneIndex;
        private final int neck02BoneIndex;
        /**
         * Reused by skin() for each bone's interpolated rotation, so the per-bone loop allocates
         * nothing.
         */
        private final float[] quaternionScratch = new float[4];

        private StalkerSkinnedModel(ModelData data) {
            this.data = data;
            // validate has already checked that every per-vertex array matches this count.
            final int vertexCount = data.positions.length / 3;
            final int boneCount = data.bones.length;
            this.skinnedPositions = new float[vertexCount * 3];
            this.skinnedNormals = new float[vertexCount * 3];
            this.posedPositions = new float[vertexCount * 3];
            this.posedNormals = new float[vertexCount * 3];
            this.globalMatrices = new float[boneCount][16];
            this.skinMatrices = new float[boneCount][16];
            this.localMatrices = new float[boneCount][16];

            this.singleJoint = new int[vertexCount];
            this.singleWeight = new float[vertexCount];
            Arrays.fill(this.singleJoint, -1);
            for (int v = 0; v < vertexCount; v++) {
                // Joints and weights hold four influences per vertex, so vertex v's entries start
                // at v * 4.
                int j = v * 4;
                int active = 0;
                int onlyJoint = -1;
                float onlyWeight = 0.0F;
                for (int influence = 0; influence < 4; influence++) {
                    float weight = data.weights[j + influence];
                    // Weights at or below 1e-6 count as absent; skinVertex uses the same cut, so
                    // both paths agree on which influences exist.
                    if (!(weight <= 0.000001F)) {
                        active++;
                        onlyJoint = data.joints[j + influence];
                        onlyWeight = weight;
                    }
                }
                // Zero or several active influences leave singleJoint at -1, and that vertex goes
                // through the general loop.
                if (active == 1) {
                    this.singleJoint[v] = onlyJoint;
                    this.singleWeight[v] = onlyWeight;
                }
            }

            this.headSubmeshes = new boolean[data.submeshes.length];
            this.submeshTextures = new ResourceLocation[data.submeshes.length];
            // A model with no submeshes still needs a texture for m_5478_, so a fixed location is
            // used.
            this.firstTexture = data.submeshes.length == 0
                    ? new ResourceLocation("stalker_remodeled", "textures/entities/bipedal_stalker_material_0.png")
                    : new ResourceLocation(data.submeshes[0].texture);

            this.submeshUniqueVertices = new int[data.submeshes.length][];
            // A vertex shared by several head submeshes is counted once, so headVertexIndices has
            // no duplicates and each head vertex is skinned once.
            boolean[] headVertexMask = new boolean[vertexCount];
            int headVertexCount = 0;
            for (int meshIndex = 0; meshIndex < data.submeshes.length; meshIndex++) {
                SubmeshData submesh = data.submeshes[meshIndex];
                boolean isHead = "MAT_stalker_head".equals(submesh.material)
                        || "stalker_head".equals(submesh.material);
                headSubmeshes[meshIndex] = isHead;
                if (!isHead) {
                    // Head submeshes get no entry, which stays null; render never reads it because
                    // heads use embeddedHeadTexture().
                    submeshTextures[meshIndex] = new ResourceLocation(submesh.texture);
                }

                boolean[] meshMask = new boolean[vertexCount];
                int meshVertexCount = 0;
                // The submesh covers the index range firstIndex up to but not including firstIndex
                // + indexCount.
                int endIndex = submesh.firstIndex + submesh.indexCount;
                for (int i = submesh.firstIndex; i < endIndex; i++) {
                    int vertexIndex = data.indices[i];
                    if (!meshMask[vertexIndex]) {
                        meshMask[vertexIndex] = true;
                        meshVertexCount++;
                    }
                    if (isHead && !headVertexMask[vertexIndex]) {
                        headVertexMask[vertexIndex] = true;
                        headVertexCount++;
                    }
                }

                // A second pass over the mask writes the vertices in ascending index order,
                // regardless of the order in which the triangles used them.
                int[] meshVertices = new int[meshVertexCount];
                int out = 0;
                for (int v = 0; v < vertexCount; v++) {
                    if (meshMask[v]) {
                        meshVertices[out++] = v;
                    }
                }
                submeshUniqueVertices[meshIndex] = meshVertices;
            }

            this.headVertexIndices = new int[headVertexCount];
            int headOut = 0;
            for (int v = 0; v < vertexCount; v++) {
                if (headVertexMask[v]) {
                    this.headVertexIndices[headOut++] = v;
                }
            }

            // If a name appears twice, the later bone wins; a missing name leaves -1.
            int neck01 = -1;
            int neck02 = -1;
            for (int bone = 0; bone < boneCount; bone++) {
                if ("neck_01".equals(data.bones[bone])) {
                    neck01 = bone;
                } else if ("neck_02".equals(data.bones[bone])) {
                    neck02 = bone;
                }
            }
            this.neck01BoneIndex = neck01;
            this.neck02BoneIndex = neck02;
        }

        /**
         * Decodes and parses on the first call only; later calls return the same object until
         * clearCache(). A failed load throws and leaves INSTANCE null, so the next call tries
         * again.
         */
        public static StalkerSkinnedModel get() {
            if (INSTANCE == null) {
                INSTANCE = load(EMBEDDED_MODEL_GZIP_BASE64);
            }
            return INSTANCE;
        }

        public static StalkerSkinnedModel getQuadrupedal() {
            if (QUADRUPEDAL_INSTANCE == null) {
                QUADRUPEDAL_INSTANCE = load(EMBEDDED_QUADRUPEDAL_MODEL_GZIP_BASE64);
            }
            return QUADRUPEDAL_INSTANCE;
        }

        /**
         * After this, the next get() or getQuadrupedal() rebuilds its model from the embedded
         * strings.
         */
        public static void clearCache() {
            INSTANCE = null;
            QUADRUPEDAL_INSTANCE = null;
        }

        /**
         * Joins the string chunks, Base64-decodes them, gunzips the bytes, reads the stream as
         * UTF-8 JSON with Gson into ModelData, validates it and builds the model. Any failure
         * along the way is rethrown as IllegalStateException with the cause attached.
         */
        private static StalkerSkinnedModel load(String[] embeddedModel) {
            try {
                // Only the starting capacity; the builder grows if the chunks are longer.
                StringBuilder encoded = new StringBuilder(1_500_000);
                for (String chunk : embeddedModel) {
                    encoded.append(chunk);
                }
                byte[] compressed = Base64.getDecoder().decode(encoded.toString());
                try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
                     Reader reader = new InputStreamReader(gzip, StandardCharsets.UTF_8)) {
                    ModelData data = GSON.fromJson(reader, ModelData.class);
                    validate(data);
                    return new StalkerSkinnedModel(data);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not load embedded custom Stalker model", e);
            }
        }

        /**
         * Placeholder bipedal model: a body box and a head box, one standing clip.
         */
        private static final String[] EMBEDDED_MODEL_GZIP_BASE64 = {
                "H4sIAAAAAAAC/+1W0W7aMBT9lcrPN8x2AgHetj3todKk7Q1VKBBTMlIbOU7XqeLfd2xCG0Kgq7RNqzSQrs+1j++9Tuz4PLKV",
                "sXeZY1NWuazcKDuvNoXWKp/fmVyV83vBiFWmtksFzrbMlmptylzZq0WxVXlWXjXzQFsYrSo2nTFrjIOv1XIz5+IJSXZDbJtZ",
                "pZ2nRYI4CXR5+ufQfZ05WyxDkJkf3f970Q3puiyDQYhC3ytbqQ+Fzl8Vo8OI5GDyMikeyBOSX5mpClcY7TPzQeyZ3DMB/Ywj",
                "54B5QFEHHhjR0dyoFbRnpB22i6O+LK36juApOqnnQriod72nmeTwaWB4cNOu2/aaSVG/m3bdqMOOLo4fp+p60aXMnTWcuOe9",
                "9OISzqSJzj2rviqwK7U/36Xfk6K1ads2utD08f/ErH+4NjzD+j6c6RZbNPYN+VjHN1PsP72c3vZfvu0Wr+K7Km7X7vlYPt8m",
                "/9u/2gbxkDeCwffK8J5iSmhII9gRpTSmCQmOBkbgLEkSMYkkANghiRGJlMQ4ANgJSURBMBkAbEwyIXyb5SgA2JTkmOSEYu4B",
                "bCwoRmbcmEkAsPiWjyhOKR4HADuhhFMiKJEBwKLUhJIhJaMAYFMsqqoXd6pah2U9slVhK/dJ5+qBTXlYsXr4aGoN4Ye4zKkH",
                "V1vVUoFWBf2n8mkzVr2DPoO+AWiU3/zAhX5UtkAHH2z1LeRebupFqb4UucrZdIXbRxE7kJDj+v3Xp7kLk/9gOzqu0Jf0e0tc",
                "qyx/fXF+FtvhYWa6AGWv7R59AdgxCAa82qJLEiuN2bKpszWiOZvpqjzwZ7NZs9HQBn0ZEMQQP/phP3DIyMAecPmrE4J+dt1k",
                "Qbaeoib8+XG/cZZZuVfPM7G/NzqtD3Jm5Ga32/0EakV141MMAAA="
        };

        /**
         * Placeholder quadrupedal model: a body box with the head on neck_02, one standing clip.
         */
        private static final String[] EMBEDDED_QUADRUPEDAL_MODEL_GZIP_BASE64 = {
                "H4sIAAAAAAAC/+1WUW/TMBD+K8jPlxI7adL2DXjiYRISvFVTldbuFubZxXHG0NT/zvmadnGTTkIIxCQS9fxd/Pm7c53Y98S2",
                "1t1Xni1Y4yt9p9yquauNUXJ1b6XSqwfOgDW2dRuFnJ2uNurWaqncm29tJV27U7LSb7qxSF1boxq2WDJnrUffqM3dKuUnJNg1",
                "sF3llPGBlnBIgeOjQP9Ej68q7+oNiSxD7+EeRddgWq3JoERtHpRr1PvayF/SOGMkfDLtnCSdFC/xymfe7MQL87NN7WtrQnyS",
                "wB/SBQGO3MihwR0r4GTgHFlJND6JpEf6+uLnOFaIwp6SGzjnmY7mNj6FC3kOnF7MbIpdeRcIHTHhsUMLdaQFJxnxjsQk0kgi",
                "+bG+KMDAiTXi2KccB84g4QsZXprLeL5Dp+Phm2jC163De8h7L37fJi80Y/w/Meofzg3/w/aBvuMem3f2Ffk4j6+2Pmy6Kbzu",
                "W7zuFpfiu6pvbv3zZ/l8Iv1v/2pLZYPsSoXwVNA6ZZDDFAq0BZQwgznwFBs0HL8lATwDnhNAi/stHmIl8BkBtHMQqIJiggDa",
                "DEQOArfpggDaEsQMxByyNAC0GYcMI2eQ5QTQTiErICshmxFAO4c8hZxDLgigxVRzyKeQFwTQljippl3fq+aWpvXEtrVr/Ecj",
                "1SNbpDRj9fjBtgbLvlIA8+rRt071akCnqPpTctH1NW+xMsOaBkGv7lt1/MnO3GCFJ2271upzLZVkiy0eOwoY1pbK1ZVG8at3",
                "X44DVmsrf7A9JlqZGimHWukpxMfVQDHE2x0+wuy0tTu28K5FNe8q0+gjf7lcdosYlo6O04JwOuHz+AqFhUjjq8RSjRQmqfgd",
                "Eape/XlSVDEOURfycn9YvE2lD7Xrkh/27rM2iFzoud7v9z8BtVv4a9ULAAA="
        };

        /**
         * Builds a new location on each call; render uses it for every head submesh, whatever
         * texture the submesh itself names.
         */
        private static ResourceLocation embeddedHeadTexture() {
            return new ResourceLocation("stalker_remodeled", "textures/entities/bipedal_stalker_head.png");
        }

        /**
         * Rejects data whose format field is not stalker_skinned_model_v1, data missing any
         * per-vertex array or skeleton array, and per-vertex arrays whose lengths disagree.
         */
        private static void validate(ModelData d) {
            if (d == null || !"stalker_skinned_model_v1".equals(d.format)) {
                throw new IllegalArgumentException("Unsupported/missing Stalker model format");
            }
            if (d.positions == null || d.normals == null || d.uvs == null
                    || d.joints == null || d.weights == null || d.indices == null) {
                throw new IllegalArgumentException("Stalker model is missing vertex data");
            }
            // The length check also catches positions not divisible by 3. A length of 10 gives
            // vertices = 3, and 9 ≠ 10 throws.
            int vertices = d.positions.length / 3;
            if (d.positions.length != vertices * 3
                    || d.normals.length != vertices * 3
                    || d.uvs.length != vertices * 2
                    || d.joints.length != vertices * 4
                    || d.weights.length != vertices * 4) {
                throw new IllegalArgumentException("Stalker vertex arrays have inconsistent sizes");
            }
            if (d.bones == null || d.parents == null || d.inverseBindMatrices == null || d.rootParentMatrices == null) {
                throw new IllegalArgumentException("Stalker model is missing skeleton data");
            }
        }

        public boolean hasAnimation(String name) {
            return data.animations != null && data.animations.containsKey(name);
        }

        /**
         * Duration is frame count over fps, with fps below 1 treated as 1. For example, 48 frames
         * at 24 fps give 2.0 s. An unknown name or an empty clip gives 0.
         */
        public float animationDurationSeconds(String name) {
            AnimationData a = data.animations.get(name);
            if (a != null && a.translations != null && a.translations.length != 0) {
                return a.translations.length / Math.max(1.0F, a.fps);
            }
            return 0.0F;
        }

        public ResourceLocation firstTexture() {
            return firstTexture;
        }

        /**
         * Draws the model for one frame. headOnly limits both skinning and drawing to head
         * submeshes, enlarged about their centre; headGlow alone lights head submeshes at full
         * brightness. blendFromAnimationName and animationBlend mix in the last frame of another
         * clip.
         */
        public void render(
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight,
                int packedOverlay,
                boolean headGlow,
                String animationName,
                float animationSeconds,
                float headPitchDegrees,
                float headYawDegrees,
                boolean headOnly,
                String blendFromAnimationName,
                float animationBlend,
                boolean localNeckYaw) {

            // Clip choice falls back from the requested name to standing, then to the first entry
            // in the map's iteration order. If nothing is found, or the clip has no frames,
            // nothing is drawn.
            AnimationData animation = data.animations.get(animationName);
            if (animation == null) {
                animation = data.animations.get("standing");
            }
            if (animation == null && !data.animations.isEmpty()) {
                animation = data.animations.values().iterator().next();
            }
            if (animation == null || animation.translations.length == 0) {
                return;
            }

            // An unknown blend source name gives null, and skin() then ignores animationBlend.
            AnimationData blendFrom = blendFromAnimationName == null ? null : data.animations.get(blendFromAnimationName);
            // Must run before any posing: preparePosedVertices reads skinnedPositions and
            // skinnedNormals, which skin() fills for this frame.
            skin(animation, animationSeconds, headPitchDegrees, headYawDegrees, blendFrom, animationBlend, localNeckYaw, headOnly);

            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f poseMatrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            // In full mode every vertex is posed once at scale 1. The pivot then has no effect,
            // since pivot + (p - pivot) * 1 = p.
            if (!headOnly) {
                preparePosedVertices(poseMatrix, normalMatrix, null, 1.0F, 0.0F, 0.0F, 0.0F);
            }

            for (int meshIndex = 0; meshIndex < data.submeshes.length; meshIndex++) {
                SubmeshData submesh = data.submeshes[meshIndex];
                boolean isHead = headSubmeshes[meshIndex];
                if (headOnly && !isHead) {
                    continue;
                }
                // Head submeshes draw with embeddedHeadTexture() instead of the texture stored in
                // their own data.
                ResourceLocation texture = isHead ? embeddedHeadTexture() : submeshTextures[meshIndex];
                if (headOnly) {
                    // Scale the head around the centre of its own bounding box.
                    float minX = Float.POSITIVE_INFINITY;
                    float minY = Float.POSITIVE_INFINITY;
                    float minZ = Float.POSITIVE_INFINITY;
                    float maxX = Float.NEGATIVE_INFINITY;
                    float maxY = Float.NEGATIVE_INFINITY;
                    float maxZ = Float.NEGATIVE_INFINITY;
                    // The bounds are taken from skinned model-space positions, so the pivot
                    // follows the animated head, not its rest pose.
                    int[] meshVertices = submeshUniqueVertices[meshIndex];
                    for (int vertexIndex : meshVertices) {
                        int p = vertexIndex * 3;
                        float x = skinnedPositions[p];
                        float y = skinnedPositions[p + 1];
                        float z = skinnedPositions[p + 2];
                        if (x < minX) minX = x;
                        if (y < minY) minY = y;
                        if (z < minZ) minZ = z;
                        if (x > maxX) maxX = x;
                        if (y > maxY) maxY = y;
                        if (z > maxZ) maxZ = z;
                    }
                    float pivotX = (minX + maxX) * 0.5F;
                    float pivotY = (minY + maxY) * 0.5F;
                    float pivotZ = (minZ + maxZ) * 0.5F;
                    // Poses only this submesh's vertices at scale 1.3. With pivot 0.5 and x = 0.7,
                    // the posed input is 0.5 + 0.2 * 1.3 = 0.76.
                    preparePosedVertices(poseMatrix, normalMatrix, meshVertices, 1.3F, pivotX, pivotY, pivotZ);
                }
                VertexConsumer consumer = bufferSource.m_6299_(StalkerRenderTypes.skinnedTriangles(texture));
                // 15728880 is full brightness
                int renderLight = isHead && (headOnly || headGlow) ? 15728880 : packedLight;

                // Every index in the submesh's range is emitted in order; TRIANGLES mode reads
                // them three at a time.
                int endIndex = submesh.firstIndex + submesh.indexCount;
                for (int i = submesh.firstIndex; i < endIndex; i++) {
                    int vertexIndex = data.indices[i];
                    emitVertex(consumer, vertexIndex, renderLight, packedOverlay);
                }
            }
        }

        /**
         * Samples the clip at the given time, builds each bone's local, global and skin matrix,
         * applies the neck turn and pitch, then skins either the head vertices or every vertex.
         */
        private void skin(AnimationData a, float seconds, float headPitchDegrees, float headYawDegrees, AnimationData blendFrom, float animationBlend, boolean localNeckYaw, boolean headOnly) {
            int frameCount = a.translations.length;
            // Negative time counts as 0, and fps below 1 counts as 1. For example, 0.1 s at 24 fps
            // gives position 2.4.
            float framePosition = Math.max(0.0F, seconds) * Math.max(1.0F, a.fps);
            int f0;
            int f1;
            float alpha;
            // A single-frame clip always samples frame 0.
            if (frameCount <= 1) {
                f0 = f1 = 0;
                alpha = 0.0F;
            } else if (a.loop) {
                // Looping clips wrap: at 24 fps, 0.5 s over 10 frames gives 12 % 10 = 2, so f0 =
                // 2, f1 = 3 and alpha = 0. The last frame blends back into frame 0.
                framePosition %= frameCount;
                if (framePosition < 0.0F) framePosition += frameCount;
                f0 = (int) Math.floor(framePosition);
                f1 = (f0 + 1) % frameCount;
                alpha = framePosition - f0;
            } else {
                // Non-looping clips hold on the last frame: past the end, f0 = f1 = frameCount - 1
                // and alpha = 0.
                framePosition = Math.min(framePosition, frameCount - 1.0F);
                f0 = (int) Math.floor(framePosition);
                f1 = Math.min(f0 + 1, frameCount - 1);
                alpha = framePosition - f0;
            }

            // Bones are handled in array order, and each reads its parent's global matrix as
            // already computed this pass, so every bone must come after its parent.
            int boneCount = data.bones.length;
            for (int bone = 0; bone < boneCount; bone++) {
                float[] t0 = a.translations[f0][bone];
                float[] t1 = a.translations[f1][bone];
                float[] r0 = a.rotations[f0][bone];
                float[] r1 = a.rotations[f1][bone];
                float[] s0 = a.scales[f0][bone];
                float[] s1 = a.scales[f1][bone];

                float tx = lerp(t0[0], t1[0], alpha);
                float ty = lerp(t0[1], t1[1], alpha);
                float tz = lerp(t0[2], t1[2], alpha);
                float sx = lerp(s0[0], s1[0], alpha);
                float sy = lerp(s0[1], s1[1], alpha);
                float sz = lerp(s0[2], s1[2], alpha);
                // The rotation goes into the shared scratch quaternion, which composeTRS reads
                // before the next bone overwrites it.
                slerpInto(r0, r1, alpha, quaternionScratch);

                // The source pose is always the blend clip's last frame. At blend 0 the bone takes
                // that frame, at 1 the current clip; at 0.25, tx = source + (current - source) *
                // 0.25.
                if (blendFrom != null && animationBlend < 1.0F && blendFrom.translations != null && blendFrom.translations.length > 0) {
                    int sourceFrame = blendFrom.translations.length - 1;
                    float blend = Math.max(0.0F, Math.min(1.0F, animationBlend));
                    float[] sourceT = blendFrom.translations[sourceFrame][bone];
                    float[] sourceR = blendFrom.rotations[sourceFrame][bone];
                    float[] sourceS = blendFrom.scales[sourceFrame][bone];
                    tx = lerp(sourceT[0], tx, blend);
                    ty = lerp(sourceT[1], ty, blend);
                    tz = lerp(sourceT[2], tz, blend);
                    sx = lerp(sourceS[0], sx, blend);
                    sy = lerp(sourceS[1], sy, blend);
                    sz = lerp(sourceS[2], sz, blend);
                    // Passes the scratch array as both second input and output. slerpInto reads
                    // all inputs into locals before writing, so this works.
                    slerpInto(sourceR, quaternionScratch, blend, quaternionScratch);
                }
                composeTRS(localMatrices[bone], tx, ty, tz, quaternionScratch[0], quaternionScratch[1], quaternionScratch[2], quaternionScratch[3], sx, sy, sz);

                // A negative parent marks a root bone. Its global matrix is its local one,
                // premultiplied by rootParentMatrices[bone] when that entry is present.
                int parent = data.parents[bone];
                if (parent >= 0) {
                    multiply(globalMatrices[parent], localMatrices[bone], globalMatrices[bone]);
                } else {
                    float[] externalParent = data.rootParentMatrices[bone];
                    if (externalParent == null) {
                        copy(localMatrices[bone], globalMatrices[bone]);
                    } else {
                        multiply(externalParent, localMatrices[bone], globalMatrices[bone]);
                    }
                }

                // The head turn is split between the two neck bones, 35% and 65%, which add up to
                // the full angle. A head yaw of 20 gives -7 degrees on neck_01 and -13 on neck_02.
                // Applied to the global matrix before the children are processed, so the turn
                // carries down to every descendant.
                if (bone == neck01BoneIndex) {
                    float yawRadians = (float) Math.toRadians(-headYawDegrees * 0.35F);
                    if (localNeckYaw) {
                        rotateLocalAroundOwnPivotY(globalMatrices[bone], yawRadians);
                    } else {
                        rotateGlobalAroundOwnPivotY(globalMatrices[bone], yawRadians);
                    }
                    // Pitch is split the same way and keeps its sign, while yaw is negated.
                    rotateGlobalAroundOwnPivotX(globalMatrices[bone], (float) Math.toRadians(headPitchDegrees * 0.35F));
                } else if (bone == neck02BoneIndex) {
                    float yawRadians = (float) Math.toRadians(-headYawDegrees * 0.65F);
                    if (localNeckYaw) {
                        rotateLocalAroundOwnPivotY(globalMatrices[bone], yawRadians);
                    } else {
                        rotateGlobalAroundOwnPivotY(globalMatrices[bone], yawRadians);
                    }
                    rotateGlobalAroundOwnPivotX(globalMatrices[bone], (float) Math.toRadians(headPitchDegrees * 0.65F));
                }

                // The skin matrix takes a bind-pose vertex into the current posed model space.
                multiply(globalMatrices[bone], data.inverseBindMatrices[bone], skinMatrices[bone]);
            }

            // In head-only mode only head vertices are skinned; other entries in skinnedPositions
            // keep whatever an earlier frame left there, and render does not read them in that
            // mode.
            if (headOnly) {
                for (int vertexIndex : headVertexIndices) {
                    skinVertex(vertexIndex);
                }
            } else {
                int vertexCount = data.positions.length / 3;
                for (int v = 0; v < vertexCount; v++) {
                    skinVertex(v);
                }
            }
        }

        /**
         * Gson fills these fields by name from the embedded JSON; validate checks the vertex and
         * skeleton arrays before use.
         */
        private static final class ModelData {
            String format;
            String source;
            String[] bones;
            int[] parents;
            /**
             * Per-bone 16-float row-major matrices; a root bone's entry may be null, which means
             * it has no outer parent.
             */
            float[][] rootParentMatrices;
            float[][] inverseBindMatrices;
            float[] positions;
            float[] normals;
            float[] uvs;
            int[] joints;
            float[] weights;
            int[] indices;
            SubmeshData[] submeshes;
            Map<String, AnimationData> animations;
        }

        /**
         * A contiguous range of the shared index array with one texture and one material name.
         */
        private static final class SubmeshData {
            int firstIndex;
            int indexCount;
            String texture;
            boolean doubleSided;
            String material;
        }

        /**
         * Per-frame, per-bone samples: translations[frame][bone] holds 3 floats, rotations 4 (x,
         * y, z, w) and scales 3.
         */
        private static final class AnimationData {
            float fps;
            boolean loop;
            float[][][] translations;
            float[][][] rotations;
            float[][][] scales;
        }

        /**
         * Computes vertex v's skinned position and normal as a weighted sum of its bones' skin
         * matrices, then renormalises the normal.
         */
        private void skinVertex(int v) {
            int p = v * 3;
            int j = v * 4;

            float x = data.positions[p];
            float y = data.positions[p + 1];
            float z = data.positions[p + 2];
            float nx = data.normals[p];
            float ny = data.normals[p + 1];
            float nz = data.normals[p + 2];

            float ox;
            float oy;
            float oz;
            float onx;
            float ony;
            float onz;

            int onlyJoint = singleJoint[v];
            // The single-bone path still multiplies by the stored weight, so a lone weight below 1
            // pulls the vertex toward the origin just as the general loop would.
            if (onlyJoint >= 0) {
                float w = singleWeight[v];
                float[] m = skinMatrices[onlyJoint];

                // Row-major product with the translation column m[3], m[7], m[11], matching the
                // layout composeTRS writes.
                ox = w * (m[0] * x + m[1] * y + m[2] * z + m[3]);
                oy = w * (m[4] * x + m[5] * y + m[6] * z + m[7]);
                oz = w * (m[8] * x + m[9] * y + m[10] * z + m[11]);

                onx = w * (m[0] * nx + m[1] * ny + m[2] * nz);
                ony = w * (m[4] * nx + m[5] * ny + m[6] * nz);
                onz = w * (m[8] * nx + m[9] * ny + m[10] * nz);
            } else {
                ox = 0.0F;
                oy = 0.0F;
                oz = 0.0F;
                onx = 0.0F;
                ony = 0.0F;
                onz = 0.0F;

                // Influences at or below 1e-6 are skipped. A vertex with none ends up at the
                // origin with a zero normal.
                for (int influence = 0; influence < 4; influence++) {
                    float w = data.weights[j + influence];
                    if (w <= 0.000001F) {
                        continue;
                    }

                    int bone = data.joints[j + influence];
                    float[] m = skinMatrices[bone];

                    ox += w * (m[0] * x + m[1] * y + m[2] * z + m[3]);
                    oy += w * (m[4] * x + m[5] * y + m[6] * z + m[7]);
                    oz += w * (m[8] * x + m[9] * y + m[10] * z + m[11]);

                    onx += w * (m[0] * nx + m[1] * ny + m[2] * nz);
                    ony += w * (m[4] * nx + m[5] * ny + m[6] * nz);
                    onz += w * (m[8] * nx + m[9] * ny + m[10] * nz);
                }
            }

            // A zero-length normal is left as zero instead of being divided by zero.
            float len = (float) Math.sqrt(onx * onx + ony * ony + onz * onz);
            if (len > 0.000001F) {
                onx /= len;
                ony /= len;
                onz /= len;
            }

            skinnedPositions[p] = ox;
            skinnedPositions[p + 1] = oy;
            skinnedPositions[p + 2] = oz;
            skinnedNormals[p] = onx;
            skinnedNormals[p + 1] = ony;
            skinnedNormals[p + 2] = onz;
        }

        /**
         * Applies the current pose-stack matrices to skinned vertices, all of them when
         * vertexIndices is null, otherwise only those listed. Each vertex is first scaled by
         * renderScale about the pivot.
         */
        private void preparePosedVertices(Matrix4f poseMatrix, Matrix3f normalMatrix, int[] vertexIndices,
                float renderScale, float pivotX, float pivotY, float pivotZ) {
            // Reading the matrix elements into locals once avoids a JOML getter call per vertex
            // inside the loop.
            float pm00 = poseMatrix.m00();
            float pm01 = poseMatrix.m01();
            float pm02 = poseMatrix.m02();
            float pm10 = poseMatrix.m10();
            float pm11 = poseMatrix.m11();
            float pm12 = poseMatrix.m12();
            float pm20 = poseMatrix.m20();
            float pm21 = poseMatrix.m21();
            float pm22 = poseMatrix.m22();
            float pm30 = poseMatrix.m30();
            float pm31 = poseMatrix.m31();
            float pm32 = poseMatrix.m32();

            float nm00 = normalMatrix.m00();
            float nm01 = normalMatrix.m01();
            float nm02 = normalMatrix.m02();
            float nm10 = normalMatrix.m10();
            float nm11 = normalMatrix.m11();
            float nm12 = normalMatrix.m12();
            float nm20 = normalMatrix.m20();
            float nm21 = normalMatrix.m21();
            float nm22 = normalMatrix.m22();

            if (vertexIndices == null) {
                int vertexCount = data.positions.length / 3;
                for (int v = 0; v < vertexCount; v++) {
                    preparePosedVertex(v, renderScale, pivotX, pivotY, pivotZ,
                            pm00, pm01, pm02, pm10, pm11, pm12, pm20, pm21, pm22, pm30, pm31, pm32,
                            nm00, nm01, nm02, nm10, nm11, nm12, nm20, nm21, nm22);
                }
                return;
            }

            for (int v : vertexIndices) {
                preparePosedVertex(v, renderScale, pivotX, pivotY, pivotZ,
                        pm00, pm01, pm02, pm10, pm11, pm12, pm20, pm21, pm22, pm30, pm31, pm32,
                        nm00, nm01, nm02, nm10, nm11, nm12, nm20, nm21, nm22);
            }
        }

        /**
         * JOML names elements by column then row, so m30..m32 are the translation. posed = M *
         * scaled position, and the normal matrix is applied without translation.
         */
        private void preparePosedVertex(int vertexIndex, float renderScale, float pivotX, float pivotY, float pivotZ,
                float pm00, float pm01, float pm02, float pm10, float pm11, float pm12,
                float pm20, float pm21, float pm22, float pm30, float pm31, float pm32,
                float nm00, float nm01, float nm02, float nm10, float nm11, float nm12,
                float nm20, float nm21, float nm22) {
            int p = vertexIndex * 3;

            // The pivot scaling happens in model space, before the pose matrix, so the enlargement
            // is about the skinned head's own centre.
            float x = pivotX + (skinnedPositions[p] - pivotX) * renderScale;
            float y = pivotY + (skinnedPositions[p + 1] - pivotY) * renderScale;
            float z = pivotZ + (skinnedPositions[p + 2] - pivotZ) * renderScale;
            float nx = skinnedNormals[p];
            float ny = skinnedNormals[p + 1];
            float nz = skinnedNormals[p + 2];

            posedPositions[p] = pm00 * x + pm10 * y + pm20 * z + pm30;
            posedPositions[p + 1] = pm01 * x + pm11 * y + pm21 * z + pm31;
            posedPositions[p + 2] = pm02 * x + pm12 * y + pm22 * z + pm32;

            posedNormals[p] = nm00 * nx + nm10 * ny + nm20 * nz;
            posedNormals[p + 1] = nm01 * nx + nm11 * ny + nm21 * nz;
            posedNormals[p + 2] = nm02 * nx + nm12 * ny + nm22 * nz;
        }

        /**
         * Writes one finished vertex in a single call: the posed position, opaque white colour,
         * the model's UV, overlay, light and the posed normal. No further transform is applied,
         * because the position is already in pose-stack space.
         */
        private void emitVertex(VertexConsumer consumer, int vertexIndex, int packedLight, int packedOverlay) {
            int p = vertexIndex * 3;
            int uv = vertexIndex * 2;

            consumer.m_5954_(posedPositions[p], posedPositions[p + 1], posedPositions[p + 2], 1.0F, 1.0F, 1.0F, 1.0F,
                    data.uvs[uv], data.uvs[uv + 1], packedOverlay, packedLight,
                    posedNormals[p], posedNormals[p + 1], posedNormals[p + 2]);
        }

        private static float lerp(float a, float b, float t) {
            return a + (b - a) * t;
        }

        /**
         * Slerp allocation-free su quaternioni float[4] x,y,z,w.
         */
        private static void slerpInto(float[] a, float[] b, float t, float[] out) {
            float ax = a[0];
            float ay = a[1];
            float az = a[2];
            float aw = a[3];
            float bx = b[0];
            float by = b[1];
            float bz = b[2];
            float bw = b[3];

            // A negative dot product means the two quaternions lie on opposite sides; negating b
            // gives the same rotation but takes the shorter arc.
            float dot = ax * bx + ay * by + az * bz + aw * bw;
            if (dot < 0.0F) {
                dot = -dot;
                bx = -bx;
                by = -by;
                bz = -bz;
                bw = -bw;
            }

            float x;
            float y;
            float z;
            float w;
            // When the quaternions are nearly equal, sin(theta0) is close to zero, so a plain
            // component lerp followed by normalisation replaces the slerp.
            if (dot > 0.9995F) {
                x = lerp(ax, bx, t);
                y = lerp(ay, by, t);
                z = lerp(az, bz, t);
                w = lerp(aw, bw, t);
            } else {
                // The clamp keeps acos inside its domain despite float rounding. Example: dot 0
                // and t 0.5 give theta0 = π/2, and s0 = s1 = sin(π/4) ≈ 0.707.
                double theta0 = Math.acos(Math.max(-1.0F, Math.min(1.0F, dot)));
                double sinTheta0 = Math.sin(theta0);
                double theta = theta0 * t;
                float s0 = (float) (Math.sin(theta0 - theta) / sinTheta0);
                float s1 = (float) (Math.sin(theta) / sinTheta0);
                x = s0 * ax + s1 * bx;
                y = s0 * ay + s1 * by;
                z = s0 * az + s1 * bz;
                w = s0 * aw + s1 * bw;
            }

            // The result is renormalised on both paths, since the lerp path yields a shortened
            // quaternion.
            float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
            if (len > 0.000001F) {
                x /= len;
                y /= len;
                z /= len;
                w /= len;
            }

            out[0] = x;
            out[1] = y;
            out[2] = z;
            out[3] = w;
        }

        /**
         * Compone M = T(t) * R(q) * S(s) direttamente in un float[16] riusabile.
         * Matrice 4x4 row-major.
         */
        private static void composeTRS(float[] m, float tx, float ty, float tz, float x, float y, float z, float w,
                float sx, float sy, float sz) {
            // Normalises the quaternion first, so a slightly off-length input still gives a pure
            // rotation scaled only by sx, sy and sz.
            float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
            if (len > 0.000001F) {
                x /= len;
                y /= len;
                z /= len;
                w /= len;
            }

            float xx = x * x;
            float yy = y * y;
            float zz = z * z;
            float xy = x * y;
            float xz = x * z;
            float yz = y * z;
            float xw = x * w;
            float yw = y * w;
            float zw = z * w;

            // Each column of the rotation is multiplied by its own axis scale, which is R * S; the
            // translation then sits in the last column of each row.
            m[0] = (1.0F - 2.0F * (yy + zz)) * sx;
            m[1] = 2.0F * (xy - zw) * sy;
            m[2] = 2.0F * (xz + yw) * sz;
            m[3] = tx;

            m[4] = 2.0F * (xy + zw) * sx;
            m[5] = (1.0F - 2.0F * (xx + zz)) * sy;
            m[6] = 2.0F * (yz - xw) * sz;
            m[7] = ty;

            m[8] = 2.0F * (xz - yw) * sx;
            m[9] = 2.0F * (yz + xw) * sy;
            m[10] = (1.0F - 2.0F * (xx + yy)) * sz;
            m[11] = tz;

            m[12] = 0.0F;
            m[13] = 0.0F;
            m[14] = 0.0F;
            m[15] = 1.0F;
        }

        /**
         * Premultiplies the upper 3x3 by a rotation about the world Y axis. Rows 0 and 2 change
         * while the translation entries m[3], m[7] and m[11] stay put, so the bone turns about its
         * own origin. Angles under 1e-6 radians are skipped.
         */
        private static void rotateGlobalAroundOwnPivotY(float[] m, float radians) {
            if (Math.abs(radians) < 0.000001F) {
                return;
            }

            float c = (float) Math.cos(radians);
            float s = (float) Math.sin(radians);

            float r00 = m[0];
            float r01 = m[1];
            float r02 = m[2];
            float r20 = m[8];
            float r21 = m[9];
            float r22 = m[10];

            m[0] = c * r00 + s * r20;
            m[1] = c * r01 + s * r21;
            m[2] = c * r02 + s * r22;
            m[8] = -s * r00 + c * r20;
            m[9] = -s * r01 + c * r21;
            m[10] = -s * r02 + c * r22;
        }

        /**
         * Postmultiplies by a rotation about the bone's own Y axis, changing basis columns 0 and
         * 2. The translation column is untouched, so the pivot stays fixed.
         */
        private static void rotateLocalAroundOwnPivotY(float[] m, float radians) {
            if (Math.abs(radians) < 0.000001F) {
                return;
            }

            float c = (float) Math.cos(radians);
            float s = (float) Math.sin(radians);

            float c0x = m[0];
            float c0y = m[4];
            float c0z = m[8];
            float c2x = m[2];
            float c2y = m[6];
            float c2z = m[10];

            m[0] = c * c0x - s * c2x;
            m[4] = c * c0y - s * c2y;
            m[8] = c * c0z - s * c2z;
            m[2] = s * c0x + c * c2x;
            m[6] = s * c0y + c * c2y;
            m[10] = s * c0z + c * c2z;
        }

        /**
         * Premultiplies by a rotation about the world X axis, changing rows 1 and 2 of the 3x3
         * only, so the bone's origin does not move.
         */
        private static void rotateGlobalAroundOwnPivotX(float[] m, float radians) {
            if (Math.abs(radians) < 0.000001F) {
                return;
            }

            float c = (float) Math.cos(radians);
            float s = (float) Math.sin(radians);

            float r10 = m[4];
            float r11 = m[5];
            float r12 = m[6];
            float r20 = m[8];
            float r21 = m[9];
            float r22 = m[10];

            m[4] = c * r10 - s * r20;
            m[5] = c * r11 - s * r21;
            m[6] = c * r12 - s * r22;
            m[8] = s * r10 + c * r20;
            m[9] = s * r11 + c * r21;
            m[10] = s * r12 + c * r22;
        }

        /**
         * out = a * b for 4x4 row-major matrices. out must be a different array from a and b,
         * because entries are written while the inputs are still being read.
         */
        private static void multiply(float[] a, float[] b, float[] out) {
            for (int r = 0; r < 4; r++) {
                int rr = r * 4;
                for (int c = 0; c < 4; c++) {
                    out[rr + c] =
                            a[rr] * b[c] +
                            a[rr + 1] * b[4 + c] +
                            a[rr + 2] * b[8 + c] +
                            a[rr + 3] * b[12 + c];
                }
            }
        }

        /**
         * Copies exactly 16 floats, one full matrix.
         */
        private static void copy(float[] from, float[] to) {
            System.arraycopy(from, 0, to, 0, 16);
        }
    }
}
