// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final List<ChatFormatting> formatting = new ArrayList<>();

	MutableComponent(String text) {
		this.text = text;
	}

	public MutableComponent m_130944_(ChatFormatting... formats) {
		formatting.addAll(Arrays.asList(formats));
		return this;
	}

	@Override
	public String getString() {
		return text;
	}
}
