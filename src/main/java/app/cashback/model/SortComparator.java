/*
 * Implements one Comparator whose rule is chosen by the index passed to the constructor. Each
 * branch casts both arguments to one type, takes a key from each and passes the pair to cd.d_2.o,
 * except case 7, which uses the objects' own compareTo. Some branches first derive the key, such
 * as a rank from a shop's host or whether a price gives a non-null result. Several branches pass
 * the second object's key first, which reverses the order of the pair.
 */
package app.cashback.model;

import java.io.File;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import assistant.AssistantProduct;
import assistant.Chat;
import lookup.HostResolver;
import app.notify.PlannedReminder;
import sorting.WhenMappings;

// Comparators sharing one class, selected by index.
public final class SortComparator implements java.util.Comparator {

    /**
     * Picks the branch of compare and is set once by the constructor, so each instance keeps one
     * rule. Any value outside 0 to 13, negatives included, falls to the default branch.
     */
    public final int index;

    public SortComparator(int arg) {
        this.index = arg;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        // No branch checks types before casting, so an argument of the wrong type throws
        // ClassCastException at the cast.
        switch ( index) {
            case 0:
                InstalledAppState appState1 = (InstalledAppState)object1;
                InstalledAppState appState2 = (InstalledAppState)object2;
                String key1 = appState1.scheme;
                String key2 = appState2.scheme;
                // Orders by the scheme; the shared helper decides where nulls go.
                return cd.d_2.o(key1, key2);
            // Passes the Integer keys of two map entries, in argument order; case 2 repeats
            // exactly these steps.
            case 1:
                Map.Entry entry1 = (Map.Entry)object1;
                Map.Entry entry2 = (Map.Entry)object2;
                Integer key3 = (Integer)entry1.getKey();
                Integer key4 = (Integer)entry2.getKey();
                return cd.d_2.o(key3, key4);
            // Same steps as case 1 under a second index.
            case 2:
                Map.Entry entry3 = (Map.Entry)object1;
                Map.Entry entry4 = (Map.Entry)object2;
                Integer key5 = (Integer)entry3.getKey();
                Integer key6 = (Integer)entry4.getKey();
                return cd.d_2.o(key5, key6);
            case 3:
                c5.j_2 weighted1 = (c5.j_2)object1;
                c5.j_2 weighted2 = (c5.j_2)object2;
                Float value1 = weighted1.a;
                Float value2 = weighted2.a;
                return cd.d_2.o(value1, value2);
            case 4:
                c5.l_2 scored1 = (c5.l_2)object1;
                c5.l_2 scored2 = (c5.l_2)object2;
                Integer value3 = scored1.a;
                Integer value4 = scored2.a;
                return cd.d_2.o(value3, value4);
            case 5:
                // Descending by the numeric value of each entry; unparsable values count as 0.
                Map.Entry entry5 = (Map.Entry)object1;
                Map.Entry entry6 = (Map.Entry)object2;
                // entry6 is the second argument, so its value is taken first; swapping the pair
                // here is what makes this branch descending.
                String string1 = (String)entry6.getValue();
                Long millis1 = yb.t_2.D(string1);
                // A null from yb.t_2.D becomes 0L, so values giving 5 and null are compared as 5
                // and 0.
                long long1 = millis1 != null ? millis1.longValue() : 0L;
                String string2 = (String)entry5.getValue();
                Long millis2 = yb.t_2.D(string2);
                long long2 = millis2 != null ? millis2.longValue() : 0L;
                return cd.d_2.o(long1, long2);
            case 6:
                File file1 = (File)object1;
                File file2 = (File)object2;
                long long3 = file1.lastModified();
                long long4 = file2.lastModified();
                return cd.d_2.o(long3, long4);
            case 7:
                // Uses the first object's natural order, so both objects must be mutually
                // comparable or the cast or compareTo throws.
                return ((Comparable) object1).compareTo((Object)((Comparable) object2));
            case 8:
                BonusDay day1 = (BonusDay)object1;
                BonusDay day2 = (BonusDay)object2;
                Integer value5 = day1.number;
                Integer value6 = day2.number;
                return cd.d_2.o(value5, value6);
            case 9:
                PlannedReminder reminder1 = (PlannedReminder)object1;
                PlannedReminder reminder2 = (PlannedReminder)object2;
                Long date1 = reminder1.at;
                Long date2 = reminder2.at;
                return cd.d_2.o(date1, date2);
            case 10:
                id.g_2 ranked1 = (id.g_2)object1;
                id.g_2 ranked2 = (id.g_2)object2;
                Float value7 = ranked1.a;
                Float value8 = ranked2.a;
                return cd.d_2.o(value7, value8);
            case 11: {
                // Known shops by their order in the enum, unknown hosts last.
                Shop shop1 = (Shop)object1;
                String host1 = shop1.host;
                KnownApp knownApp0 = HostResolver.resolve(host1);
                // A host that resolves to nothing gets -1. A resolved app's ordinal indexes into
                // WhenMappings, whose values handled below are 1 to 4.
                int mapped1 = knownApp0 == null ? -1 : WhenMappings.$SwitchMap$model$KnownApp[knownApp0.ordinal()];
                int rank1;
                // Maps -1 to rank 4 and the values 1 to 4 to ranks 0 to 3. For example, a mapped
                // value of 3 gives rank 2. Any other value throws NoWhenBranchMatchedException.
                switch (mapped1) {
                    case -1:
                        rank1 = 4;
                        break;
                    case 1:
                        rank1 = 0;
                        break;
                    case 2:
                        rank1 = 1;
                        break;
                    case 3:
                        rank1 = 2;
                        break;
                    case 4:
                        rank1 = 3;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                Integer integer1 = rank1;

                // The second shop is ranked by the same steps. rank2 stays a plain int and is
                // boxed when it is passed next to integer1.
                Shop shop2 = (Shop)object2;
                KnownApp next = HostResolver.resolve(shop2.host);
                int mapped2 = next == null ? -1 : WhenMappings.$SwitchMap$model$KnownApp[next.ordinal()];
                int rank2;
                switch (mapped2) {
                    case -1:
                        rank2 = 4;
                        break;
                    case 1:
                        rank2 = 0;
                        break;
                    case 2:
                        rank2 = 1;
                        break;
                    case 3:
                        rank2 = 2;
                        break;
                    case 4:
                        rank2 = 3;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                return cd.d_2.o(integer1, rank2);
            }
            case 12:
                Chat chat2 = (Chat)object1;
                Chat chat1 = (Chat)object2;
                Long left = chat2.updatedAt;
                Long right = chat1.updatedAt;
                // right comes from the second argument, so the pair is passed swapped. This
                // reverses the order used for the Long dates in case 9.
                return cd.d_2.o(right, left);
            case 13:
                AssistantProduct produkt1 = (AssistantProduct)object1;
                AssistantProduct produkt2 = (AssistantProduct)object2;
                String string3 = produkt1.price;
                // Only whether yb.s_2.r returns null is kept; the value itself is never compared.
                // A null price skips the call and counts as a null result.
                Object bigDecimal2 = string3 != null ? yb.s_2.r(string3) : null;
                boolean boolean1 = bigDecimal2 == null;
                String string4 = produkt2.price;
                Object bigDecimal1 = string4 != null ? yb.s_2.r(string4) : null;
                boolean boolean2 = bigDecimal1 == null;
                // Compares the two null flags, so products fall into two groups only. For example,
                // two products with null prices both give true and compare as equal here.
                return cd.d_2.o(boolean1, boolean2);
            default:
                AssistantProduct produkt3 = (AssistantProduct)object1;
                AssistantProduct produkt4 = (AssistantProduct)object2;
                // The second product's review count goes first, which reverses the order in the
                // same way as case 12.
                Integer integer4 = produkt3.reviews;
                Integer integer5 = produkt4.reviews;
                return cd.d_2.o(integer5, integer4);

        }

    }
}
