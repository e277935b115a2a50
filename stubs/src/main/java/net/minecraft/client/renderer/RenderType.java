// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
	// The setup and clear actions would set GPU state; there is none here.
	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		// Format, mode, buffer size and both flags are dropped here, unlike Minecraft, which keeps
		// them on the type for buffer setup.
		super(name);
	}

	public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
	}

	// The texture this type draws with, or null; read by the recording buffer of a client frame.
	public ResourceLocation texture() {
		return null;
	}

	static final class CompositeRenderType extends RenderType {
		private final CompositeState state;

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
			}, () -> {
			});
			this.state = state;
		}

		@Override
		public ResourceLocation texture() {
			return state.textureState == null ? null : state.textureState.texture();
		}

		@Override
		public String toString() {
			return name + state;
		}
	}

	public static final class CompositeState {
		final EmptyTextureStateShard textureState;
		private final String shards;

		private CompositeState(EmptyTextureStateShard textureState, String shards) {
			this.textureState = textureState;
			this.shards = shards;
		}

		public static CompositeStateBuilder m_110628_() {
			return new CompositeStateBuilder();
		}

		@Override
		public String toString() {
			return shards;
		}

		public static final class CompositeStateBuilder {
			private EmptyTextureStateShard textureState;
			private ShaderStateShard shaderState;
			private TransparencyStateShard transparencyState;
			private CullStateShard cullState;
			private LightmapStateShard lightmapState;
			private OverlayStateShard overlayState;

			private CompositeStateBuilder() {
			}

			public CompositeStateBuilder m_173290_(EmptyTextureStateShard textureState) {
				this.textureState = textureState;
				return this;
			}

			public CompositeStateBuilder m_173292_(ShaderStateShard shaderState) {
				this.shaderState = shaderState;
				return this;
			}

			public CompositeStateBuilder m_110685_(TransparencyStateShard transparencyState) {
				this.transparencyState = transparencyState;
				return this;
			}

			public CompositeStateBuilder m_110661_(CullStateShard cullState) {
				this.cullState = cullState;
				return this;
			}

			public CompositeStateBuilder m_110671_(LightmapStateShard lightmapState) {
				this.lightmapState = lightmapState;
				return this;
			}

			public CompositeStateBuilder m_110677_(OverlayStateShard overlayState) {
				this.overlayState = overlayState;
				return this;
			}

			public CompositeState m_110691_(boolean outline) {
				// Shards never set stay null and print as null, unlike Minecraft, whose builder
				// starts each shard at a default such as no texture.
				return new CompositeState(textureState, "[" + textureState + ", " + shaderState + ", " + transparencyState + ", " + cullState + ", " + lightmapState + ", " + overlayState + ", outline=" + outline + "]");
			}
		}
	}
}
