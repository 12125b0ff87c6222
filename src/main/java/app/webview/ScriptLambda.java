/*
 * Loads one of three script assets as text through AssetTextReader, chosen by the index fixed at
 * construction.
 */
package app.webview;

import kotlin.jvm.functions.Function0;

public final class ScriptLambda implements Function0 {
    public final AssetTextReader provider;
    public final int index;

    public ScriptLambda(AssetTextReader resultAsset, int i) {
        this.index = i;
        this.provider = resultAsset;
    }

    @Override
    public final Object invoke() {
        // Index 0 reads page-extractor.js and 1 reads hidden-page-probe.js. Any other value, such
        // as 2 or -1, falls through to the third, diagnostic script.
        switch (this.index) {
            case 0:
                return this.provider.readAsset("page-extractor.js");
            case 1:
                return this.provider.readAsset("hidden-page-probe.js");
            default:
                return this.provider.readAsset("ozon-search-diagnostic.js");
        }
    }
}
