// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mods found on the classpath, as the game does at start. Client and server share
 * this process, so client-only subscribers are registered too.
 */
public final class ModLoader {
	private static boolean loaded;

	private ModLoader() {
	}

	public static void loadMods() {
		// Mods load once per process, as in the game.
		if (loaded)
			return;
		loaded = true;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		List<Class<?>> mods = new ArrayList<>();
		List<Class<?>> subscribers = new ArrayList<>();
		try {
			for (String name : classNames(loader)) {
				// Not initialised: only the annotations are read here.
				Class<?> type = Class.forName(name, false, loader);
				if (type.isAnnotationPresent(Mod.class))
					mods.add(type);
				if (type.isAnnotationPresent(Mod.EventBusSubscriber.class))
					subscribers.add(type);
			}
			// One mod event bus is shared by every mod here, unlike Forge, where each mod has its
			// own.
			IEventBus modBus = new EventBus();
			FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
			for (Class<?> mod : mods)
				mod.getDeclaredConstructor().newInstance();
			for (Class<?> subscriber : subscribers) {
				// Only bus() is read: the annotation's modid is ignored here, unlike Forge, which
				// registers each subscriber for its own mod.
				Mod.EventBusSubscriber.Bus bus = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus();
				(bus == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
			}

			// RegisterEvent is posted only for these four registries, unlike Forge, which posts it
			// for every registry.
			List<ForgeRegistry<?>> registries = List.of((ForgeRegistry<?>) ForgeRegistries.SOUND_EVENTS, (ForgeRegistry<?>) ForgeRegistries.ENTITY_TYPES,
						(ForgeRegistry<?>) ForgeRegistries.ITEMS, new ForgeRegistry<CreativeModeTab>(Registries.f_279569_));
			for (ForgeRegistry<?> registry : registries)
				modBus.post(new RegisterEvent(registry));

			FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
			modBus.post(setup);
			setup.runEnqueuedWork();

			Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
			modBus.post(new EntityAttributeCreationEvent(attributes));
			attributes.forEach(DefaultAttributes::put);

			modBus.post(new EntityRenderersEvent.RegisterRenderers());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Called by the server once its command tree exists.
	 */
	public static void registerCommands(Commands commands) {
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
	}

	/**
	 * Classes in the classpath's directories and jars, and in the context class loader's URLs
	 * (a launcher such as mvn exec:java leaves java.class.path to itself), outside the host's
	 * and the libraries' packages.
	 */
	private static Set<String> classNames(ClassLoader loader) {
		Set<Path> roots = new LinkedHashSet<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			roots.add(Path.of(entry));
		try {
			if (loader instanceof URLClassLoader urlLoader) {
				for (URL url : urlLoader.getURLs())
					roots.add(Path.of(url.toURI()));
			}
			Set<String> names = new TreeSet<>();
			for (Path root : roots) {
				if (Files.isDirectory(root)) {
					try (Stream<Path> files = Files.walk(root)) {
						files.forEach(file -> addClass(names, root.relativize(file).toString().replace(File.separatorChar, '/')));
					}
				} else if (Files.isRegularFile(root)) {
					try (JarFile jar = new JarFile(root.toFile())) {
						for (JarEntry entry : jar.stream().toList())
							addClass(names, entry.getName());
					}
				}
			}
			return names;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void addClass(Set<String> names, String path) {
		if (!path.endsWith(".class") || path.equals("module-info.class"))
			return;
		// Classes under these prefixes are never loaded, so a mod in a net, com or org package is
		// not found, unlike Forge, which finds mods whatever their package.
		for (String skipped : new String[] { "net/", "com/", "org/", "META-INF/" }) {
			if (path.startsWith(skipped))
				return;
		}
		names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
	}
}
