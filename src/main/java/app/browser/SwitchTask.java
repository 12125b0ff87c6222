/*
 * Packs a kind code and up to four captured objects into one Action, and invoke casts those
 * objects to the types that kind expects and runs that case. Kinds 0 through 10 each have a case,
 * and any other kind falls to the rename handler. The cases move a work spec into a foreground
 * service, submit address, email and cashback forms, restart a bounds animation, show or hide a
 * bottom sheet and build a BrowserState. Kind 9 returns the new BrowserState, kind 0 returns null
 * and the rest return Unit.INSTANCE.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.foreground.SystemForegroundService;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import app.anchors.SheetState;
import app.core.Animatable;
import app.core.AnimationDefaults;
import app.core.AnimationSpec;
import app.core.BoundsAnimation;
import app.core.BoundsState;
import app.core.ComposeNodeType;
import app.chat.Ref;
import app.chat.RefImpl;
import app.lambdas.Action;
import app.lambdas.AnimatableTask;
import app.lambdas.Function1;
import app.lambdas.ActionOwner;
import app.auth.email.EmailActionHandler;
import app.state.StateFlow;
import app.feature.BrowserState;
import app.feature.ExpandState;
import app.feature.SheetAnimationTask;
import app.callbacks.CompletionCallback;
import app.cashback.model.CardStatusAction;
import app.cashback.model.CardKind;
import app.core.CoroutineDelay;
import app.core.Unit;
import app.coroutines.CoroutineScope;
import app.assistant.ui.RenameConfirmed;
import app.assistant3.StopConfirmed;
import app.browser2.AddressSubmitted;
import app.foreground.SystemForegroundDispatcher;
import app.processor.ForegroundEntry;
import app.processor.ForegroundProcessor;
import app.processor.WorkSpecs;
import cashback.withdraw.AmountChanged;
import cashback.withdraw.SubmitClicked;
import app.compose.TextFieldValue;
import app.rpc.WorkSpec;
import app.rpc.WorkGenerationalId;
import app.work.ForegroundInfo;
import app.work.Logger;

// Runs one of several captured actions, selected by kind.
public final class SwitchTask implements Action {
   /**
    * Selects the case in invoke; the meaning and type of first through fourth depend entirely on
    * it, so a mismatched kind ends in a ClassCastException.
    */
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   public SwitchTask(Object first, Object second, Object third, Object fourth, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         ForegroundUpdater updater = (ForegroundUpdater)this.first;
         UUID id = (UUID)this.second;
         ForegroundInfo foregroundInfo = (ForegroundInfo)this.third;
         Context context = (Context)this.fourth;
         String workSpecId = id.toString();
         WorkSpec workSpec = updater.workSpecRepository.getWorkSpec(workSpecId);
         // A missing or finished work spec means the worker has already reported its result, so
         // the foreground request is refused.
         if (workSpec == null || workSpec.state.isFinished()) {
            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
         }

         ForegroundProcessor processor = (ForegroundProcessor)updater.scheduler;
         // The processor's lock guards pendingWorkSpecs, foregroundInfos and wakeLock together, so
         // moving the entry between maps and acquiring the wake lock happen as one step.
         synchronized(processor.lock) {
            Logger.get().info(ForegroundProcessor.TAG, "Moving WorkSpec (" + workSpecId + ") to the foreground");
            ForegroundEntry entry = (ForegroundEntry)processor.pendingWorkSpecs.remove(workSpecId);
            // Only a spec still pending in the processor is moved; if it is absent, no wake lock
            // is taken and no service is started here, but the notify intent below is still sent.
            if (entry != null) {
               if (processor.wakeLock == null) {
                  processor.wakeLock = WakeLocks.newWakeLock(processor.context);
                  processor.wakeLock.acquire();
               }

               processor.foregroundInfos.put(workSpecId, entry);
               processor.context.startForegroundService(SystemForegroundDispatcher.createStartIntent(processor.context, WorkSpecs.generationalId(entry.workSpec), foregroundInfo));
            }
         }

         WorkGenerationalId generationalId = WorkSpecs.generationalId(workSpec);
         String notifyAction = SystemForegroundDispatcher.ACTION_NOTIFY;
         // Sends the notification, its id, the service type and the spec's generational id to
         // SystemForegroundService as extras under the notify action.
         Intent intent = new Intent(context, SystemForegroundService.class);
         intent.setAction("ACTION_NOTIFY");
         intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.notificationId);
         intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.foregroundServiceType);
         intent.putExtra("KEY_NOTIFICATION", foregroundInfo.notification);
         intent.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId);
         intent.putExtra("KEY_GENERATION", generationalId.generation);
         context.startService(intent);
         return null;
      case 1:
         ActionOwner owner = (ActionOwner)this.first;
         Ref keyboardRef = (Ref)this.second;
         Function1 onAddressSubmitted = (Function1)this.third;
         StateFlow addressState = (StateFlow)this.fourth;
         // Focus is cleared and the keyboard ref closed before the submit event goes out; a null
         // ref skips only the close.
         ActionOwner.clearFocus(owner);
         if (keyboardRef != null) {
            ((RefImpl)keyboardRef).close();
         }

         onAddressSubmitted.invoke(new AddressSubmitted((String)addressState.getValue()));
         return Unit.INSTANCE;
      case 2:
         Float startValue = (Float)this.first;
         BoundsState boundsState = (BoundsState)this.second;
         Float endValue = (Float)this.third;
         ComposeNodeType nodeType = (ComposeNodeType)this.fourth;
         // Boxed Floats are compared with equals, so the animation is rebuilt only when a bound
         // really changed; e.g. passing 0f and 1f to a state holding 0f and 0.5f restarts it,
         // while passing the same pair again does nothing.
         if (!startValue.equals(boundsState.startValue) || !endValue.equals(boundsState.endValue)) {
            boundsState.startValue = startValue;
            boundsState.endValue = endValue;
            boundsState.animation = new BoundsAnimation(nodeType, AnimationDefaults.defaultSpec, startValue, endValue, null);
            boundsState.owner.runningState.setValue(Boolean.TRUE);
            boundsState.finished = false;
            boundsState.restartPending = true;
         }

         return Unit.INSTANCE;
      case 3:
         Action onHandled = (Action)this.first;
         // The handler runs before onHandled, so whatever it writes is already in place when
         // onHandled fires.
         EmailActionHandler.handle((Function1)this.second, (StateFlow)this.third, (StateFlow)this.fourth);
         onHandled.invoke();
         return Unit.INSTANCE;
      case 4:
         CardStatusAction cardAction = (CardStatusAction)this.first;
         StateFlow cardState = (StateFlow)this.second;
         Function1 onCardEvent = (Function1)this.third;
         StateFlow inputState = (StateFlow)this.fourth;
         // Ordinal 3 sets the card state to REOPEN, ordinal 4 sets it to RESEND, and every other
         // ordinal goes to the email handler with the input and card state flows.
         int ordinal = cardAction.kind.ordinal();
         if (ordinal != 3) {
            if (ordinal != 4) {
               EmailActionHandler.handle(onCardEvent, inputState, cardState);
               return Unit.INSTANCE;
            }

            cardState.setValue(CardKind.RESEND);
            return Unit.INSTANCE;
         }

         cardState.setValue(CardKind.REOPEN);
         return Unit.INSTANCE;
      case 5:
         ((Function1)this.first).invoke(new SubmitClicked((BigDecimal)this.second, (String)((StateFlow)this.third).getValue(), (String)((StateFlow)this.fourth).getValue()));
         return Unit.INSTANCE;
      case 6:
         BigDecimal amount = (BigDecimal)this.first;
         Function1 onAmountChanged = (Function1)this.second;
         Object items = this.third;
         ((StateFlow)this.fourth).setValue(amount.toPlainString());
         onAmountChanged.invoke(new AmountChanged(amount, ((List)items).size()));
         return Unit.INSTANCE;
      case 7:
         BrowserState sheetOwner = (BrowserState)this.first;
         CoroutineScope scope = (CoroutineScope)this.second;
         Animatable animatable = (Animatable)this.third;
         Action onHidden = (Action)this.fourth;
         // When the sheet is fully expanded and has a partially expanded anchor, two coroutines
         // start together, the animatable task and a sheet task with code 0, and onHidden is not
         // used on that path.
         if ((ExpandState)sheetOwner.sheet.currentValue.getValue() == ExpandState.Expanded) {
            SheetState anchors = sheetOwner.sheet.anchors();
            ExpandState partiallyExpanded = ExpandState.PartiallyExpanded;
            if (anchors.anchorMap.containsKey(partiallyExpanded)) {
               CoroutineDelay.launch(scope, null, null, new AnimatableTask(animatable, null, 26), 3);
               CoroutineDelay.launch(scope, null, null, new SheetAnimationTask(sheetOwner, null, 0), 3);
               return Unit.INSTANCE;
            }
         }

         // Otherwise a sheet task with code 1 runs, and onHidden is handed to a completion
         // callback attached to that job.
         CoroutineDelay.launch(scope, null, null, new SheetAnimationTask(sheetOwner, null, 1), 3).invokeOnCompletion(new CompletionCallback(4, onHidden));
         return Unit.INSTANCE;
      case 8:
         BrowserState target = (BrowserState)this.first;
         AnimationSpec expandSpec = (AnimationSpec)this.second;
         AnimationSpec partialExpandSpec = (AnimationSpec)this.third;
         AnimationSpec hideSpec = (AnimationSpec)this.fourth;
         target.expandSpec = expandSpec;
         target.partialExpandSpec = partialExpandSpec;
         target.hideSpec = hideSpec;
         return Unit.INSTANCE;
      case 9:
         Action firstAction = (Action)this.first;
         Action secondAction = (Action)this.second;
         ExpandState initialValue = (ExpandState)this.third;
         Function1 confirmValueChange = (Function1)this.fourth;
         return new BrowserState(false, firstAction, secondAction, initialValue, confirmValueChange);
      case 10:
         Function1 onStop = (Function1)this.first;
         ((StateFlow)this.second).setValue(Boolean.FALSE);
         ((StateFlow)this.third).setValue(new TextFieldValue((String)null, 7, 0L));
         onStop.invoke(new StopConfirmed((String)((StateFlow)this.fourth).getValue()));
         return Unit.INSTANCE;
      default:
         Function1 onRename = (Function1)this.first;
         String itemId = (String)this.second;
         StateFlow nameState = (StateFlow)this.third;
         StateFlow dialogState = (StateFlow)this.fourth;
         // The rename event is sent before the dialog state is cleared to null, so the handler
         // runs while the dialog state is still set.
         onRename.invoke(new RenameConfirmed(itemId, (String)nameState.getValue()));
         dialogState.setValue((Object)null);
         return Unit.INSTANCE;
      }
   }
}
