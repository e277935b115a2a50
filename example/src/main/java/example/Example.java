/*
 * Reads a script of one-word commands from a file or standard input, echoes each line and applies
 * it to one server level, one player and one client, which the constructor starts after loading
 * the mod. run dispatches on the first word. fill, setblock, door, player, keys and face change
 * state without printing. tick, summon, data, reload, lure, hit, unload and slash commands end
 * with report, which advances its seen counters and so prints only what appeared since the
 * previous report. Stalkers are addressed by kind through find, and a RuntimeException from any
 * line is printed while the script goes on.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import ellenor.entity.BipedalStalkerEntity;
import ellenor.entity.QuadrupedalStalkerEntity;
import ellenor.init.ElleNorModEntities;

/**
 * Plays the host: loads the mod through the stand-in, builds a small world from typed lines, runs
 * them as one player and prints what that player sees and hears. The lines, one command each
 * (blank lines and # comments are skipped):
 *
 * <pre>
 * fill X1 Y1 Z1 X2 Y2 Z2 BLOCK     setblock X Y Z BLOCK     door X Y Z FACING open|closed
 * player X Y Z [YAW PITCH]         face quadrupedal|bipedal DY (look at its position raised DY)
 * keys up,down,left,right,jump|none
 * tick N                           /COMMAND ...             (run as the player)
 * summon quadrupedal|bipedal X Y Z [KEY=VALUE ...]          data quadrupedal|bipedal KEY=VALUE ...  (@p: the player's UUID)
 * reload quadrupedal|bipedal       (save, remove, load back, as a chunk does)
 * lure X Y Z DX DY DZ IX1 IY1 IZ1 IX2 IY2 IZ2   (a quadrupedal door lure: door DX DY DZ, interior box)
 * hit quadrupedal player|fall|fire|generic AMOUNT           block X Y Z    frame [PARTIAL]    unload
 * </pre>
 */
public final class Example {
	/**
	 * Names accepted by fill and setblock, and the table describe scans in reverse; a block not
	 * listed here cannot be placed by name and is described as other.
	 */
	private static final Map<String, Block> BLOCKS = Map.ofEntries(Map.entry("air", Blocks.f_50016_), Map.entry("stone", Blocks.f_50069_),
			Map.entry("deepslate", Blocks.f_152550_), Map.entry("dirt", Blocks.f_50493_), Map.entry("bedrock", Blocks.f_50752_),
			Map.entry("obsidian", Blocks.f_50080_), Map.entry("grass", Blocks.GRASS_BLOCK), Map.entry("planks", Blocks.OAK_PLANKS),
			Map.entry("glass", Blocks.GLASS), Map.entry("glowstone", Blocks.GLOWSTONE), Map.entry("torch", Blocks.TORCH),
			Map.entry("water", Blocks.WATER), Map.entry("lava", Blocks.LAVA), Map.entry("ladder", Blocks.LADDER));

	private final MinecraftServer server;
	private final ServerLevel level;
	private final ServerPlayer player;
	private final Minecraft client;
	/**
	 * How many entries of the player's actionBar, chat, sounds and packets lists report has
	 * already printed; each list is read only from these indexes on, so earlier entries never
	 * print twice.
	 */
	private int actionBarSeen, chatSeen, soundsSeen, packetsSeen;
	/**
	 * The player's damageTaken total at the last report, so report prints only the difference
	 * since then.
	 */
	private float damageSeen;
	/**
	 * Client sound instances already printed; report drops those no longer playing, so an instance
	 * that stops and plays again prints again.
	 */
	private final Set<SoundInstance> clientSoundsSeen = new HashSet<>();

	private Example() {
		// Mods load before the server exists, so the registries printLoaded counts already hold
		// the mod's entity types and sounds.
		ModLoader.loadMods();
		this.server = new MinecraftServer(20261217L);
		this.level = server.m_129783_();
		this.player = server.addPlayer("Player", 0.5D, 64.0D, 0.5D);
		this.client = Minecraft.start(server, player);
	}

	public static void main(String[] args) throws IOException {
		Example example = new Example();
		example.printLoaded();
		// With a path argument the script comes from that file, otherwise from standard input
		// until it ends; the reader is closed either way.
		try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new BufferedReader(new InputStreamReader(System.in))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				// A RuntimeException from one line, such as a missing word, a bad number or no
				// such stalker, is printed and the next line still runs; an IOException while
				// reading ends main.
				try {
					example.run(line);
				} catch (RuntimeException e) {
					System.out.println("  error: " + e);
				}
			}
		}
	}

	private void printLoaded() {
		// Counts entity types and sounds whose registry key has the namespace stalker_remodeled,
		// the mod's id.
		long types = ForgeRegistries.ENTITY_TYPES.getValues().stream().filter(t -> "stalker_remodeled".equals(ForgeRegistries.ENTITY_TYPES.getKey(t).getNamespace())).count();
		long sounds = ForgeRegistries.SOUND_EVENTS.getValues().stream().filter(s -> "stalker_remodeled".equals(ForgeRegistries.SOUND_EVENTS.getKey(s).getNamespace())).count();
		System.out.println("mod loaded: " + types + " entity types, " + sounds + " sounds");
	}

	private void run(String line) {
		// @p is replaced before splitting, so it works in slash commands, summon data and data
		// lines alike, e.g. data bipedal BipedalGrabTarget=@p.
		line = line.replace("@p", player.m_20148_().toString());
		String[] w = line.split("\\s+");
		// A slash line goes whole, minus the slash, to the server as the player, and its effects
		// are then reported.
		if (line.startsWith("/")) {
			server.runCommand(player, line.substring(1));
			report();
			return;
		}
		switch (w[0]) {
			// fill takes corners from words 1-3 and 4-6 and the block name from word 7.
			case "fill" -> level.fill(pos(w, 1), pos(w, 4), block(w[7]).m_49966_());
			case "setblock" -> level.m_7731_(pos(w, 1), block(w[4]).m_49966_(), 3);
			// FACING is upper-cased for Direction.valueOf, so north gives NORTH; any last word
			// other than open places the door closed.
			case "door" -> DoorBlock.place(level, pos(w, 1), Direction.valueOf(w[4].toUpperCase(Locale.ROOT)), "open".equals(w[5]));
			// An omitted YAW or PITCH keeps the player's current m_146908_ or m_146909_ value.
			case "player" -> player.teleport(d(w[1]), d(w[2]), d(w[3]), w.length > 4 ? (float) d(w[4]) : player.m_146908_(), w.length > 5 ? (float) d(w[5]) : player.m_146909_());
			case "keys" -> setKeys(w[1]);
			case "face" -> {
				Entity entity = find(w[1]);
				double dx = entity.m_20185_() - player.m_20185_(), dz = entity.m_20189_() - player.m_20189_();
				// The target height is the entity's y raised by DY, measured from
				// player.m_20188_().
				double dy = entity.m_20186_() + d(w[2]) - player.m_20188_();
				// atan2 measures from +X; subtracting 90 makes a target straight along +Z give 0,
				// while one at dx -10, dz 0 gives 180 - 90 = 90.
				float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
				// Negated, so a target above gives a negative pitch: 10 up at 10 away horizontally
				// gives -45.
				float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
				player.teleport(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
			}
			case "tick" -> {
				// Each step ticks the server before the client; one report covers all N steps, and
				// an N of 0 or less ticks nothing but still reports.
				for (int i = Integer.parseInt(w[1]); i > 0; i--) {
					server.tickServer();
					client.clientTick();
				}
				report();
			}
			case "summon" -> {
				Entity entity = type(w[1]).m_20615_(level);
				entity.m_7678_(d(w[2]), d(w[3]), d(w[4]), 0.0F, 0.0F);
				// Optional KEY=VALUE words, from the first occurrence of word 5 to the end of the
				// line, are parsed, merged into the tag from m_20240_ and passed to m_20258_, all
				// before m_7967_ adds the entity.
				if (w.length > 5)
					entity.m_20258_(entity.m_20240_(new CompoundTag()).m_128391_(CompoundTag.parse(line.substring(line.indexOf(w[5])))));
				level.m_7967_(entity);
				report();
			}
			case "data" -> {
				Entity entity = find(w[1]);
				// The same merge as summon, applied to the first live stalker of that kind; here
				// the data starts at word 2.
				entity.m_20258_(entity.m_20240_(new CompoundTag()).m_128391_(CompoundTag.parse(line.substring(line.indexOf(w[2])))));
				report();
			}
			case "reload" -> {
				Entity entity = find(w[1]);
				// The tag is copied into a fresh entity of the same kind after m_146870_ on the
				// old one, so anything held only in memory and not in the tag starts over.
				CompoundTag saved = entity.m_20240_(new CompoundTag());
				entity.m_146870_();
				Entity loaded = type(w[1]).m_20615_(level);
				loaded.m_20258_(saved);
				level.m_7967_(loaded);
				System.out.println("  saved " + saved);
				report();
			}
			case "lure" -> {
				QuadrupedalStalkerEntity stalker = ElleNorModEntities.QUADRUPEDAL_STALKER.get().m_20615_(level);
				stalker.m_7678_(d(w[1]), d(w[2]), d(w[3]), 0.0F, 0.0F);
				level.m_7967_(stalker);
				// Every block of the inclusive box from words 7-9 to words 10-12 is packed with
				// m_121878_; 0 64 0 to 2 65 1 gives 3 x 2 x 2 = 12 entries, and a first corner
				// above the second on any axis gives none.
				Set<Long> interior = new HashSet<>();
				BlockPos a = pos(w, 7), b = pos(w, 10);
				for (int x = a.m_123341_(); x <= b.m_123341_(); x++)
					for (int y = a.m_123342_(); y <= b.m_123342_(); y++)
						for (int z = a.m_123343_(); z <= b.m_123343_(); z++)
							interior.add(new BlockPos(x, y, z).m_121878_());
				// The door position is words 4-6; the quadrupedal spawns at words 1-3.
				stalker.startDoorLure(player, pos(w, 4), null, interior);
				report();
			}
			case "hit" -> {
				float amount = Float.parseFloat(w[3]);
				// player attributes the damage to the player; fall and fire build a source with no
				// entities; any other word, including generic, uses m_269264_.
				DamageSource source = switch (w[2]) {
					case "player" -> level.m_269111_().m_269075_(player);
					case "fall" -> new DamageSource(DamageTypes.f_268671_, null, null);
					case "fire" -> new DamageSource(DamageTypes.f_268631_, null, null);
					default -> level.m_269111_().m_269264_();
				};
				// Only stalkers can be targeted, since find looks up stalker kinds.
				Entity entity = find(w[1]);
				System.out.println("  hurt " + w[2] + " " + amount + " -> " + entity.m_6469_(source, amount));
				report();
			}
			// substring(6) skips the word block and its space, echoing the coordinates as typed.
			case "block" -> System.out.println("  block " + line.substring(6) + ": " + describe(level.m_8055_(pos(w, 1))));
			// PARTIAL defaults to 0.
			case "frame" -> printFrame(w.length > 1 ? Float.parseFloat(w[1]) : 0.0F);
			case "unload" -> {
				client.unloadLevel();
				report();
			}
			default -> System.out.println("  unknown line");
		}
	}

	private void setKeys(String keys) {
		// names and mappings are parallel: each of the five keys is pressed if its name is in the
		// comma list and released otherwise, so none, or any unknown word, releases all five.
		List<String> held = List.of(keys.split(","));
		KeyMapping[] mappings = { client.f_91066_.f_92085_, client.f_91066_.f_92087_, client.f_91066_.f_92086_, client.f_91066_.f_92088_, client.f_91066_.f_92089_ };
		String[] names = { "up", "down", "left", "right", "jump" };
		for (int i = 0; i < names.length; i++)
			mappings[i].m_7249_(held.contains(names[i]));
	}

	private void report() {
		// Runs of equal consecutive action-bar texts are folded: A, A, B prints A x2 and then B.
		while (actionBarSeen < player.actionBar.size()) {
			String text = player.actionBar.get(actionBarSeen);
			int repeats = 0;
			for (; actionBarSeen < player.actionBar.size() && player.actionBar.get(actionBarSeen).equals(text); actionBarSeen++)
				repeats++;
			System.out.println("  action bar: \"" + text + "\"" + (repeats > 1 ? " x" + repeats : ""));
		}
		for (; chatSeen < player.chat.size(); chatSeen++)
			System.out.println("  chat: " + player.chat.get(chatSeen));
		for (; soundsSeen < player.sounds.size(); soundsSeen++)
			System.out.println("  hears: " + player.sounds.get(soundsSeen));
		for (; packetsSeen < player.packets.size(); packetsSeen++)
			System.out.println("  packet: " + player.packets.get(packetsSeen));
		if (player.damageTaken != damageSeen) {
			System.out.println("  damage taken: " + (player.damageTaken - damageSeen) + ", health " + player.m_21223_());
			damageSeen = player.damageTaken;
		}
		// Each playing instance prints the first time it is seen, but lavendertown prints on every
		// report so that pitch changes show.
		for (SoundInstance sound : client.m_91106_().playing()) {
			String line = "  client plays " + sound.getLocation() + (sound instanceof AbstractSoundInstance a ? " pitch " + String.format(Locale.ROOT, "%.3f", a.getPitch()) : "");
			if (clientSoundsSeen.add(sound) || sound.getLocation().getPath().equals("lavendertown"))
				System.out.println(line);
		}
		// Forgetting instances that have stopped keeps the set limited to what is playing now.
		clientSoundsSeen.retainAll(client.m_91106_().playing());
		for (String warning : client.m_91106_().warnings())
			System.out.println("  client warning: " + warning);
		// Warnings are cleared after printing so later reports do not show them again.
		client.m_91106_().warnings().clear();
		for (Entity entity : level.getAllEntities()) {
			if (entity instanceof QuadrupedalStalkerEntity q)
				System.out.printf(Locale.ROOT, "  quadrupedal #%d %s phase %d at %.1f %.1f %.1f%n", q.m_19879_(), q.isEncounterActive() ? "active" : "idle", q.getEncounterPhase(), q.m_20185_(), q.m_20186_(), q.m_20189_());
			else if (entity instanceof BipedalStalkerEntity b) {
				// The bipedal's event and phase have no public getters, so they are read from its
				// tag.
				CompoundTag tag = b.m_20240_(new CompoundTag());
				System.out.printf(Locale.ROOT, "  bipedal #%d event %d phase %d grab %d at %.1f %.1f %.1f%n", b.m_19879_(), tag.m_128451_("BipedalEvent"), tag.m_128451_("BipedalPhase"), b.getDoorChaseGrabTargetId(), b.m_20185_(), b.m_20186_(), b.m_20189_());
			}
		}
	}

	private void printFrame(float partialTick) {
		Minecraft.RenderResult frame = client.renderFrame(partialTick);
		System.out.printf(Locale.ROOT, "  camera yaw %.3f pitch %.3f roll %.3f%n", frame.yaw(), frame.pitch(), frame.roll());
		for (Minecraft.EntityDraw draw : frame.entities()) {
			// Quadrupedals show the getAnimationName their renderer draws, bipedals show
			// getRenderAnimationName, and other entities show -.
			String clip = draw.entity() instanceof QuadrupedalStalkerEntity q ? q.getAnimationName() : draw.entity() instanceof BipedalStalkerEntity b ? b.getRenderAnimationName() : "-";
			System.out.printf(Locale.ROOT, "  drew #%d clip %s: %d vertices, bounds %s, shadow %.1f, light %s, textures %s%n", draw.entity().m_19879_(), clip, draw.vertices(), draw.bounds(),
					draw.shadowRadius(), draw.lights(), draw.textures());
		}
	}

	private static String describe(BlockState state) {
		// Doors are matched first, by block class, and report their f_61446_ property as open or
		// closed.
		if (state.m_60734_() instanceof DoorBlock)
			return "door " + (state.m_61143_(BlockStateProperties.f_61446_) ? "open" : "closed");
		// Otherwise the first entry whose block matches the state names it; no match gives other.
		for (Map.Entry<String, Block> entry : BLOCKS.entrySet())
			if (state.m_60713_(entry.getValue()))
				return entry.getKey();
		return "other";
	}

	private Entity find(String kind) {
		// Returns the first entity of the kind's type that passes m_6084_; with none found it
		// throws, and main prints that as the line's error.
		for (Entity entity : level.getAllEntities())
			if (entity.getType() == type(kind) && entity.m_6084_())
				return entity;
		throw new IllegalArgumentException("no " + kind + " stalker");
	}

	private static net.minecraft.world.entity.EntityType<?> type(String kind) {
		// Only the first letter counts: any kind starting with q is quadrupedal, and every other
		// word is bipedal.
		return kind.startsWith("q") ? ElleNorModEntities.QUADRUPEDAL_STALKER.get() : ElleNorModEntities.BIPEDAL_STALKER.get();
	}

	private static Block block(String name) {
		Block block = BLOCKS.get(name);
		if (block == null)
			throw new IllegalArgumentException("unknown block " + name);
		return block;
	}

	private static BlockPos pos(String[] w, int from) {
		// Three consecutive words from index from are parsed as doubles, so 1.7 is accepted and
		// handed to m_274561_.
		return BlockPos.m_274561_(d(w[from]), d(w[from + 1]), d(w[from + 2]));
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}
}
