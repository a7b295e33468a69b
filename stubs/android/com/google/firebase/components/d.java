// Stand-in for Firebase's Component (firebase-components), under the decompiled name d and the member
// names the decompiled runtime l calls. Only Component.of is here: a lazy value component with no
// dependencies whose factory returns the given instance.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class d<T> {
    private final Set<Class<? super T>> providedInterfaces;
    private final ComponentFactory<T> factory;

    private d(Set<Class<? super T>> providedInterfaces, ComponentFactory<T> factory) {
        this.providedInterfaces = providedInterfaces;
        this.factory = factory;
    }

    // Component.of(instance, anInterface, additionalInterfaces)
    @SafeVarargs
    public static <T> d<T> a(T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> interfaces = new HashSet<>();
        interfaces.add(anInterface);
        Collections.addAll(interfaces, additionalInterfaces);
        return new d<T>(Collections.unmodifiableSet(interfaces), container -> instance);
    }

    // getDependencies()
    public Set<n> a() {
        return Collections.emptySet();
    }

    // getFactory()
    public ComponentFactory<T> b() {
        return factory;
    }

    // getProvidedInterfaces()
    public Set<Class<? super T>> c() {
        return providedInterfaces;
    }

    // isAlwaysEager()
    public boolean e() {
        return false;
    }

    // isEagerInDefaultApp()
    public boolean f() {
        return false;
    }

    // isValue()
    public boolean g() {
        return true;
    }
}
