// Stand-in for Firebase's AnalyticsConnector (play-services-measurement-api), under the name a_2 that
// b_2 implements: only the two members b_2 overrides (the served interface has six more).
package com.google.firebase.analytics.a;

import android.os.Bundle;

public interface a_2 {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}
