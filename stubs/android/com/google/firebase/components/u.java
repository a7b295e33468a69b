// Stand-in for Firebase's RestrictedComponentContainer (firebase-components), under the decompiled
// name u: the container the decompiled runtime l hands a component's factory. It passes each lookup
// to l's container e and, unlike the library's, does not restrict it to the component's dependencies.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

final class u implements ComponentContainer {
    private final e delegate;

    u(d<?> component, e delegate) {
        this.delegate = delegate;
    }

    @Override
    public <T> T get(Class<T> type) {
        return delegate.a(type);
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> type) {
        return delegate.b(type);
    }

    @Override
    public <T> Set<T> setOf(Class<T> type) {
        return delegate.c(type);
    }

    @Override
    public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
        return delegate.d(type);
    }
}
