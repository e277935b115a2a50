// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client;

public class KeyMapping {
	private boolean down;

	public KeyMapping(String name) {
	}

	public boolean m_90857_() {
		return down;
	}

	public void m_7249_(boolean down) {
		this.down = down;
	}
}
