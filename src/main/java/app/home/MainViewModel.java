package app.home;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.m0_2;
import androidx.lifecycle.u0_2;

import async.Job;

import collections.EmptyList;

import di.Provider;

import app.review.FlowBuilder;
import app.review.MutableStateFlow;
import flows.OnEachFlow;
import flows.StateFlow;

import input.TextFieldValue;

import rewards.SettingsProvider;

import state.SourceSubmitter;
import state.TabsStateHolder;

import app.shell.support.TaggedHolder;

import sync.BackupHolder;
import app.browser.data.ChannelHolder;

/**
 * Holds the main screen state: a MutableStateFlow seeded with defaults and exposed read-only as
 * uiState.
 */
public final class MainViewModel extends ViewModel {
    public Job job;
    final public u0_2 savedStateHandle;
    final public TaggedHolder repository;
    final public SourceSubmitter dispatcherProvider;
    final public Provider loadState;
    final public TaggedHolder settings;
    final public Provider session;
    final public MutableStateFlow state;
    final public StateFlow uiState;


    public MainViewModel(
        TabsStateHolder tabsStateHolder,
        Provider backup,
        SettingsProvider settingsProvider,
        SourceSubmitter syncRepository,
        Provider syncEngine,
        u0_2 savedStateHandle,
        TaggedHolder repository,
        SourceSubmitter dispatcherProvider,
        Provider loadState,
        TaggedHolder settings,
        Provider session) {
        this.savedStateHandle = savedStateHandle;
        this.repository = repository;
        this.dispatcherProvider = dispatcherProvider;
        this.loadState = loadState;
        this.settings = settings;
        this.session = session;
        // Starting state: empty text, 1, flags false, an empty TextFieldValue, an empty list, and
        // null for the optional parts.
        this.state = FlowBuilder.mutableStateFlow(new MainUiState("", 1, false, null, false, new TextFieldValue(null, 7, 0L), EmptyList.instance, null, null, null));
        // Built after state, so uiState wraps the same flow the collectors update.
        this.uiState = new StateFlow(this.state);

        // Five sources are each launched in m0_2.i(this) with a StateCollector whose index 0 to 4
        // matches its source; keep those indices paired with their flows.
        FlowBuilder.launchIn(new OnEachFlow(tabsStateHolder.observe(), new StateCollector(this, null, 0), 3), m0_2.i(this));
        // backup.value and syncEngine.value are cast to concrete holders; a provider that yields
        // another type fails during construction.
        FlowBuilder.launchIn(new OnEachFlow(((BackupHolder) backup.value).state, new StateCollector(this, null, 1), 3), m0_2.i(this));
        FlowBuilder.launchIn(new OnEachFlow(settingsProvider.observe(), new StateCollector(this, null, 2), 3), m0_2.i(this));
        FlowBuilder.launchIn(new OnEachFlow(syncRepository.source.updates, new StateCollector(this, null, 3), 3), m0_2.i(this));
        FlowBuilder.launchIn(new OnEachFlow(((ChannelHolder) syncEngine.value).updates, new StateCollector(this, null, 4), 3), m0_2.i(this));
    }

}
