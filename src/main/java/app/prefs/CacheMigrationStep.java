/*
 * Copies values from a legacy JSON file into DataStore preferences as a one-time migration, in one
 * of two modes chosen by classId. shouldMigrate asks for a run only while the target key is absent
 * and the file exists. migrate writes that key on every path it returns from, so once its result
 * is stored, later checks return false. Reading, parsing and decoding errors are caught and
 * replaced by defaults rather than thrown. Neither shouldMigrate nor migrate suspends; each
 * returns its value directly.
 */
package app.prefs;

import androidx.datastore.core.DataMigration;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import app.cashback3.CashbackPreferences;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import java.io.File;
import java.util.Map;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

// Moves legacy file-stored values into preferences; classId selects which one.
public final class CacheMigrationStep implements DataMigration<Preferences> {
    /**
     * 0 selects the onboarding flag; every other value falls to the default branches, which
     * migrate shop rates.
     */
    public final int classId;
    /**
     * Legacy JSON file, read whole as UTF-8 text; it must exist for shouldMigrate to return true.
     */
    public final File file;

    public CacheMigrationStep(File file, int classId) {
        this.classId = classId;
        this.file = file;
    }

    private final void cleanUpOnboarding() {}

    private final void cleanUpShopRates() {}

    @Override
    public final Object cleanUp(Continuation<? super Unit> continuation) {
        int id = classId;
        return Unit.INSTANCE;
    }

    @Override
    public final Object shouldMigrate(Preferences currentData, Continuation<? super Boolean> continuation) {
        switch (classId) {
            case 0:
                // A stored false still counts as present, so only a missing key triggers the
                // migration.
                return currentData.get(OnboardingPreferences.ONBOARDING_COMPLETED_KEY) == null && file.exists();
            default:
                return currentData.get(CashbackPreferences.Companion.getShopRates()) == null && file.exists();
        }
    }

    /**
     * Each branch copies currentData to a mutable form, adds its keys and returns a new
     * Preferences, leaving all other keys as they were.
     */
    @Override
    public final Object migrate(Preferences currentData, Continuation<? super Preferences> continuation) {
        switch (classId) {
            case 0:
                {
                    Preferences preferences = currentData;
                    Object fallback = null;
                    Object parsed;
                    // Like runCatching: a missing or unreadable file, invalid JSON, a non-object
                    // root or a non-primitive "onboarded" value is stored as a Result.Failure
                    // instead of being thrown.
                    try {
                        JsonElement onboarded = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(FilesKt.readText(file, Charsets.UTF_8))).get("onboarded");
                        if (onboarded != null) {
                            // getBooleanOrNull yields null for content other than true or false,
                            // so {"onboarded":"yes"} becomes null.
                            parsed = JsonElementKt.getBooleanOrNull(JsonElementKt.getJsonPrimitive(onboarded));
                        } else {
                            parsed = null;
                        }
                    } catch (Throwable e) {
                        parsed = ResultKt.createFailure(e);
                    }
                    // A failure is replaced by the null fallback, so it is handled the same way as
                    // a missing value.
                    Boolean onboardedValue = (Boolean) (!(parsed instanceof Result.Failure) ? parsed : fallback);
                    // Example: {"onboarded":true} stores true; {} or an unreadable file stores
                    // false.
                    boolean completed = onboardedValue != null ? onboardedValue.booleanValue() : false;
                    MutablePreferences updated = preferences.toMutablePreferences();
                    // Written on every path, which makes shouldMigrate return false on the next
                    // check.
                    updated.set(OnboardingPreferences.ONBOARDING_COMPLETED_KEY, completed);
                    return updated.toPreferences();
                }
            default:
                {
                    Preferences preferences = currentData;
                    Object parsed;
                    try {
                        // Any read or parse error, or a root that is not a JSON object, becomes a
                        // failure here.
                        parsed = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(FilesKt.readText(file, Charsets.UTF_8)));
                    } catch (Throwable e) {
                        parsed = ResultKt.createFailure(e);
                    }
                    boolean failed = parsed instanceof Result.Failure;
                    Long updatedAt = null;
                    JsonObject json = (JsonObject) (failed ? null : parsed);
                    Preferences result;
                    // Unreadable file: shop rates become the empty object "{}" and no updated-at
                    // key is written.
                    if (json == null) {
                        MutablePreferences updated = preferences.toMutablePreferences();
                        updated.set(CashbackPreferences.Companion.getShopRates(), "{}");
                        result = updated.toPreferences();
                    } else {
                        JsonElement shopRatesElement = json.get("shopRates");
                        Map shopRates;
                        if (shopRatesElement != null) {
                            Object decoded;
                            try {
                                // A shopRates value that does not fit the rates serializer's shape
                                // fails and is then treated as absent.
                                decoded = (Map) Json.Default.decodeFromJsonElement(CashbackPreferences.Companion.getRatesSerializer(), shopRatesElement);
                            } catch (Throwable e) {
                                decoded = ResultKt.createFailure(e);
                            }
                            shopRates = (Map) (decoded instanceof Result.Failure ? null : decoded);
                        } else {
                            shopRates = null;
                        }
                        // Missing or undecodable rates are stored as an empty map, so the shop
                        // rates key is still written.
                        if (shopRates == null) {
                            shopRates = MapsKt.emptyMap();
                        }
                        MutablePreferences updated = preferences.toMutablePreferences();
                        // The map is re-encoded with the same serializer rather than copied over
                        // as raw JSON.
                        updated.set(CashbackPreferences.Companion.getShopRates(), Json.Default.encodeToString((kotlinx.serialization.KSerializer) CashbackPreferences.Companion.getRatesSerializer(), shopRates));
                        Preferences.Key<Long> updatedAtKey = CashbackPreferences.Companion.getShopRatesUpdatedAt();
                        // The timestamp is read only when at least one rate exists, so
                        // {"shopRates":{},"shopRatesUpdatedAt":5} stores 0.
                        boolean empty = shopRates.isEmpty();
                        long updatedAtValue = 0L;
                        if (!empty) {
                            JsonElement updatedAtElement = json.get("shopRatesUpdatedAt");
                            if (updatedAtElement != null) {
                                JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(updatedAtElement);
                                try {
                                    updatedAt = JsonElementKt.getLong(primitive);
                                } catch (NumberFormatException e) {
                                    // Not a number: the timestamp stays 0.
                                }
                                if (updatedAt != null) {
                                    updatedAtValue = updatedAt;
                                }
                            }
                        }
                        // Set on this path even when no usable timestamp was found, in which case
                        // the value is 0.
                        updated.set(updatedAtKey, new Long(updatedAtValue));
                        result = updated.toPreferences();
                    }
                    return result;
                }
        }
    }
}
