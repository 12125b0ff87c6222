package app.webview

/** A cookie-pump signal carries nothing: each one asks for the cookies to be written out. */
typealias PageEvent = Unit
