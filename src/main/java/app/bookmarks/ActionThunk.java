/*
 * Holds a bookmark and an event callback as a no-argument action. Invoking it builds an event
 * carrying the bookmark's URL and hands it to the callback: a click event for variant 0 and a
 * remove event for any other variant.
 */
package app.bookmarks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.browser.data.LegacyBookmark;

final public class ActionThunk implements Function0 {
    final public Function1 callback;
    final public LegacyBookmark bookmark;
    public final int variant;


    public ActionThunk(Function1 callback, LegacyBookmark bookmark, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.bookmark = bookmark;
    }


    @Override
    final public Object invoke() {
        // The URL is read when the action fires, not at construction, so the event carries
        // whatever getUrl returns at that moment.
        switch (variant) {
            case 0:
                BookmarkEvent.BookmarkClicked clicked = new BookmarkEvent.BookmarkClicked(bookmark.getUrl());
                callback.invoke(clicked);
                break;
            default:
                BookmarkEvent.RemoveClicked removed = new BookmarkEvent.RemoveClicked(bookmark.getUrl());
                callback.invoke(removed);
                break;
        }
        return Unit.INSTANCE;
    }
}
