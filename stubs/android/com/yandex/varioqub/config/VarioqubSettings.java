// Stand-in for the Varioqub SDK (com.yandex.varioqub:config), which is not served to this build.
// Only the members the app calls; it keeps everything in memory and sends nothing off the machine.
package com.yandex.varioqub.config;

public final class VarioqubSettings {
    private VarioqubSettings() {
    }

    public static final class Builder {
        public Builder(String clientId) {
        }

        public VarioqubSettings build() {
            return new VarioqubSettings();
        }
    }
}
