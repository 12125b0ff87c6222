// Stand-in for Varioqub's AppMetrica adapter (com.yandex.varioqub:appmetrica-adapter), which is not served to
// this build. Only the members the app calls; it reports nothing to AppMetrica.
package com.yandex.varioqub.appmetricaadapter;

import android.content.Context;

public final class AppMetricaAdapter {
    public AppMetricaAdapter(Context context) {
    }
}
