/*
 * Joins a MapStore and a fallback Sink into one ComposeStore: register, contains and get go to the
 * map store, while render and remove go to the fallback. render also installs a side effect for
 * each key, whose remembered SwitchLambda captures this store and the key. It then sets a kind 1
 * DispatchFunction as the scope's updater so the scope can re-run render with the same arguments.
 * Each asMap call first removes every key held in the cache from the fallback and then returns the
 * map store's view.
 */
package app.lambdas;

import collection.Caches;
import collection.ObjectMap;
import composable.ShapeSpec;
import functions.Action;
import functions.Function1;
import java.util.Map;
import runtime.Composer;
import runtime.ComposerEmpty;
import runtime.ComposerUpdater;
import runtime.CompositionLocal;
import runtime.ScopeUpdateScope;
import saveable.ComposeStore;
import saveable.MapStore;
import saveable.Registration;
import saveable.Sink;
import saveable.StoreLocals;

public final class DelegatingStore implements ComposeStore, Sink {

    public final MapStore store;

    public final Sink fallback;

    /**
     * Keys that asMap removes from the fallback; DisposeAction kind 0 deletes one key from here
     * when its effect is disposed.
     */
    public final ObjectMap cache;


    @Override
    public final void render(Object key, ShapeSpec shape, Composer composer, final int changed) {
            composer.startReplaceableGroup(-858296452);
            int dirty = changed;
            // Each two-bit field is filled in only when the caller left it zero: 4 or 2 for key,
            // 32 or 16 for shape, 256 or 128 for this store, depending on whether changedInstance
            // reports a change.
            if ((changed & 6) == 0) {
                dirty |= composer.changedInstance(key) ? 4 : 2;
            }
            if ((changed & 0x30) == 0) {
                dirty |= composer.changedInstance(shape) ? 32 : 16;
            }
            if ((changed & 0x180) == 0) {
                dirty |= composer.changedInstance(this) ? 256 : 128;
            }
            // Masking with 0x93 gives 146 only when all three values were reported unchanged (bits
            // 2, 16, 128) and bit 0 is clear; any other result makes the second argument true.
            if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
                // Only the key and shape bits (mask 0x7e) go to the fallback; bit 0 and this
                // store's bits are dropped.
                this.fallback.render(key, shape, composer, dirty & 0x7e);
                boolean invalid = composer.changedInstance(this) | composer.changedInstance(key);
                Object remembered = composer.rememberedValue();
                // The side-effect lambda is rebuilt only when this store or the key instance
                // changed or nothing was remembered.
                if (invalid || remembered == ComposerEmpty.EMPTY) {
                    remembered = new SwitchLambda(0, this, key);
                    composer.updateRememberedValue(remembered);
                }
                ComposerUpdater.sideEffect(key, (Function1) remembered, composer);
            } else {
                composer.skipGroup();
            }
            ScopeUpdateScope scope = composer.currentScope();
            if (scope != null) {
                // Captures the original changed value rather than dirty; DispatchFunction kind 1
                // ORs in bit 1 before calling render again.
                scope.updater = new DispatchFunction(this, key, shape, changed, 1);
            }
        }

        @Override
        public void remove(Object name) {
            this.fallback.remove(name);
        }

        @Override
        public Registration register(String key, Action block) {
            return this.store.register(key, block);
        }

        @Override
        public boolean contains(Object value) {
            return this.store.contains(value);
        }

        @Override
        public Map asMap() {
            // Each long in metadata covers eight slots, one byte each; a byte value below 128
            // marks a key at index i * 8 + i3, which is removed from the fallback.
            ObjectMap objectMap = this.cache;
            Object[] objArr = objectMap.keys;
            long[] jArr = objectMap.metadata;

            int length = jArr.length - 2;
            if (length >= 0) {
                int i = 0;
                while (true) {
                    long j = jArr[i];
                    if ((((~j) << 7) & j & -9187201950435737472L) != -9187201950435737472L) {
                        // i2 is 8 while i < length, because ~(i - length) is then non-negative,
                        // and 7 on the last word, where ~0 is -1; e.g. length 1 scans 8 bytes at i
                        // = 0 and 7 at i = 1.
                        int i2 = 8 - ((~(i - length)) >>> 31);
                        for (int i3 = 0; i3 < i2; i3++) {
                            if ((255 & j) < 128) {
                                Object key = objArr[(i << 3) + i3];
                                this.fallback.remove(key);
                            }
                            j >>= 8;
                        }
                        // A word scanned with fewer than eight bytes is the last one, so the scan
                        // stops there.
                        if (i2 != 8) {
                            break;
                        }
                    }
                    if (i == length) {
                        break;
                    }
                    i++;
                }
            } return this.store.asMap();
        }

        @Override
        public Object get(String key) {
            return this.store.get(key);
        }



    /**
     * base is wrapped in a SlotVisitor with code 2 and given to the MapStore together with base1;
     * the cache starts empty.
     */
    public DelegatingStore(ComposeStore base, Map base1, Sink content) {
        SlotVisitor base2 = new SlotVisitor(2, base);
        CompositionLocal local = StoreLocals.LOCAL_STORE;
        MapStore store = new MapStore(base1, base2);
        this.store = store;
        this.fallback = content;
        ObjectMap defaults = Caches.DEFAULT;
        ObjectMap caches = new ObjectMap();
        this.cache = caches;

    }


}
