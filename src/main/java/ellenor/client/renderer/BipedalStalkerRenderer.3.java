package ellenor.client.renderer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import ellenor.entity.BipedalStalkerEntity;

@Mod.EventBusSubscriber(modid = "stalker_remodeled", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BipedalStalkerRenderer extends EntityRenderer<BipedalStalkerEntity> {

    /**
     * Mesh skinned: vertici nel bind pose, trasformati frame-by-frame dalle matrici delle ossa.
     */
    private static final class StalkerSkinnedModel {
        private final ModelData data;

        private final float[] skinnedPositions;
        private final float[] skinnedNormals;
        private final float[] posedPositions;
        private final float[] posedNormals;

        private final float[][] skinMatrices;
        private final int[] singleJoint;
        private final float[] singleWeight;

        /**
         * Reads the bind-pose vertex v and writes it to skinnedPositions and skinnedNormals.
         * Positions and normals use stride 3, joints and weights use stride 4, so v indexes all
         * four arrays.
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

            // A non-negative singleJoint marks a vertex bound to one bone, which skips the
            // four-influence loop. Any negative value falls through to the blended path.
            int onlyJoint = singleJoint[v];
            if (onlyJoint >= 0) {
                float w = singleWeight[v];
                float[] m = skinMatrices[onlyJoint];

                // Skin matrices are row-major with translation in m[3], m[7] and m[11]. The weight
                // still scales the result, so a single weight of 0.5 halves the vertex's distance
                // from the origin.
                ox = w * (m[0] * x + m[1] * y + m[2] * z + m[3]);
                oy = w * (m[4] * x + m[5] * y + m[6] * z + m[7]);
                oz = w * (m[8] * x + m[9] * y + m[10] * z + m[11]);

                // Normals take only the upper 3x3, with no translation, and are renormalized below
                // rather than multiplied by an inverse transpose.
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

                for (int influence = 0; influence < 4; influence++) {
                    float w = data.weights[j + influence];
                    // Influences at or below 1e-6 are skipped. If all four are skipped, the vertex
                    // collapses to the origin with a zero normal.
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

            // A zero-length normal is left as zero instead of being divided, which avoids NaN.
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

        private void preparePosedVertices(Matrix4f poseMatrix, Matrix3f normalMatrix, int[] vertexIndices,
                float renderScale, float pivotX, float pivotY, float pivotZ) {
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

            // A null index list means every vertex, counted as positions.length / 3.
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

        private void preparePosedVertex(int vertexIndex, float renderScale, float pivotX, float pivotY, float pivotZ,
                float pm00, float pm01, float pm02, float pm10, float pm11, float pm12,
                float pm20, float pm21, float pm22, float pm30, float pm31, float pm32,
                float nm00, float nm01, float nm02, float nm10, float nm11, float nm12,
                float nm20, float nm21, float nm22) {
            int p = vertexIndex * 3;

            // Scales about the pivot before the pose matrix. With pivot 1, scale 2 and position
            // 1.5, the result is 1 + 0.5 * 2 = 2.
            float x = pivotX + (skinnedPositions[p] - pivotX) * renderScale;
            float y = pivotY + (skinnedPositions[p + 1] - pivotY) * renderScale;
            float z = pivotZ + (skinnedPositions[p + 2] - pivotZ) * renderScale;
            float nx = skinnedNormals[p];
            float ny = skinnedNormals[p + 1];
            float nz = skinnedNormals[p + 2];

            // JOML getters are mCR, meaning column C and row R, so this is the pose matrix times a
            // column vector. The layout differs from the row-major skin matrices.
            posedPositions[p] = pm00 * x + pm10 * y + pm20 * z + pm30;
            posedPositions[p + 1] = pm01 * x + pm11 * y + pm21 * z + pm31;
            posedPositions[p + 2] = pm02 * x + pm12 * y + pm22 * z + pm32;

            // Posed normals are not renormalized, so any scale in the normal matrix carries
            // through to the output.
            posedNormals[p] = nm00 * nx + nm10 * ny + nm20 * nz;
            posedNormals[p + 1] = nm01 * nx + nm11 * ny + nm21 * nz;
            posedNormals[p + 2] = nm02 * nx + nm12 * ny + nm22 * nz;
        }

        private void emitVertex(VertexConsumer consumer, int vertexIndex, int packedLight, int packedOverlay) {
            int p = vertexIndex * 3;
            int uv = vertexIndex * 2;

            // Vertex color is fixed at opaque white, and overlay is passed before light in this
            // argument order.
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

            // q and -q are the same rotation, so flipping b when the dot is negative keeps the
            // interpolation on the shorter arc.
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
            // Near-parallel quaternions make sinTheta0 close to zero, so a normalized lerp is used
            // instead.
            if (dot > 0.9995F) {
                x = lerp(ax, bx, t);
                y = lerp(ay, by, t);
                z = lerp(az, bz, t);
                w = lerp(aw, bw, t);
            } else {
                // Clamping keeps acos inside its domain against float rounding. At t = 0, s0 = 1
                // and s1 = 0, so the result is a.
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
            // An unnormalized quaternion would put shear or scale into the rotation block, so it
            // is normalized first.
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

            // Each column j is multiplied by s_j, which applies scale before rotation. Identity
            // rotation (0,0,0,1) with scale (2,3,4) gives diagonal 2, 3, 4.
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
         * Left-multiplies rows 0 and 2 by a Y rotation in the parent frame. Translation is
         * untouched, so the bone turns about its own origin. Angles under 1e-6 rad are a no-op.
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
         * Right-multiplies columns 0 and 2 by a Y rotation, which rotates about the bone's own
         * local Y axis. Translation is unchanged.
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
         * Left-multiplies rows 1 and 2 by an X rotation in the parent frame, keeping the
         * translation column and therefore the pivot.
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
         * out = a * b, all row-major. out must not be the same array as a or b, because entries
         * are written while row rr is still being read.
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

        private static void copy(float[] from, float[] to) {
            System.arraycopy(from, 0, to, 0, 16);
        }

        /**
         * Per-vertex arrays are positions and normals at 3 floats, uvs at 2, and joints and
         * weights at 4. Joint values index skinMatrices.
         */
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
