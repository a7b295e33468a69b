/*
 * Implements get and setOf on top of getProvider and setOfProvider; get returns null when no
 * provider is registered.
 */
package com.google.firebase.components;

import java.util.Set;

abstract class a_2 implements e
{
	@Override
	public <T> T get(Class<T> type)
	{
		com.google.firebase.inject.Provider<T> provider = getProvider(type);
		if (provider == null) {
			return null;
		}
		return (T)provider.get();
	}

	@Override
	public <T> Set<T> setOf(Class<T> type)
	{
		return (Set)setOfProvider(type).get();
	}
}
