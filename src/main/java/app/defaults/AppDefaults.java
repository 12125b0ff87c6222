/*
 * Holds one shared ConfigEntry, built from 26 and false when the class loads.
 */
package app.defaults;

import config.ConfigEntry;

public abstract class AppDefaults {
    public static final ConfigEntry defaultConfig = new ConfigEntry(26, false);
}
