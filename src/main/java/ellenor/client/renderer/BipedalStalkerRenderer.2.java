package ellenor.client.renderer;

import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import ellenor.entity.BipedalStalkerEntity;

@Mod.EventBusSubscriber(modid = "stalker_remodeled", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BipedalStalkerRenderer extends EntityRenderer<BipedalStalkerEntity> {

    /**
     * Holds one parsed model plus scratch buffers that every render call reuses and overwrites.
     * Results from one call are only valid until the next.
     */
    private static final class StalkerSkinnedModel {
        private static final Gson GSON = new Gson();
        private static StalkerSkinnedModel INSTANCE;

        private final ModelData data;
        private final float[] skinnedPositions;
        private final float[] skinnedNormals;
        private final float[] posedPositions;
        private final float[] posedNormals;
        private final float[][] globalMatrices;
        private final float[][] skinMatrices;
        private final float[][] localMatrices;
        private final int[] singleJoint;
        private final float[] singleWeight;
        private final boolean[] headSubmeshes;
        private final ResourceLocation[] submeshTextures;
        private final ResourceLocation firstTexture;
        private final int[][] submeshUniqueVertices;
        private final int[] headVertexIndices;
        private final int neck01BoneIndex;
        private final int neck02BoneIndex;
        /**
         * One quaternion buffer is shared by all bones. It is filled and consumed within each
         * bone's iteration.
         */
        private final float[] quaternionScratch = new float[4];

        private StalkerSkinnedModel(ModelData data) {
            this.data = data;
            // Vertex count is derived from positions. validate() has already ensured the other
            // arrays match it.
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
            // -1 marks vertices with no weight, or with several weights above 1e-6. Only vertices
            // with exactly one active influence get a joint and weight here.
            Arrays.fill(this.singleJoint, -1);
            for (int v = 0; v < vertexCount; v++) {
                int j = v * 4;
                int active = 0;
                int onlyJoint = -1;
                float onlyWeight = 0.0F;
                for (int influence = 0; influence < 4; influence++) {
                    float weight = data.weights[j + influence];
                    if (!(weight <= 0.000001F)) {
                        active++;
                        onlyJoint = data.joints[j + influence];
                        onlyWeight = weight;
                    }
                }
                if (active == 1) {
                    this.singleJoint[v] = onlyJoint;
                    this.singleWeight[v] = onlyWeight;
                }
            }

            this.headSubmeshes = new boolean[data.submeshes.length];
            this.submeshTextures = new ResourceLocation[data.submeshes.length];
            // With no submeshes, the default material texture is returned so callers always get a
            // location.
            this.firstTexture = data.submeshes.length == 0
                    ? new ResourceLocation("stalker_remodeled", "textures/entities/bipedal_stalker_material_0.png")
                    : new ResourceLocation(data.submeshes[0].texture);

            this.submeshUniqueVertices = new int[data.submeshes.length][];
            boolean[] headVertexMask = new boolean[vertexCount];
            int headVertexCount = 0;
            for (int meshIndex = 0; meshIndex < data.submeshes.length; meshIndex++) {
                SubmeshData submesh = data.submeshes[meshIndex];
                // Head submeshes are recognised by either material name. They get no stored
                // texture and are drawn with embeddedHeadTexture() instead.
                boolean isHead = "MAT_stalker_head".equals(submesh.material)
                        || "stalker_head".equals(submesh.material);
                headSubmeshes[meshIndex] = isHead;
                if (!isHead) {
                    submeshTextures[meshIndex] = new ResourceLocation(submesh.texture);
                }

                // The per-mesh mask counts each vertex once even when the index list repeats it.
                // Filling meshVertices by scanning the mask leaves the list in ascending order.
                // The head mask is shared across submeshes, so vertices used by two head submeshes
                // also count once.
                boolean[] meshMask = new boolean[vertexCount];
                int meshVertexCount = 0;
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

            // A missing neck bone leaves its index at -1. No bone index matches -1, so that share
            // of the head rotation is simply not applied.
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
         * Loads lazily on first use and keeps the result. After clearCache() the next call
         * rebuilds it.
         */
        public static StalkerSkinnedModel get() {
            if (INSTANCE == null) {
                INSTANCE = load();
            }
            return INSTANCE;
        }

        public static void clearCache() {
            INSTANCE = null;
        }

        private static StalkerSkinnedModel load() {
            try {
                StringBuilder encoded = new StringBuilder(1_500_000);
                for (String chunk : EMBEDDED_MODEL_GZIP_BASE64) {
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

        private static void validate(ModelData d) {
            if (d == null || !"stalker_skinned_model_v1".equals(d.format)) {
                throw new IllegalArgumentException("Unsupported/missing Stalker model format");
            }
            if (d.positions == null || d.normals == null || d.uvs == null
                    || d.joints == null || d.weights == null || d.indices == null) {
                throw new IllegalArgumentException("Stalker model is missing vertex data");
            }
            // Integer division drops a remainder, so the positions check catches lengths that are
            // not multiples of 3. A length of 10 gives 3 vertices, and 9 != 10 is rejected.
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
         * Duration is frame count divided by fps, with fps below 1 treated as 1. For example, 60
         * frames at 30 fps is 2 seconds. An unknown name or an empty clip gives 0.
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

            // The clip is chosen in this order: the requested name, then "standing", then
            // whichever entry the map iterates first. Nothing is drawn when no clip has frames.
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

            AnimationData blendFrom = blendFromAnimationName == null ? null : data.animations.get(blendFromAnimationName);
            skin(animation, animationSeconds, headPitchDegrees, headYawDegrees, blendFrom, animationBlend, localNeckYaw, headOnly);

            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f poseMatrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            // The full body is posed once at scale 1. In head-only mode each head submesh is posed
            // separately below with its own pivot.
            if (!headOnly) {
                preparePosedVertices(poseMatrix, normalMatrix, null, 1.0F, 0.0F, 0.0F, 0.0F);
            }

            for (int meshIndex = 0; meshIndex < data.submeshes.length; meshIndex++) {
                SubmeshData submesh = data.submeshes[meshIndex];
                boolean isHead = headSubmeshes[meshIndex];
                if (headOnly && !isHead) {
                    continue;
                }
                ResourceLocation texture = isHead ? embeddedHeadTexture() : submeshTextures[meshIndex];
                // The pivot comes from skinned, not posed, positions. Scale 1.3 is therefore
                // applied in model space before the pose matrix.
                if (headOnly) {
                    // Scale the head around the centre of its own bounding box.
                    float minX = Float.POSITIVE_INFINITY;
                    float minY = Float.POSITIVE_INFINITY;
                    float minZ = Float.POSITIVE_INFINITY;
                    float maxX = Float.NEGATIVE_INFINITY;
                    float maxY = Float.NEGATIVE_INFINITY;
                    float maxZ = Float.NEGATIVE_INFINITY;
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
                    preparePosedVertices(poseMatrix, normalMatrix, meshVertices, 1.3F, pivotX, pivotY, pivotZ);
                }
                VertexConsumer consumer = bufferSource.m_6299_(StalkerRenderTypes.skinnedTriangles(texture));
                // 15728880 is full brightness
                int renderLight = isHead && (headOnly || headGlow) ? 15728880 : packedLight;

                int endIndex = submesh.firstIndex + submesh.indexCount;
                // Vertices are emitted straight from the index list as a triangle list. A shared
                // vertex is written once per reference.
                for (int i = submesh.firstIndex; i < endIndex; i++) {
                    int vertexIndex = data.indices[i];
                    emitVertex(consumer, vertexIndex, renderLight, packedOverlay);
                }
            }
        }

        private void skin(AnimationData a, float seconds, float headPitchDegrees, float headYawDegrees, AnimationData blendFrom, float animationBlend, boolean localNeckYaw, boolean headOnly) {
            int frameCount = a.translations.length;
            // Frame position is seconds times fps, with negative time and fps below 1 raised to 0
            // and 1. For example, 1.5 s at 30 fps gives 45.0, which lands between f0 = 45 and f1 =
            // 46 with alpha 0.
            float framePosition = Math.max(0.0F, seconds) * Math.max(1.0F, a.fps);
            int f0;
            int f1;
            float alpha;
            if (frameCount <= 1) {
                f0 = f1 = 0;
                alpha = 0.0F;
            } else if (a.loop) {
                // Looping clips wrap the position. With 40 frames, 45.0 becomes 5.0, and the last
                // frame interpolates back towards frame 0.
                framePosition %= frameCount;
                if (framePosition < 0.0F) framePosition += frameCount;
                f0 = (int) Math.floor(framePosition);
                f1 = (f0 + 1) % frameCount;
                alpha = framePosition - f0;
            } else {
                // Non-looping clips hold on their last frame. With 40 frames, any position past
                // 39.0 stays at 39.0, and f1 is clamped so it never indexes past the end.
                framePosition = Math.min(framePosition, frameCount - 1.0F);
                f0 = (int) Math.floor(framePosition);
                f1 = Math.min(f0 + 1, frameCount - 1);
                alpha = framePosition - f0;
            }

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
                slerpInto(r0, r1, alpha, quaternionScratch);

                // The blend pose is always the last frame of the source clip. A blend of 0 shows
                // only that frame and 1 shows only the current clip. Values of 1 or more skip
                // blending entirely.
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
                    slerpInto(sourceR, quaternionScratch, blend, quaternionScratch);
                }
                composeTRS(localMatrices[bone], tx, ty, tz, quaternionScratch[0], quaternionScratch[1], quaternionScratch[2], quaternionScratch[3], sx, sy, sz);

                // Parents must appear earlier in the bone order than their children.
                // globalMatrices[parent] is read within this same pass, so a later parent would
                // give last call's matrix.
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

                // Head yaw and pitch are split 35% onto neck_01 and 65% onto neck_02, which adds
                // up to the full angle. A 40 degree yaw gives 14 and 26 degrees. Yaw is negated.
                // The rotation goes into the global matrix before any child is composed, so
                // descendants inherit it.
                if (bone == neck01BoneIndex) {
                    float yawRadians = (float) Math.toRadians(-headYawDegrees * 0.35F);
                    if (localNeckYaw) {
                        rotateLocalAroundOwnPivotY(globalMatrices[bone], yawRadians);
                    } else {
                        rotateGlobalAroundOwnPivotY(globalMatrices[bone], yawRadians);
                    }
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

                // The skin matrix is the posed global matrix times the inverse bind matrix. It
                // moves bind-pose vertices into the current pose.
                multiply(globalMatrices[bone], data.inverseBindMatrices[bone], skinMatrices[bone]);
            }

            // In head-only mode only head vertices are re-skinned. All other entries of
            // skinnedPositions keep whatever the previous call wrote.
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

        private static final class ModelData {
            String format;
            String source;
            String[] bones;
            int[] parents;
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

        private static final class SubmeshData {
            int firstIndex;
            int indexCount;
            String texture;
            boolean doubleSided;
            String material;
        }

        private static final class AnimationData {
            float fps;
            boolean loop;
            float[][][] translations;
            float[][][] rotations;
            float[][][] scales;
        }

    }
}
