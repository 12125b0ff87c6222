/*
 * Context-available listener that fills MainActivity's dependency fields once. Most come from
 * providers of the app container, which is reached through the activity's component manager; the
 * rest are built directly around the context of the container's host.
 */
package app.sync;

import analytics.AnalyticsSink;

import app.api.ApiFactory;

import app.celebration.EventBus;

import app.navigation.Navigator;

import app.navigation.SessionManager;

import app.purchase.CoreModule;

import app.webview.OverlayManager;

import android.content.Context;

import app.shell.support.TaggedHolder;

import androidx.activity.contextaware.OnContextAvailableListener;

import notifications.NotificationLogger;

import notifications.NotificationPermission;

import ru.misaria.android.app.MainActivity;

public final class MainActivityInjector implements OnContextAvailableListener {
    public final MainActivity activity;

    public MainActivityInjector(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // Fills the activity's dependencies the first time the event arrives.
    @Override
    public final void onContextAvailable(Context context) {
        MainActivity mainActivity = this.activity;
        // The flag is set before any field is assigned, so a later or re-entrant event skips the
        // whole block.
        if (!mainActivity.injected) {
            mainActivity.injected = true;
            // Requires the component manager to be a FeatureFlagsRegistry; any other type throws
            // ClassCastException here.
            AppContainer appContainer = ((FeatureFlagsRegistry) (InjectionScope) mainActivity.getComponentManager()).component;
            CoreModule coreModule = appContainer.getHost();
            mainActivity.linkRouter = (Navigator) appContainer.getUserStore().get();
            mainActivity.incomingLinks = (SessionManager) appContainer.getLocale().get();
            mainActivity.appSync = (AppSync) appContainer.getStartup().get();
            mainActivity.dataSync = (NoticeBoard) appContainer.getOrderStore().get();
            mainActivity.webChromeClient = (OverlayManager) appContainer.getBookmarks().get();
            mainActivity.chromeSettings = (AnalyticsSink) appContainer.getAnalyticsSink().get();
            // These two fields get separate TaggedHolder instances built from the same host
            // context, not provider lookups.
            mainActivity.navigationHelper = new NotificationPermission(new TaggedHolder(9, coreModule.getContext()));
            mainActivity.contentSource = new ApiFactory(new TaggedHolder(9, coreModule.getContext()));
            // The logger gets its own get() call on the analytics sink provider, separate from the
            // one made for chromeSettings.
            mainActivity.sessionStore = new NotificationLogger((AnalyticsSink) appContainer.getAnalyticsSink().get(), 0);
            mainActivity.sessionPrefs = (EventBus) appContainer.getDownloads().get();
        }
    }
}
