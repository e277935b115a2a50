// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;

	MutableComponent(String text) {
		this.text = text;
	}

	// Only the text reaches the players here; its formatting is not kept.
	public MutableComponent m_130944_(ChatFormatting... formats) {
		return this;
	}

	@Override
	public String getString() {
		return text;
	}
}
