// Stand-in for the lambda class of Firebase's ComponentRuntime (firebase-components) under the
// decompiled name k: the provider of the empty set that l hands out for types nothing provides.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.Set;

final class k {
    private k() {
    }

    static Provider<Set<Object>> a() {
        return Collections::emptySet;
    }
}
