// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
	private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

	/** Adds a top-level command; registering the same literal again merges its subcommands and command. */
	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
		LiteralArgumentBuilder<S> existing = roots.putIfAbsent(command.getLiteral(), command);
		if (existing == null || existing == command)
			return command;
		command.getChildren().forEach(existing::then);
		if (command.getCommand() != null)
			existing.executes(command.getCommand());
		return existing;
	}

	/** Walks the space separated words down the literal tree and runs the command of the node reached. */
	public int execute(String input, S source) throws CommandSyntaxException {
		String[] words = input.trim().split("\\s+");
		ArgumentBuilder<S, ?> node = roots.get(words[0]);
		for (int i = 1; node != null && i < words.length; i++)
			node = child(node.getChildren(), words[i]);
		if (node == null || node.getCommand() == null)
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return node.getCommand().run(new CommandContext<>(source));
	}

	private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String word) {
		for (ArgumentBuilder<S, ?> child : children) {
			if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word))
				return child;
		}
		return null;
	}
}
