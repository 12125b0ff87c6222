package app.sync

import app.scripts.ManifestException
import app.scripts.ManifestVerifier
import app.scripts.ScriptLookup
import app.scripts.SignedEnvelope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

// The start's two sync steps, as app/sync/ManifestSyncCoroutine writes them; that file can't compile
// as it stands (its syncOrderBook is the body of Compose foundation's internal text-selection copy,
// and refreshCashback/refreshReminders read ViewModel members that exist nowhere). AppSync.setup
// runs both.

suspend fun syncInstalledApps(appSync: AppSync, forced: Boolean) {
    appSync.runLogged("Installed apps") { appSync.refreshInstalledApps(forced) }
}

suspend fun syncScripts(host: ScriptLookup): Boolean {
    // Snapshot the current resolved script bodies.
    val before = host.store.versions.keys.associateWith { host.store.resolve(it) }
    val updater = host.updater
    // Everything from the throttle check to the final store apply runs under the updater's lock,
    // so two concurrent syncs cannot both fetch and install for the same updater.
    val launched = synchronized(updater) {
        if (updater.baseUrl.isBlank()) return@synchronized false
        val (etag, last) = updater.store.current()
        if (last > 0L) {
            val elapsed = updater.clock() - last
            // The manifest was checked less than 15 minutes ago.
            if (elapsed in 0L until 900_000L) return@synchronized true
        }
        val result = runCatching {
            updater.client.newCall(updater.buildRequest("manifest", etag)).execute().use { response ->
                val code = response.code
                if (code == 304) {
                    // A 304 without an etag sent is not trusted; it fails the result and is
                    // reported as a fetch error.
                    require(etag != null)
                    updater.store.recordCheck(updater.clock(), etag)
                    true
                } else {
                    require(code == 200)
                    val text = String(updater.readBody(response), Charsets.UTF_8)
                    // The check time is recorded with no etag before parsing, so a malformed or
                    // unsigned body is throttled like a success but refetched in full next time.
                    updater.store.recordCheck(updater.clock(), null)
                    val root = updater.json.parseToJsonElement(text) as? JsonObject
                        ?: throw ManifestException("malformed")
                    val signed = root["signed"]
                    if (signed == null || signed == JsonNull) {
                        throw ManifestException("unsigned")
                    }
                    val manifest = runCatching {
                        updater.json.decodeFromJsonElement(SignedEnvelope.serializer(), signed)
                    }.getOrElse { throw ManifestException("malformed") }
                    val verified = ManifestVerifier.verify(
                        manifest,
                        updater.publicKeys,
                        updater.store.manifestState.timestamp,
                        updater.clock() / 1000,
                    )
                    for (id in updater.store.versions.keys) {
                        if (id == "calibration-probe") continue
                        val entry = verified.payload.scripts.get(id) ?: continue
                        if (!updater.store.isCompatible(entry)) continue
                        // Only strictly newer versions are considered, so an equal or older
                        // manifest entry never replaces an installed script.
                        if (entry.version <= updater.store.versions.getValue(id)) continue
                        // Already available locally, no download needed.
                        if (updater.store.loadCached(id, entry) != null) continue
                        val download = runCatching {
                            // The digest must be exactly 64 hex characters before any request is
                            // made; otherwise this entry counts as a failed download.
                            require(Regex("[a-fA-F0-9]{64}").matches(entry.sha256))
                            updater.client.newCall(updater.buildRequest(id)).execute().use { scriptResponse ->
                                require(scriptResponse.code == 200)
                                check(updater.store.install(id, entry, updater.readBody(scriptResponse)))
                            }
                        }
                        if (download.isSuccess) continue
                        val reason = "script_download|$id|${entry.sha256}"
                        // Each distinct failure reason is reported once until a manifest is
                        // applied, since the set is cleared only then.
                        if (updater.reportedErrors.add(reason)) {
                            runCatching { updater.report(reason) }
                        }
                    }
                    val applied = updater.store.apply(verified)
                    // The etag is kept only when the manifest applied, so a rejected manifest is
                    // fetched again in full rather than answered with 304.
                    val newEtag = if (applied) response.header("ETag") else null
                    updater.store.recordCheck(updater.clock(), newEtag)
                    if (applied) {
                        updater.reportedErrors.clear()
                    }
                    applied
                }
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val reason =
                if (error is ManifestException) "manifest_${error.code}" else "manifest_fetch"
            if (updater.reportedErrors.add(reason)) {
                runCatching { updater.report(reason) }
            }
        }
        // Any failure yields false; a throttled or unchanged check yields true.
        result.getOrDefault(false)
    }

    // If any script body changed, notify listeners.
    if (host.store.versions.keys.any { before[it] != host.store.resolve(it) }) {
        host.changes.emit(Unit)
    }

    return launched
}
