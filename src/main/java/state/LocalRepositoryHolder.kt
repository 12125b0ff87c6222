/*
 * Wraps a TabSyncer together with an integer kind that defaults to 0.
 */
package state

import app.browser.data.TabSyncer

public class LocalRepositoryHolder(val repository: TabSyncer, val kind: Int = 0)
