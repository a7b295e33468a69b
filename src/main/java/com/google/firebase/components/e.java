package com.google.firebase.components;

import java.util.Set;

public abstract interface e extends ComponentContainer
{
	public abstract <T> T get(Class<T> type);

	public abstract <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> type);

	public abstract <T> Set<T> setOf(Class<T> type);

	/**
	 * Set-valued counterpart of getProvider, used by setOf to collect every provider of a type.
	 */
	public abstract <T> com.google.firebase.inject.Provider<Set<T>> setOfProvider(Class<T> type);
}
