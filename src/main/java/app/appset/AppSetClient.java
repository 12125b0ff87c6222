/*
 * Client for the AppSet API: it registers with the base class under a shared tagged holder and
 * keeps the given context and settings in its own fields.
 */
package app.appset;

import android.content.Context;

import app.gms.ClientKey;
import app.gms.ClientKeys;
import app.gms.GoogleApi;
import app.gms.GoogleApiSettings;
import app.gms.api.ApiInterface;
import app.gms.builder.ClientBuilder;
import app.gms.common.ApiSettings;
import app.shell.support.TaggedHolder;

public final class AppSetClient extends GoogleApi implements ApiInterface {
    public static final TaggedHolder API = new TaggedHolder("AppSet.API", new ClientBuilder(5), new ClientKey());
    public final Context context;
    public final ApiSettings settings;

    public AppSetClient(Context context, ApiSettings apiSettings) {
        // The base class gets default keys and settings; the caller's settings are only stored
        // below.
        super(context, API, ClientKeys.DEFAULT, GoogleApiSettings.DEFAULT);
        this.context = context;
        this.settings = apiSettings;
    }
}
