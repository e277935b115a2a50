/*
 * Checks which pose the skinned model draws for a clip, a time in seconds and a blend from another
 * clip. model() builds a one-bone model as gzipped, Base64-encoded JSON and loads it through the
 * private static load. height() renders that model with an identity pose and returns the first
 * vertex's y.
 */
package ellenor.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import net.minecraft.client.renderer.MultiBufferSource;
import org.junit.jupiter.api.Test;

/**
 * The frame the skinned model poses for a clip and a time, on a one-bone model whose clips move
 * the bone up: the drawn height is the pose.
 */
class StalkerSkinnedModelTest {
	/**
	 * At 1 frame per second, frame i sits at i seconds; each height becomes a frame that moves the
	 * single bone by (0, height, 0), with identity rotation and unit scale.
	 */
	private static String clip(boolean loop, float... heights) {
		StringBuilder t = new StringBuilder(), r = new StringBuilder(), s = new StringBuilder();
		for (float height : heights) {
			t.append(t.length() == 0 ? "" : ",").append("[[0,").append(height).append(",0]]");
			r.append(r.length() == 0 ? "" : ",").append("[[0,0,0,1]]");
			s.append(s.length() == 0 ? "" : ",").append("[[1,1,1]]");
		}
		return "{\"fps\":1,\"loop\":" + loop + ",\"translations\":[" + t + "],\"rotations\":[" + r + "],\"scales\":[" + s + "]}";
	}

	private static BipedalStalkerRenderer.StalkerSkinnedModel model() throws Exception {
		String identity = "[1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1]";
		// All three vertices lie at y 0 and are weighted 1 to bone 0, which has an identity
		// inverse bind, so the first vertex's y is the bone's height: standing holds 3, loop and
		// hold run 0 to 1, and rise runs 0 to 10.
		String json = "{\"format\":\"stalker_skinned_model_v1\",\"bones\":[\"root\"],\"parents\":[-1],\"rootParentMatrices\":[null],"
				+ "\"inverseBindMatrices\":[" + identity + "],\"positions\":[0,0,0,1,0,0,0,0,1],\"normals\":[0,1,0,0,1,0,0,1,0],"
				+ "\"uvs\":[0,0,1,0,0,1],\"joints\":[0,0,0,0,0,0,0,0,0,0,0,0],\"weights\":[1,0,0,0,1,0,0,0,1,0,0,0],\"indices\":[0,1,2],"
				+ "\"submeshes\":[{\"firstIndex\":0,\"indexCount\":3,\"texture\":\"stalker_remodeled:textures/entities/quadrupedal_stalker.png\",\"material\":\"body\"}],"
				+ "\"animations\":{\"standing\":" + clip(true, 3.0F) + ",\"loop\":" + clip(true, 0.0F, 1.0F) + ",\"hold\":" + clip(false, 0.0F, 1.0F)
				+ ",\"rise\":" + clip(false, 0.0F, 10.0F) + "}}";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the gzip stream first writes its trailer, so toByteArray gets a complete stream.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(json.getBytes(StandardCharsets.UTF_8));
		}
		Method load = BipedalStalkerRenderer.StalkerSkinnedModel.class.getDeclaredMethod("load", String[].class);
		load.setAccessible(true);
		// Cast to Object, the array is passed as load's one argument instead of being spread as
		// invoke's varargs.
		return (BipedalStalkerRenderer.StalkerSkinnedModel) load.invoke(null, (Object) new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) });
	}

	/** The height the first vertex is drawn at. */
	private static float height(BipedalStalkerRenderer.StalkerSkinnedModel model, String clip, float seconds, String blendFrom, float blend) {
		List<Float> ys = new ArrayList<>();
		MultiBufferSource buffers = type -> (x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz) -> ys.add(y);
		model.render(new PoseStack(), buffers, 0, 0, false, clip, seconds, 0.0F, 0.0F, false, blendFrom, blend, false);
		return ys.get(0);
	}

	@Test
	void loopingClipsWrapAndHeldClipsStopOnTheirLastFrame() throws Exception {
		BipedalStalkerRenderer.StalkerSkinnedModel model = model();
		assertEquals(0.5F, height(model, "loop", 0.5F, null, 1.0F), 1e-5F);
		// Past the last frame a loop interpolates back to frame 0, then starts over.
		assertEquals(0.5F, height(model, "loop", 1.5F, null, 1.0F), 1e-5F);
		// The loop lasts two seconds and returns to frame 0 at 2.
		assertEquals(0.0F, height(model, "loop", 2.0F, null, 1.0F), 1e-5F);
		// hold does not wrap: at 5 seconds it still shows frame 1, and at -1 it shows frame 0.
		assertEquals(1.0F, height(model, "hold", 5.0F, null, 1.0F), 1e-5F);
		assertEquals(0.0F, height(model, "hold", -1.0F, null, 1.0F), 1e-5F);
		// An unknown clip falls back to standing.
		assertEquals(3.0F, height(model, "nothing", 0.0F, null, 1.0F), 1e-5F);
	}

	@Test
	void blendStartsFromTheLastFrameOfTheSourceClip() throws Exception {
		BipedalStalkerRenderer.StalkerSkinnedModel model = model();
		// A blend of 0.25 gives 10 + (0 - 10) * 0.25 = 7.5, so blend weighs the played clip
		// against the last frame of rise.
		assertEquals(7.5F, height(model, "loop", 0.0F, "rise", 0.25F), 1e-5F);
		// A negative blend is held at 0.
		assertEquals(10.0F, height(model, "loop", 0.0F, "rise", -2.0F), 1e-5F);
		assertEquals(0.5F, height(model, "loop", 0.5F, "rise", 1.0F), 1e-5F);
	}
}
