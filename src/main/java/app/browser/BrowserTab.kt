package app.browser

/** The name the tabs screen gives the browser tab. */
typealias BrowserTab = app.browser3.Tab
