/*
 * Drives the tab-switcher screen. It mirrors the tab store's StateFlow into a TabsUiState flow
 * that the screen observes, and turns each TabsEvent into calls on the session holders followed by
 * navigation. Selecting, closing, closing all and creating tabs send analytics events that carry a
 * tab count read from the store. Several branches then go through openTab, which picks the route
 * from the tab's url alone. Back and home compare the current active tab with the one captured at
 * construction to choose between opening that tab and popping the stack.
 */
package app.tabs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import app.browser3.Tab
import app.core.ScrollerPosition
import app.browser.data.TabStore
import app.browser3.Tabs
import app.home.BrowserRoute as TabRoute
import app.home.HomeRoute as BaseRoute
import app.navigation.NavigatorHolder
import app.shell.support.TaggedHolder
import app.webview.TabManager
import state.BrowserState
import state.TabsRequestsHolder
import state.TabsStateHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * tabsScopes is used only inside init and is not kept as a property. Its primary and secondary
 * members are cast there to TabStore and TabManager, so any other runtime types throw
 * ClassCastException when the view model is created.
 */
class TabsViewModel(
    private val sessionSource: TabsStateHolder,
    tabsScopes: TaggedHolder,
    private val newTabRouter: TabsRequestsHolder,
    private val tabSelector: TabsRequestsHolder,
    private val tabCloser: BrowserState,
    private val allTabsCloser: BrowserState,
    private val navigator: NavigatorHolder,
    private val analytics: ScrollerPosition
) : ViewModel() {

    /**
     * Starts as a default TabsUiState() until the collector started in init writes the first
     * mirrored value. Only this class writes it, and outside readers get the read-only state.
     */
    private val _state = MutableStateFlow(TabsUiState())
    val state: StateFlow<TabsUiState> = _state.asStateFlow()

    // ID активной вкладки на момент открытия экрана табов (фиксируется в init).
    private val sourceTabId: String?

    init {
        // Read once, before any event arrives. If no tab was active it stays null, and then any
        // tab that is active at back or home time counts as a different tab.
        sourceTabId = sessionSource.getTabsFlow().value.getActiveTab()?.id

        // Планируем перезагрузку активной вкладки хранилища.
        (tabsScopes.primary as TabStore).tabsScope.value.getActiveTab()
            ?.let { (tabsScopes.secondary as TabManager).scheduleReload(it.id) }

        // Зеркалим состояние вкладок в состояние экрана.
        sessionSource.getTabsFlow().onEach { tabsState ->
            _state.value = TabsUiState(tabs = tabsState.tabs, activeTabId = tabsState.activeTabId)
        }.launchIn(viewModelScope)
    }

    /** System back on the tabs sheet. */
    fun onBackPressed() = onEvent(BackPressed)

    fun onEvent(event: TabsEvent) {
        when (event) {
            is TabClicked -> {
                // Read before setActiveTab, so the check below compares against the previous
                // selection rather than against the tab that was just picked.
                val activeBefore = sessionSource.getTabsFlow().value.activeTabId
                // A null result skips both the analytics event and the navigation.
                val picked = tabSelector.setActiveTab(event.tabId)
                if (picked != null) {
                    // Picking the tab that is already active still navigates to it but sends no
                    // TAB_SWITCHED event.
                    if (picked.id != activeBefore) {
                        // Read after the switch. For example, with three tabs, moving from one to
                        // another reports TABS_COUNT 3.
                        val tabsCount = sessionSource.getTabsFlow().value.tabs.size
                        analytics.track(
                            AnalyticsEvent(
                                name = AnalyticsEvent2.TAB_SWITCHED,
                                parameters = mapOf(
                                    AnalyticsKey.TABS_COUNT to tabsCount
                                )
                            )
                        )
                    }
                    openTab(picked)
                }
            }

            is CloseClicked -> {
                // A null result means nothing was closed, so no event is sent and no navigation
                // happens.
                val closed = tabCloser.closeTab(event.tabId)
                if (closed != null) {
                    // Read after closeTab returns, so it reflects whatever the store holds once
                    // the close has run.
                    val tabsCount = sessionSource.getTabsFlow().value.tabs.size
                    analytics.track(
                        AnalyticsEvent(
                            name = AnalyticsEvent2.TAB_CLOSED,
                            parameters = mapOf(
                                AnalyticsKey.TABS_COUNT to tabsCount
                            )
                        )
                    )
                    // Navigates only when wasLast is set, opening the tab returned alongside it.
                    // Otherwise the sheet stays where it is.
                    if (closed.wasLast) openTab(closed.tab)
                }
            }

            CloseAllClicked -> {
                // Read before closeAllTabs, unlike the single-close case, so COUNT (not
                // TABS_COUNT) reports the tabs that existed beforehand. For example, closing five
                // tabs reports 5.
                val tabsCount = sessionSource.getTabsFlow().value.tabs.size
                // Returns the tab that is opened after the event is sent.
                val refreshed = allTabsCloser.closeAllTabs()
                analytics.track(
                    AnalyticsEvent(
                        name = AnalyticsEvent2.ALL_TABS_CLOSED,
                        parameters = mapOf(
                            AnalyticsKey.COUNT to tabsCount
                        )
                    )
                )
                openTab(refreshed)
            }

            InitBlock -> {
                // Runs before the count is read, so TABS_COUNT below is read after createTab has
                // returned. The entry point is always the fixed new-tab-button value.
                val created = newTabRouter.createTab()

                val tabsCount = sessionSource.getTabsFlow().value.tabs.size
                analytics.track(
                    AnalyticsEvent(
                        name = AnalyticsEvent2.TAB_OPENED,
                        parameters = mapOf(
                            AnalyticsKey.ENTRY_POINT to "new_tab_button",
                            AnalyticsKey.TABS_COUNT to tabsCount
                        )
                    )
                )

                openTab(created)
            }

            // Назад/Домой: если активная вкладка сменилась с момента открытия экрана,
            // открываем её, иначе возвращаемся к началу стека.
            BackPressed, HomePressed -> {
                val target = sessionSource.getTabsFlow().value.getActiveTab()
                if (target != null && target.id != sourceTabId) {
                    openTab(target)
                } else {
                    // Reached when there is no active tab, or when the active tab is still the one
                    // captured at construction.
                    navigator.controller.popToStart()
                }
            }
        }
    }

    /** The tab store's state as the screen reads it. */
    @Suppress("UNCHECKED_CAST")
    private fun TabsStateHolder.getTabsFlow(): StateFlow<Tabs> = tabsFlow as StateFlow<Tabs>

    /**
     * The Tab itself is never passed to the navigator. Only whether its url is empty decides
     * between the two routes.
     */
    private fun openTab(tab: Tab) {
        // Вкладка с адресом открывается поверх базового экрана.
        if (tab.url.isNotEmpty()) {
            navigator.controller.announce(TabRoute, BaseRoute)
        } else navigator.controller.navigate(BaseRoute)
    }
}
