// Stand-in for Firebase's ComponentRegistrar (firebase-components), under the decompiled name h:
// it hands the decompiled runtime l its components as the stand-in d.
package com.google.firebase.components;

import java.util.List;

public interface h {
    List<d<?>> getComponents();
}
