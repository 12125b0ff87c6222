/*
 * Keeps the home screen's UI state in a MutableStateFlow seeded with default values, and exposes
 * it as a read-only StateFlow. The constructor subscribes to six event and data flows in
 * viewModelScope, and each emission goes to a StateCollector tagged with its source's index. The
 * collectors run until that scope is cancelled. Only six of the constructor arguments are kept as
 * fields; the other sources are used just to start the subscriptions.
 */
package app.home;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.u0_2;

import kotlinx.coroutines.Job;

import kotlin.collections.CollectionsKt;

import app.core.ScrollerPosition;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import rewards.SettingsProvider;

import state.SourceSubmitter;
import state.TabsStateHolder;

import app.shell.support.TaggedHolder;

import app.browser.data.BrowserRepository;
import app.browser.data.ChannelHolder;
import app.browser.data.LegacySearchMigrator;

public final class MainViewModel extends ViewModel {
    /**
     * The constructor never assigns this, so it stays null until other code sets it.
     */
    public Job job;
    final public u0_2 savedStateHandle;
    final public TaggedHolder repository;
    final public SourceSubmitter dispatcherProvider;
    final public ScrollerPosition loadState;
    final public TaggedHolder settings;
    final public ScrollerPosition session;
    /**
     * This is the writable backing flow; uiState below is a read-only view of this same flow, so
     * outside readers can observe it but cannot emit to it.
     */
    final public MutableStateFlow<MainUiState> state;
    final public StateFlow<MainUiState> uiState;


    public MainViewModel(
        TabsStateHolder tabsStateHolder,
        ScrollerPosition backup,
        SettingsProvider settingsProvider,
        SourceSubmitter syncRepository,
        ScrollerPosition syncEngine,
        u0_2 savedStateHandle,
        TaggedHolder repository,
        SourceSubmitter dispatcherProvider,
        ScrollerPosition loadState,
        TaggedHolder settings,
        ScrollerPosition session) {
        this.savedStateHandle = savedStateHandle;
        this.repository = repository;
        this.dispatcherProvider = dispatcherProvider;
        this.loadState = loadState;
        this.settings = settings;
        this.session = session;
        // The state is built before any collector is launched, because each StateCollector
        // receives this and could otherwise see a null state.
        this.state = StateFlowKt.MutableStateFlow(new MainUiState("", 1, false, null, false, MainUiStateKt.emptyQuery(), CollectionsKt.emptyList(), null, null, null));
        this.uiState = FlowKt.asStateFlow(this.state);

        // Six sources are each launched in viewModelScope with a StateCollector whose index 0 to 5
        // matches its source; keep those indices paired with their flows.
        FlowKt.launchIn(FlowKt.onEach(tabsStateHolder.getTabsFlow(), new StateCollector(this, null, 0)), ViewModelKt.getViewModelScope(this));
        // backup.target and syncEngine.target are cast to concrete holders; a provider that yields
        // another type fails during construction.
        FlowKt.launchIn(FlowKt.onEach(((BrowserRepository) backup.target).getLastError(), new StateCollector(this, null, 1)), ViewModelKt.getViewModelScope(this));
        FlowKt.launchIn(FlowKt.onEach(settingsProvider.getSettings(), new StateCollector(this, null, 2)), ViewModelKt.getViewModelScope(this));
        // This collects the sharedEvents flow of the repository that syncRepository returns,
        // rather than a flow on syncRepository itself.
        FlowKt.launchIn(FlowKt.onEach(syncRepository.getRepository().sharedEvents, new StateCollector(this, null, 3)), ViewModelKt.getViewModelScope(this));
        FlowKt.launchIn(FlowKt.onEach(((ChannelHolder) syncEngine.target).eventFlow, new StateCollector(this, null, 4)), ViewModelKt.getViewModelScope(this));
        // The secondaryValue of savedStateHandle is cast the same way, so a value of another type
        // also makes construction fail.
        FlowKt.launchIn(FlowKt.onEach(((LegacySearchMigrator) savedStateHandle.secondaryValue).getSearches(), new StateCollector(this, null, 5)), ViewModelKt.getViewModelScope(this));
    }

}
