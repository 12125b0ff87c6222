/*
 * Runs one edit on a DataStore MutablePreferences, and the index chooses the edit. Mode 0 stores
 * $prefix under the active tab key, mode 1 removes every key whose name starts with $prefix, and
 * mode 2 sets or clears the installed-apps fingerprint. A template instance serves as the edit
 * block: invoke clones it through create, which puts the preferences in L$0, and then runs
 * invokeSuspend at once. No branch suspends, so the edit is complete by the time invoke returns
 * Unit.
 */
package app.browser.data;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.ArrayList;

import app.cashback3.AppFingerprintPreferences;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;

// Edits the preferences in one of three ways, selected by index.
public final class PreferenceEditSuspend extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the receiver of the edit and is set only by create; invokeSuspend on an instance that
     * create did not make would find it null.
     */
    public Object L$0;
    public final int index;
    /**
     * Mode 0 writes this as the active tab value, mode 1 matches key names against it, and mode 2
     * stores it as the fingerprint or clears the fingerprint when it is null.
     */
    public final String $prefix;

    public PreferenceEditSuspend(String prefix, Continuation continuation, int index) {
        // Arity 2 matches Function2: the preferences receiver plus the continuation.
        super(2, continuation);
        this.index = index;
        this.$prefix = prefix;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each branch passes the same index on, so the copy runs the same edit; any index other
        // than 0 or 1 becomes 2.
        switch (this.index) {
            case 0:
                {
                    PreferenceEditSuspend completion = new PreferenceEditSuspend(this.$prefix, continuation, 0);
                    completion.L$0 = value;
                    return completion;
                }
            case 1:
                {
                    PreferenceEditSuspend completion = new PreferenceEditSuspend(this.$prefix, continuation, 1);
                    completion.L$0 = value;
                    return completion;
                }
            default:
                {
                    PreferenceEditSuspend completion = new PreferenceEditSuspend(this.$prefix, continuation, 2);
                    completion.L$0 = value;
                    return completion;
                }
        }
    }

    @Override
    public final Object invoke(Object value, Object continuationValue) {
        int mode = this.index;
        MutablePreferences mutablePreferences = (MutablePreferences) value;
        Continuation continuation = (Continuation) continuationValue;
        switch (mode) {
            case 0:
                {
                    // A fresh copy on each call leaves this template's L$0 untouched, so one
                    // instance can serve repeated edits.
                    PreferenceEditSuspend lambda = (PreferenceEditSuspend) create(mutablePreferences, continuation);
                    Unit unit = Unit.INSTANCE;
                    lambda.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                {
                    PreferenceEditSuspend lambda = (PreferenceEditSuspend) create(mutablePreferences, continuation);
                    Unit unit = Unit.INSTANCE;
                    lambda.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    PreferenceEditSuspend lambda = (PreferenceEditSuspend) create(mutablePreferences, continuation);
                    Unit unit = Unit.INSTANCE;
                    lambda.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        int mode = this.index;
        Unit unit = Unit.INSTANCE;
        String prefix = this.$prefix;
        MutablePreferences $this$edit = (MutablePreferences) this.L$0;
        switch (mode) {
            case 0:
                {
                    CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    // Rethrows when the resume value is a failed Result; the Unit that invoke
                    // passes goes through.
                    kotlin.ResultKt.throwOnFailure($result);
                    Preferences.Key key = LegacyBrowserStateImporter.Companion.getACTIVE_TAB_KEY();
                    $this$edit.set(key, prefix);
                    return unit;
                }
            case 1:
                {
                    CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure($result);
                    Iterable keys = (Iterable) $this$edit.asMap().keySet();
                    ArrayList matching = new ArrayList<>();
                    for (Object element : keys) {
                        // The match is case-sensitive: with prefix "tab_", the keys "tab_1" and
                        // "tab_2" match but "Tab_3" does not.
                        if (kotlin.text.StringsKt.startsWith(((Preferences.Key) element).getName(), prefix, false)) {
                            matching.add(element);
                        }
                    }
                    // Matching keys are collected first and removed afterwards.
                    for (Preferences.Key key : (ArrayList<Preferences.Key>) matching) {
                        // Removal goes through a string key rebuilt from the matched name,
                        // whatever type the original key had.
                        $this$edit.remove(PreferencesKeys.stringKey(key.getName()));
                    }
                    return unit;
                }
            default:
                {
                    CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure($result);
                    // A null value clears the stored fingerprint; any other value replaces it.
                    if (prefix == null) {
                        $this$edit.remove(AppFingerprintPreferences.Companion.getInstalledAppsFingerprint());
                    } else {
                        $this$edit.set(AppFingerprintPreferences.Companion.getInstalledAppsFingerprint(), prefix);
                    }
                    return unit;
                }
        }
    }
}
