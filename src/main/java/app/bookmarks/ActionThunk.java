package app.bookmarks;

import functions.Function0;
import functions.Function1;

import lang.Unit;

import model.Bookmark;

/**
 * Wraps a bookmark click: variant 0 sends BookmarkClicked, and any other value sends RemoveClicked
 * with the same bookmark id.
 */
final public class ActionThunk implements Function0 {
    final public Function1 callback;
    final public Bookmark bookmark;
    public final int variant;


    public ActionThunk(Function1 callback, Bookmark bookmark, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.bookmark = bookmark;
    }


    @Override
    final public Object invoke() {
        switch (variant) {
            case 0:
                // bookmark is read only when invoke runs, so a null bookmark fails at click time
                // rather than at construction.
                BookmarkClicked clicked = new BookmarkClicked(bookmark.id);
                callback.invoke(clicked);
                break;
            default:
                RemoveClicked removed = new RemoveClicked(bookmark.id);
                callback.invoke(removed);
                break;
        }
        return Unit.instance;
    }
}
