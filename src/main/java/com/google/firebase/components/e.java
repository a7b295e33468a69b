package com.google.firebase.components;

import java.util.Set;

public abstract interface e
{
	public abstract <T> T a(Class<T> type);

	public abstract <T> com.google.firebase.inject.Provider<T> b(Class<T> type);

	public abstract <T> Set<T> c(Class<T> type);

	/**
	 * Set-valued counterpart of b, used by c to collect every provider of a type.
	 */
	public abstract <T> com.google.firebase.inject.Provider<Set<T>> d(Class<T> type);
}
