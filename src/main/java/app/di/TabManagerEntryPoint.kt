package app.di

import app.webview.TabManager

/**
 * Gives composables outside the view-model factory the app-wide [TabManager] (the tabs sheet reads
 * the tab thumbnails through it). The application container implements it.
 */
interface TabManagerEntryPoint {
    fun tabManager(): TabManager
}
