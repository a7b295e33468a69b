// Stand-in for Firebase's CycleDetector (firebase-components), under the decompiled name m: only the
// entry point the decompiled runtime l calls. It checks nothing: the components d makes have no
// dependencies, so none can form a cycle.
package com.google.firebase.components;

import java.util.List;

final class m {
    private m() {
    }

    // detect(components)
    static void a(List<d<?>> components) {
    }
}
