// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
	private final List<Listener> listeners = new ArrayList<>();

	@Override
	public void register(Object target) {
		boolean statics = target instanceof Class;
		Class<?> type = statics ? (Class<?>) target : target.getClass();
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == statics) {
				method.setAccessible(true);
				listeners.add(new MethodListener(statics ? null : target, method));
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(Consumer<T> consumer) {
		listeners.add(new ConsumerListener((Consumer<Event>) consumer));
	}

	@Override
	public boolean post(Event event) {
		// A copy, so handlers may register more listeners while the event runs.
		for (Listener listener : List.copyOf(listeners))
			listener.handle(event);
		return false;
	}

	private interface Listener {
		void handle(Event event);
	}

	private record MethodListener(Object target, Method method) implements Listener {
		@Override
		public void handle(Event event) {
			if (!method.getParameterTypes()[0].isInstance(event))
				return;
			try {
				method.invoke(target, event);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException cause)
					throw cause;
				if (e.getCause() instanceof Error cause)
					throw cause;
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The event type of a lambda listener is erased, so it is learnt from the cast the lambda
	 * makes before its body runs: an event class that fails that cast is not offered again.
	 */
	private record ConsumerListener(Consumer<Event> consumer, Set<Class<?>> rejected) implements Listener {
		ConsumerListener(Consumer<Event> consumer) {
			this(consumer, new HashSet<>());
		}

		@Override
		public void handle(Event event) {
			if (rejected.contains(event.getClass()))
				return;
			try {
				consumer.accept(event);
			} catch (ClassCastException e) {
				if (!failedInLambdaCast(e))
					throw e;
				rejected.add(event.getClass());
			}
		}

		// The lambda's own frame is hidden from stack traces, so its cast shows as thrown here.
		private boolean failedInLambdaCast(ClassCastException e) {
			StackTraceElement[] trace = e.getStackTrace();
			if (trace.length == 0)
				return true;
			String thrower = trace[0].getClassName();
			return thrower.equals(ConsumerListener.class.getName()) || thrower.equals(consumer.getClass().getName());
		}
	}
}
