/*
 * ViewModel that keeps marketplace screen state in a StateFlow and reacts to settings changes. The
 * constructor seeds the state with the supported marketplaces and a new MarketplaceConnections,
 * and exposes a read-only view of it. It then collects the settings flow in viewModelScope, so
 * collection ends when the ViewModel is cleared.
 */
package app.state;

import app.assistant.SuspendBlock;

import app.cashback.model.MarketplaceConnections;
import app.cashback.model.SupportedMarketplaces;

import app.core.ScrollerPosition;

import app.lambdas.SessionStore;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import rewards.SettingsProvider;

public final class StateViewModel extends ViewModel {
   public final SessionStore preferences;
   public final ScrollerPosition navigator;
   public final MutableStateFlow state;
   public final StateFlow stateHolder;

   public StateViewModel(SettingsProvider settingsProvider, SessionStore preferences, ScrollerPosition navigator) {
      this.preferences = preferences;
      this.navigator = navigator;
      MutableStateFlow initialState = StateFlowKt.MutableStateFlow(new MarketplaceState(SupportedMarketplaces.MARKETPLACES, new MarketplaceConnections()));
      this.state = initialState;
      // asStateFlow wraps the same flow, so stateHolder always shows the latest value of state
      // without offering emit to its readers.
      this.stateHolder = FlowKt.asStateFlow(initialState);
      StateFlow settings = settingsProvider.getSettings();
      // The per-emission action gets this ViewModel. Every field is assigned above this point, so
      // the action never sees an unset field.
      SuspendBlock onSettings = new SuspendBlock(this, null, 14);
      FlowKt.launchIn(FlowKt.onEach(settings, onSettings), ViewModelKt.getViewModelScope(this));
   }
}
