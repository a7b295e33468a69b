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
	private static final c.a.b.f.a_2<Set<Object>> e = k.a();
	private final Map<d<?>, s<?>> a = new HashMap<>();
	private final Map<Class<?>, s<?>> b = new HashMap<>();
	private final Map<Class<?>, s<Set<?>>> c = new HashMap<>();
	private final r d_3;

	public l(Executor executor, Iterable<h> registrars, d<?>... additionalComponents)
	{
		d_3 = new r(executor);
		List list = new ArrayList<>();
		// The runtime r registers itself as a component for its own interfaces, ahead of the
		// registrar components.
		list.add(d.a(d_3, r.class, c.a.b.e.d.class, c.a.b.e.c_2.class));
		for (h registrar : registrars) {
			list.addAll(registrar.getComponents());
		}
		Collections.addAll(list, additionalComponents);
		m.a(list);
		for (d component : (List<d>) list)
		{
			// The factory is called with a u bound to this component and this container.
			c.a.b.f.a_2<Object> provider = () -> component.b().a(new u(component, this));
			a.put(component, new s<>(provider));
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
			s value = (s)entry.getValue();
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
			s value = (s)entry.getValue();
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
			c.a.b.f.a_2<Set<?>> provider = () -> {
				Set set = new HashSet<>();
				for (s lazy : (Set<s>) value) {
					set.add(lazy.get());
				}
				return Collections.unmodifiableSet(set);
			};
			c.put((Class)entry.getKey(), new s<>(provider));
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
					throw new t(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
				}
			}
		}
	}

	public void a(boolean includeConditional)
	{
		for (Map.Entry entry : a.entrySet())
		{
			d key = (d)entry.getKey();
			s value = (s)entry.getValue();
			// Instantiates components with e() set, and those with f() set only when
			// includeConditional is true.
			if (!key.e() && (!key.f() || !includeConditional)) {
				continue;
			}
			value.get();
		}
		d_3.a();
	}

	@Override
	public <T> c.a.b.f.a_2<T> b(Class<T> type)
	{
		com.google.android.gms.common.internal.Preconditions.checkNotNull(type, "Null interface requested.");
		return (c.a.b.f.a_2<T>)b.get(type);
	}

	@Override
	public <T> c.a.b.f.a_2<Set<T>> d(Class<T> type)
	{
		s provider = c.get(type);
		if (provider != null) {
			return provider;
		}
		// Unregistered types share the empty set provider e instead of getting null.
		return (c.a.b.f.a_2<Set<T>>)(c.a.b.f.a_2)e;
	}
}
