/*
 * Holds a TabManager alongside an integer kind that is 0 unless given, and has no behavior of its
 * own.
 */
package state

import app.webview.TabManager

public class RepositoryHolder(val repository: TabManager, val kind: Int = 0)
