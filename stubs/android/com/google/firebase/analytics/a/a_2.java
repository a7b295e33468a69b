// Stand-in for Firebase's AnalyticsConnector (play-services-measurement-api), under the decompiled
// name a_2: only the two members its implementation b_2 overrides (logEvent, setUserProperty).
package com.google.firebase.analytics.a;

import android.os.Bundle;

public interface a_2 {
    void a(String origin, String name, Bundle params);

    void a(String origin, String name, Object value);
}
