package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class l
		extends a_2
{
	private static final com.google.firebase.inject.Provider<Set<Object>> EMPTY_PROVIDER = Collections::emptySet;
	private final Map<Component<?>, Lazy<?>> components = new HashMap<>();
	private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
	private final Map<Class<?>, Lazy<Set<?>>> lazySetMap = new HashMap<>();
	private final EventBus eventBus;

	public l(Executor executor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents)
	{
		eventBus = new EventBus(executor);
		List list = new ArrayList<>();
		// The event bus registers itself as a component for its own interfaces, ahead of the
		// registrar components.
		list.add(Component.of(eventBus, EventBus.class, com.google.firebase.events.Subscriber.class, com.google.firebase.events.Publisher.class));
		for (ComponentRegistrar registrar : registrars) {
			list.addAll(registrar.getComponents());
		}
		Collections.addAll(list, additionalComponents);
		CycleDetector.detect(list);
		for (Component component : (List<Component>) list)
		{
			// The factory is called with a container restricted to this component's dependencies.
			com.google.firebase.inject.Provider<Object> provider = () -> component.getFactory().create(new RestrictedComponentContainer(component, this));
			components.put(component, new Lazy<>(provider));
		}
		processInstanceComponents();
		processSetComponents();
	}

	// Indexes each value component under every interface it provides
	private void processInstanceComponents()
	{
		for (Map.Entry entry : components.entrySet())
		{
			Component key = (Component)entry.getKey();
			if (!key.isValue()) {
				continue;
			}
			Lazy value = (Lazy)entry.getValue();
			for (Class type : (Set<Class>) key.getProvidedInterfaces()) {
				// A later component providing the same interface overwrites the earlier entry.
				lazyInstanceMap.put(type, value);
			}
		}
		// Runs after indexing so every required dependency is checked against the complete map.
		validateDependencies();
	}

	// Groups the remaining components by interface into set providers
	private void processSetComponents()
	{
		Map map = new HashMap<>();
		for (Map.Entry entry : components.entrySet())
		{
			Component key = (Component)entry.getKey();
			if (key.isValue()) {
				continue;
			}
			Lazy value = (Lazy)entry.getValue();
			for (Class type : (Set<Class>) key.getProvidedInterfaces())
			{
				if (!map.containsKey(type)) {
					map.put(type, new HashSet<>());
				}
				((Set)map.get(type)).add(value);
			}
		}
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
		{
			Set value = (Set)entry.getValue();
			com.google.firebase.inject.Provider<Set<?>> provider = () -> {
				Set set = new HashSet<>();
				for (Lazy lazy : (Set<Lazy>) value) {
					set.add(lazy.get());
				}
				return Collections.unmodifiableSet(set);
			};
			lazySetMap.put((Class)entry.getKey(), new Lazy<>(provider));
		}
	}

	private void validateDependencies()
	{
		for (Component<?> component : components.keySet())
		{
			for (Dependency dependency : component.getDependencies())
			{
				// Only required dependencies fail here, and set-valued components in lazySetMap
				// are not consulted.
				if (dependency.isRequired() && !lazyInstanceMap.containsKey(dependency.getInterface())) {
					throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
				}
			}
		}
	}

	public void initializeEagerComponents(boolean includeConditional)
	{
		for (Map.Entry entry : components.entrySet())
		{
			Component key = (Component)entry.getKey();
			Lazy value = (Lazy)entry.getValue();
			// Instantiates always-eager components, and those eager in the default app only when
			// includeConditional is true.
			if (!key.isAlwaysEager() && (!key.isEagerInDefaultApp() || !includeConditional)) {
				continue;
			}
			value.get();
		}
		eventBus.enablePublishingAndFlushPending();
	}

	@Override
	public <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> type)
	{
		com.google.android.gms.common.internal.Preconditions.checkNotNull(type, "Null interface requested.");
		return (com.google.firebase.inject.Provider<T>)lazyInstanceMap.get(type);
	}

	@Override
	public <T> com.google.firebase.inject.Provider<Set<T>> setOfProvider(Class<T> type)
	{
		Lazy provider = lazySetMap.get(type);
		if (provider != null) {
			return provider;
		}
		// Unregistered types share the empty set provider instead of getting null.
		return (com.google.firebase.inject.Provider<Set<T>>)(com.google.firebase.inject.Provider)EMPTY_PROVIDER;
	}
}
