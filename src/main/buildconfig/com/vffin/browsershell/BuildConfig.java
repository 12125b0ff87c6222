package com.vffin.browsershell;

/** Build constants, as the Android build would generate them; API_BASE_URL comes from the pom's api.base.url. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.vffin.browsershell";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    public static final String API_BASE_URL = "${api.base.url}";
}
