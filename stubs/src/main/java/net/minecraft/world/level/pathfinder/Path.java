// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
	private final List<Node> nodes;
	private final boolean reached;

	public Path(List<Node> nodes, boolean reached) {
		this.nodes = List.copyOf(nodes);
		this.reached = reached;
	}

	public Node m_77375_(int index) {
		return nodes.get(index);
	}

	public int m_77398_() {
		return nodes.size();
	}

	public Node m_77395_() {
		return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
	}

	public boolean m_77403_() {
		return reached;
	}
}
