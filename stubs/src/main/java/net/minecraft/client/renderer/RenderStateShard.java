// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

// Nothing draws on a GPU here, so a shard is only its name (and a texture for texture shards).
public abstract class RenderStateShard {
	protected static final ShaderStateShard f_173114_ = new ShaderStateShard("rendertype_entity_cutout_no_cull");
	protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
	protected static final CullStateShard f_110110_ = new CullStateShard(false);
	protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
	protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);

	protected final String name;

	RenderStateShard(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static class EmptyTextureStateShard extends RenderStateShard {
		EmptyTextureStateShard(String name) {
			super(name);
		}

		public ResourceLocation texture() {
			return null;
		}
	}

	public static class TextureStateShard extends EmptyTextureStateShard {
		private final ResourceLocation texture;

		/**
		 * blur and mipmap are ignored here, while the game's texture shard keeps both and sets the
		 * texture's filtering from them when the shard is set up.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super("texture[" + texture + "]");
			this.texture = texture;
		}

		@Override
		public ResourceLocation texture() {
			return texture;
		}
	}

	public static class ShaderStateShard extends RenderStateShard {
		ShaderStateShard(String name) {
			super(name);
		}
	}

	public static class TransparencyStateShard extends RenderStateShard {
		TransparencyStateShard(String name) {
			super(name);
		}
	}

	public static class CullStateShard extends RenderStateShard {
		CullStateShard(boolean cull) {
			super(cull ? "cull" : "no_cull");
		}
	}

	public static class LightmapStateShard extends RenderStateShard {
		LightmapStateShard(boolean lightmap) {
			super(lightmap ? "lightmap" : "no_lightmap");
		}
	}

	public static class OverlayStateShard extends RenderStateShard {
		OverlayStateShard(boolean overlay) {
			super(overlay ? "overlay" : "no_overlay");
		}
	}
}
