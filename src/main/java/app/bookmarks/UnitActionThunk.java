/*
 * Turns a variant number into one fixed value and passes that value to a callback, as a
 * no-argument action that returns Unit. Most values are singleton event objects from the home,
 * notifications, details, wallet and profile packages. A few variants send an empty string or a
 * Boolean instead. Several variants send the same value, so a receiver can't always tell which
 * variant fired.
 */
package app.bookmarks;

import app.home.ClearClicked;
import app.home.HelpClicked;
import app.home.SearchClicked;
import app.home.SettingsClicked;
import app.home.ShareClicked;
import app.home.SortOrderHolder;
import app.home.UiEventHolder;

import details.OpenClicked;

import notifications.ActionClicked;
import notifications.DismissClicked;

import functions.Function0;
import functions.Function1;

import lang.Unit;

import profile.EditClicked;
import profile.LogoutClicked;
import profile.MessageShownHolder;
import profile.PhotoClicked;
import profile.ProfileHolder;
import profile.RetryClicked;
import profile.SaveClicked;

import wallet.CancelClicked;
import wallet.ConfirmClicked;
import wallet.DepositClicked;
import wallet.HistoryClicked;
import wallet.WithdrawClickedHolder;

final public class UnitActionThunk implements Function0 {
    /**
     * Selects the value sent. Each of 0 to 28 has its own case, and anything else, including
     * negatives, sends Boolean.FALSE.
     */
    final public int variant;
    final public Function1 callback;


    public UnitActionThunk(Function1 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    final public Object invoke() {
        int variant = this.variant;
        Function1 callback = this.callback;
        switch (variant) {
            case 0:
                callback.invoke(SourceTag.instance);
                break;
            case 1:
                callback.invoke(SourceTag1.instance);
                break;
            case 2:
                callback.invoke(UiEventHolder.instance);
                break;
            case 3:
                callback.invoke(ClearClicked.instance);
                break;
            case 4:
                // Variant 4 sends an empty String rather than an event object, so the callback
                // receives a String here.
                callback.invoke("");
                break;
            case 5:
                callback.invoke(SearchClicked.instance);
                break;
            case 6:
                callback.invoke(SettingsClicked.instance);
                break;
            case 7:
                callback.invoke(ShareClicked.instance);
                break;
            case 8:
                callback.invoke(HelpClicked.instance);
                break;
            case 9:
                callback.invoke(SortOrderHolder.instance);
                break;
            case 10:
                callback.invoke(DismissClicked.instance);
                break;
            case 11:
                callback.invoke(ActionClicked.instance);
                break;
            case 12:
                callback.invoke(OpenClicked.instance);
                break;
            case 13:
                callback.invoke(ConfirmClicked.instance);
                break;
            case 14:
                callback.invoke(CancelClicked.instance);
                break;
            case 15:
                callback.invoke(DepositClicked.instance);
                break;
            case 16:
                callback.invoke(HistoryClicked.instance);
                break;
            case 17:
                callback.invoke(WithdrawClickedHolder.instance);
                break;
            // Variant 18 sends the same HistoryClicked value as variant 16, so the two can't be
            // told apart by the receiver.
            case 18:
                callback.invoke(HistoryClicked.instance);
                break;
            case 19:
                callback.invoke(EditClicked.instance);
                break;
            case 20:
                callback.invoke(SaveClicked.instance);
                break;
            case 21:
                callback.invoke(LogoutClicked.instance);
                break;
            case 22:
                callback.invoke(ProfileHolder.instance);
                break;
            case 23:
                callback.invoke(PhotoClicked.instance);
                break;
            case 24:
                callback.invoke(RetryClicked.instance);
                break;
            case 25:
                callback.invoke(MessageShownHolder.instance);
                break;
            // Like variant 25, variant 26 sends MessageShownHolder.instance.
            case 26:
                callback.invoke(MessageShownHolder.instance);
                break;
            // Variants 27 and 28 and the default send Booleans. The default matches 27, so an
            // out-of-range variant such as 29 or -1 acts as false.
            case 27:
                callback.invoke(Boolean.FALSE);
                break;
            case 28:
                callback.invoke(Boolean.TRUE);
                break;
            default:
                callback.invoke(Boolean.FALSE);
                break;
        }
        // Unit comes back whichever value was sent, so the caller learns nothing about the branch
        // taken.
        return Unit.instance;
    }
}
