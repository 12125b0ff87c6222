/*
 * Wraps a TabManager together with an integer kind that defaults to 0.
 */
package state

import app.webview.TabManager

public class PagesRepositoryHolder(val repository: TabManager, val kind: Int = 0)
