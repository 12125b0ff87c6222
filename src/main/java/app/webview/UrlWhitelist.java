package app.webview;

import java.util.List;

import java.util.Arrays;

import kotlin.collections.SetsKt;

import kotlin.collections.builders.SetBuilder;

/**
 * Builds the allowed origin set for the listed shopping sites.
 */
public final class UrlWhitelist {
    static {
        // Each domain is added both as itself and with a wildcard for its subdomains.
        SetBuilder<String> origins = new SetBuilder<>();
        for (String str : (List<String>) Arrays.asList(new String[]{"wildberries.ru", "ozon.ru", "market.yandex.ru", "market.yandex.by", "market.yandex.kz", "lamoda.ru", "lamoda.by", "lamoda.kz"})) {
            // Only https origins are included.
            origins.add("https://" + str);
            origins.add("https://*." + str);
        }
        SetsKt.build(origins);
    }
}
