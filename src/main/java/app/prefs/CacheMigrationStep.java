package app.prefs;

import app.cashback.model.MigrationScope;

import app.cashback3.CashbackPreferences;

import app.dispatch2.CacheStep;

import coroutine.core.Continuation;

import java.io.File;
import java.util.Map;

import app.files.j_2;

import json.a0_2;
import json.f0_2;
import json.n_2;
import json.o_2;

import s5.v_2;

import app.serialization.i_2;

// Moves legacy file-stored values into preferences; classId selects which one.
public final class CacheMigrationStep implements CacheStep {
    /**
     * 0 selects onboarding migration; any other value selects shop rates.
     */
    public final int classId;
    public final File file;

    public CacheMigrationStep(File file, int classId) {
        this.classId = classId;
        this.file = file;
    }

    private final void cleanUpOnboarding() {}

    private final void cleanUpShopRates() {}

    @Override
    public final void cleanUp() {
        // Does nothing; the switch value is read and discarded.
        int id = classId;
    }

    @Override
    public final Object shouldMigrate(Continuation continuation, Object currentData) {
        switch (classId) {
            case 0:
                // Migrate only when the key is not yet in preferences and the legacy file exists;
                // once written, the step is skipped.
                return ((f4.b_2) currentData).c(OnboardingPreferences.ONBOARDING_COMPLETED_KEY) == null && file.exists();
            default:
                return ((f4.b_2) currentData).c(CashbackPreferences.SHOP_RATES_KEY) == null && file.exists();
        }
    }

    @Override
    public final Object migrate(Object currentData, MigrationScope migrationScope) {
        switch (classId) {
            case 0:
                {
                    f4.b_2 preferences = (f4.b_2) currentData;
                    Object fallback = null;
                    Object parsed;
                    try {
                        // Any failure to read or parse the file is caught and turned into a
                        // failure value, not thrown.
                        n_2 onboarded = (n_2) o_2.h(rc.c_2.d.d(j_2.U(file))).get("onboarded");
                        if (onboarded != null) {
                            parsed = o_2.e(o_2.i(onboarded));
                        } else {
                            parsed = null;
                        }
                    } catch (Throwable e) {
                        parsed = v_2.l(e);
                    }
                    // A failure or a missing "onboarded" field gives false, so migration still
                    // writes the key.
                    Boolean onboardedValue = (Boolean) (!(parsed instanceof cb.n_2) ? parsed : fallback);
                    boolean completed = onboardedValue != null ? onboardedValue.booleanValue() : false;
                    f4.b_2 updated = preferences.g();
                    updated.e(OnboardingPreferences.ONBOARDING_COMPLETED_KEY, completed);
                    return updated.h();
                }
            default:
                {
                    f4.b_2 preferences = (f4.b_2) currentData;
                    Object parsed;
                    try {
                        // A read or parse failure becomes a failure value, and then json is null
                        // below.
                        parsed = o_2.h(rc.c_2.d.d(j_2.U(file)));
                    } catch (Throwable e) {
                        parsed = v_2.l(e);
                    }
                    boolean failed = parsed instanceof cb.n_2;
                    Long updatedAt = null;
                    a0_2 json = (a0_2) (failed ? null : parsed);
                    f4.b_2 result;
                    // An unreadable file stores "{}", and the timestamp key is left unset.
                    if (json == null) {
                        f4.b_2 updated = preferences.g();
                        updated.e(CashbackPreferences.SHOP_RATES_KEY, "{}");
                        result = updated.h();
                    } else {
                        n_2 shopRatesElement = (n_2) json.get("shopRates");
                        Map shopRates;
                        if (shopRatesElement != null) {
                            Object decoded;
                            try {
                                decoded = (Map) rc.c_2.d.a(CashbackPreferences.SHOP_RATES_SERIALIZER, shopRatesElement);
                            } catch (Throwable e) {
                                decoded = v_2.l(e);
                            }
                            // A malformed or missing shopRates field falls back to an empty map.
                            shopRates = (Map) (decoded instanceof cb.n_2 ? null : decoded);
                        } else {
                            shopRates = null;
                        }
                        if (shopRates == null) {
                            shopRates = db.v_2.a;
                        }
                        f4.b_2 updated = preferences.g();
                        updated.e(CashbackPreferences.SHOP_RATES_KEY, rc.c_2.d.c(CashbackPreferences.SHOP_RATES_SERIALIZER, shopRates));
                        f4.e_2 updatedAtKey = CashbackPreferences.SHOP_RATES_UPDATED_AT_KEY;
                        boolean empty = shopRates.isEmpty();
                        // The timestamp stays 0 when the map is empty, even if the file holds one.
                        long updatedAtValue = 0L;
                        if (!empty) {
                            n_2 updatedAtElement = (n_2) json.get("shopRatesUpdatedAt");
                            if (updatedAtElement != null) {
                                f0_2 primitive = o_2.i(updatedAtElement);
                                try {
                                    updatedAt = o_2.j(primitive);
                                } catch (i_2 e) {
                                    // Not a number: the timestamp stays 0.
                                }
                                if (updatedAt != null) {
                                    updatedAtValue = updatedAt;
                                }
                            }
                        }
                        // A valid JSON file always gets a timestamp written, 0 by default.
                        updated.e(updatedAtKey, new Long(updatedAtValue));
                        result = updated.h();
                    }
                    return result;
                }
        }
    }
}
