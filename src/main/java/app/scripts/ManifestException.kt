package app.scripts

/** A script manifest that failed a check; [code] names the check (malformed, replay, expired ...). */
class ManifestException(val code: String) : Exception(code)
