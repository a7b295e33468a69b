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
	private static final com.google.firebase.inject.Provider<Set<Object>> e = k.a();
	private final Map<d<?>, Lazy<?>> a = new HashMap<>();
	private final Map<Class<?>, Lazy<?>> b = new HashMap<>();
	private final Map<Class<?>, Lazy<Set<?>>> c = new HashMap<>();
	private final EventBus d_3;

	public l(Executor executor, Iterable<h> registrars, d<?>... additionalComponents)
	{
		d_3 = new EventBus(executor);
		List list = new ArrayList<>();
		// The runtime r registers itself as a component for its own interfaces, ahead of the
		// registrar components.
		list.add(d.a(d_3, EventBus.class, com.google.firebase.events.Subscriber.class, com.google.firebase.events.Publisher.class));
		for (h registrar : registrars) {
			list.addAll(registrar.getComponents());
		}
		Collections.addAll(list, additionalComponents);
		m.a(list);
		for (d component : (List<d>) list)
		{
			// The factory is called with a u bound to this component and this container.
			com.google.firebase.inject.Provider<Object> provider = () -> component.b().create(new u(component, this));
			a.put(component, new Lazy<>(provider));
		}
		a();
		b();
	}

	// Indexes each value component under every interface it provides
	private void a()
	{
		for (Map.Entry entry : a.entrySet())
		{
			d key = (d)entry.getKey();
			if (!key.g()) {
				continue;
			}
			Lazy value = (Lazy)entry.getValue();
			for (Class type : (Set<Class>) key.c()) {
				// A later component providing the same interface overwrites the earlier entry.
				b.put(type, value);
			}
		}
		// Runs after indexing so every required dependency is checked against the complete map b.
		c();
	}

	// Groups the remaining components by interface into set providers
	private void b()
	{
		Map map = new HashMap<>();
		for (Map.Entry entry : a.entrySet())
		{
			d key = (d)entry.getKey();
			if (key.g()) {
				continue;
			}
			Lazy value = (Lazy)entry.getValue();
			for (Class type : (Set<Class>) key.c())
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
			c.put((Class)entry.getKey(), new Lazy<>(provider));
		}
	}

	private void c()
	{
		for (d<?> component : a.keySet())
		{
			for (n dependency : component.a())
			{
				// Only dependencies with c() set fail here, and set-valued components in map c are
				// not consulted.
				if (dependency.c() && !b.containsKey(dependency.a())) {
					throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
				}
			}
		}
	}

	public void a(boolean includeConditional)
	{
		for (Map.Entry entry : a.entrySet())
		{
			d key = (d)entry.getKey();
			Lazy value = (Lazy)entry.getValue();
			// Instantiates components with e() set, and those with f() set only when
			// includeConditional is true.
			if (!key.e() && (!key.f() || !includeConditional)) {
				continue;
			}
			value.get();
		}
		d_3.enablePublishingAndFlushPending();
	}

	@Override
	public <T> com.google.firebase.inject.Provider<T> b(Class<T> type)
	{
		com.google.android.gms.common.internal.Preconditions.checkNotNull(type, "Null interface requested.");
		return (com.google.firebase.inject.Provider<T>)b.get(type);
	}

	@Override
	public <T> com.google.firebase.inject.Provider<Set<T>> d(Class<T> type)
	{
		Lazy provider = c.get(type);
		if (provider != null) {
			return provider;
		}
		// Unregistered types share the empty set provider e instead of getting null.
		return (com.google.firebase.inject.Provider<Set<T>>)(com.google.firebase.inject.Provider)e;
	}
}
