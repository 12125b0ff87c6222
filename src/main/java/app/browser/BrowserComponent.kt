package app.browser

/** Entry point of the browser objects; the application container implements it. */
interface BrowserComponent
