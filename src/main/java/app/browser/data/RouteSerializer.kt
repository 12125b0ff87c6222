package app.browser.data

import kotlinx.serialization.KSerializer

/**
 * The legacy browser state file's serializer (LegacyBrowserStateImporter's own LegacyState);
 * ServiceFactory kinds 0-2 build the list serializers of its `tabs`, `bookmarks` and `searches`.
 */
object RouteSerializer : KSerializer<LegacyBrowserStateImporter.LegacyState> by LegacyBrowserStateImporter.LegacyState.serializer()
