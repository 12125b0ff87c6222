// Stand-in for the Varioqub SDK (com.yandex.varioqub:config), which is not served to this build.
// Only the members the app calls; it keeps everything in memory and sends nothing off the machine:
// no flags are ever fetched; a flag reads as the system property "varioqub.flag.<key>" when set,
// else as its default.
package com.yandex.varioqub.config;

import android.content.Context;
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Varioqub {
    private static final Map<String, String> clientFeatures = new ConcurrentHashMap<>();

    private Varioqub() {
    }

    public static void init(VarioqubSettings settings, AppMetricaAdapter adapter, Context context) {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty("varioqub.flag." + key, defaultValue);
    }

    public static void putClientFeature(String key, String value) {
        clientFeatures.put(key, value);
    }

    public static void fetchConfig(OnFetchCompleteListener listener) {
        listener.onComplete();
    }
}
