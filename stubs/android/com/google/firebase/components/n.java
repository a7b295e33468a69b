// Stand-in for Firebase's Dependency (firebase-components), under the decompiled name n: only what
// the decompiled runtime l reads of it.
package com.google.firebase.components;

public interface n {
    // getInterface()
    Class<?> a();

    // isRequired()
    boolean c();
}
