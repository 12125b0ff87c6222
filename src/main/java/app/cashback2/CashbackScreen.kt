/*
 * Draws the cashback screen from a CashbackUiState and turns every user action into a
 * CashbackEvent passed to onEvent, so no composable here changes state itself. cashbackScreen
 * stacks a header above a pull-to-refresh body, then adds an error banner and up to four dialogs,
 * each present while its nullable field is non-null. cashbackSections uses the loaded data and the
 * per-section load statuses to pick which cards to show. BonusCountdown keeps its own clock, which
 * ticks once a second, and a deadline at the next local midnight. remainingText turns the gap
 * between the two into a label.
 */
package app.cashback2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import banner.errorBanner
import com.vffin.browsershell.R
import components.clickableLink
import components.contentCard
import components.isSignedIn
import components.sectionError
import components.stateScreen
import components.statusText
import design.designColors
import design.designTypography
import design.tapClickable
import errors.errorMessage
import format.formatAmount
import insets.topInsetPadding
import kotlinx.coroutines.delay
import app.cashback.model.BonusBoard
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import model.LoadStatus
import app.cashback.model.PurchaseSetting
import theme.LocalAppColors
import theme.LocalAppTypography
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/**
 * The sections handed to stateScreen in cashbackSections, together with the retry and back
 * callbacks.
 */
val sections = setOf(
    CashbackSection.WALLET,
    CashbackSection.CARDS,
    CashbackSection.TASKS,
    CashbackSection.SITES,
    CashbackSection.BONUS,
    CashbackSection.HISTORY,
)

/**
 * heightIn keeps the button at least 48dp tall even when its label needs less room.
 */
@Composable
fun actionButton(onEvent: (CashbackEvent) -> Unit) {
    Button(onClick = { onEvent(CashbackEvent.ShowMore) }, modifier = Modifier.heightIn(min = 48.dp)) { ShowMoreLabel() }
}

/**
 * Passes both the data and the whole ui state, because BonusCardContent takes both.
 */
@Composable
fun bonusCard(uiState: CashbackUiState, onEvent: (CashbackEvent) -> Unit) {
    val state = uiState.data
    contentCard { BonusCardContent(state, uiState, onEvent) }
}

/**
 * The title is centred in a fixed 48dp box placed below the top inset. The start slot shows either
 * a profile button or a sign-in link, depending on isSignedIn. The help button at the end is
 * present in both cases.
 */
@Composable
fun headerWithSignIn(isSignedIn: Boolean, onEvent: (CashbackEvent) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .topInsetPadding()
            .padding(16.dp)
            .height(48.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = stringResource(R.string.cashback_title), style = LocalAppTypography.current.headline)
        if (isSignedIn) {
            IconButton(
                onClick = { onEvent(CashbackEvent.OpenProfile) },
                modifier = Modifier.align(Alignment.CenterStart).size(48.dp),
            ) { ProfileIcon() }
        } else {
            clickableLink(
                stringResource(R.string.cashback_sign_in),
                Modifier.align(Alignment.CenterStart),
                24.dp,
                onClick = { onEvent(CashbackEvent.SignIn) },
            )
        }
        IconButton(
            onClick = { onEvent(CashbackEvent.OpenHelp) },
            modifier = Modifier.align(Alignment.CenterEnd).size(48.dp),
        ) { HelpIcon() }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun cashbackScreen(uiState: CashbackUiState, onEvent: (CashbackEvent) -> Unit) {
    val state = uiState.data
    Column(
        modifier = Modifier.fillMaxSize().background(LocalAppColors.current.screenBackground),
    ) {
        // Sign-in status is worked out from the loaded data, not from a separate flag in the ui
        // state.
        headerWithSignIn(isSignedIn(state), onEvent)
        // The wallet error is worked out here, outside the refresh box, and passed into the body.
        val walletError = sectionError(state, CashbackSection.WALLET)
        // weight(1f) gives the refresh box all the height left under the header. Its spinner
        // follows uiState.isRefreshing, not the pull gesture itself.
        PullToRefreshBox(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { onEvent(CashbackEvent.Refresh) },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            CashbackBody(state, walletError, onEvent, uiState)
        }
    }
    // The banner and the dialogs below are emitted after the Column, not inside it. Each stays on
    // screen until the matching Dismiss event clears its field.
    uiState.error?.let { error ->
        errorBanner(errorMessage(error), { onEvent(CashbackEvent.DismissError) })
    }
    // This dialog is driven by the data's pendingDelivery, while the other dialogs are driven by
    // uiState fields.
    state.pendingDelivery?.let { delivery ->
        AlertDialog(
            onDismissRequest = { onEvent(CashbackEvent.DismissDelivery) },
            confirmButton = { DeliveryConfirmButton(onEvent) },
            title = { DeliveryDialogTitle() },
            text = { DeliveryDialogText(delivery) },
        )
    }
    uiState.notice?.let { notice ->
        AlertDialog(
            onDismissRequest = { onEvent(CashbackEvent.DismissNotice) },
            confirmButton = { NoticeConfirmButton(onEvent) },
            title = { NoticeDialogTitle() },
            text = { NoticeDialogText(notice) },
        )
    }
    // If several of these fields are non-null at once, all of their dialogs are composed together.
    uiState.purchase?.let { purchase ->
        val amountText = uiState.purchaseAmount
            ?.let { it.stripTrailingZeros().toPlainString() + " \u20bd" }
            ?: ""
        AlertDialog(
            onDismissRequest = { onEvent(CashbackEvent.DismissPurchase) },
            confirmButton = { PurchaseConfirmButton(purchase, uiState, onEvent) },
            title = { PurchaseDialogTitle(purchase) },
            text = { PurchaseDialogText(purchase, amountText) },
        )
    }
    uiState.rewardAmount?.let { amount ->
        AlertDialog(
            onDismissRequest = { onEvent(CashbackEvent.DismissReward) },
            confirmButton = { RewardConfirmButton(onEvent) },
            title = { RewardDialogTitle() },
            text = { RewardDialogText(amount) },
        )
    }
}

@Composable
fun cashbackSections(uiState: CashbackUiState, onEvent: (CashbackEvent) -> Unit) {
    val state = uiState.data
    stateScreen(
        state,
        sections,
        stringResource(R.string.cashback_subject),
        { onEvent(CashbackEvent.Retry) },
        { onEvent(CashbackEvent.Back) },
    )
    // A section with no entry in this map has a null status, which counts as not ERROR.
    val loads = state.sectionLoads
    // Nothing else is shown while the wallet failed to load and has no data.
    if (state.wallet == null && sectionError(state, CashbackSection.WALLET) != null) return
    walletCard(uiState, onEvent)
    // The card is hidden only when bonus is null and the user is either signed in or the bonus
    // section has an error. A signed-out user with no bonus and no error still sees the card.
    if (!(state.bonus == null && (isSignedIn(state) || sectionError(state, CashbackSection.BONUS) != null))) {
        bonusCard(uiState, onEvent)
    }
    // Tasks are shown for any status other than ERROR, including a section that has not loaded
    // yet.
    if (loads[CashbackSection.TASKS]?.status != LoadStatus.ERROR) {
        tasksSection(state, onEvent)
    }
    if (loads[CashbackSection.HISTORY]?.status != LoadStatus.ERROR) {
        historySection(state, onEvent)
    }
}

/**
 * The wallet is passed on as account even when it is null, so WalletCardContent must handle that
 * case.
 */
@Composable
fun walletCard(uiState: CashbackUiState, onEvent: (CashbackEvent) -> Unit) {
    val state = uiState.data
    val account = state.wallet
    contentCard { WalletCardContent(state, account, onEvent, uiState) }
}

@Composable
fun historySection(state: CashbackState, onEvent: (CashbackEvent) -> Unit) {
    contentCard { HistoryCardContent(onEvent, state) }
}

@Composable
fun tasksSection(state: CashbackState, onEvent: (CashbackEvent) -> Unit) {
    contentCard { TasksCardContent(state, onEvent) }
}

/**
 * The function reads nowSec and nextEpochSec only as keys. A change to either rebuilds the
 * deadline and restarts the ticking loop.
 */
@Composable
fun BonusCountdown(nowSec: Int?, nextEpochSec: BonusBoard) {
    // Both values are captured once on first composition and after that change only in the loop
    // below.
    var nowEpoch by remember { mutableStateOf(Instant.now()) }
    var zoneId by remember { mutableStateOf(ZoneId.systemDefault()) }
    // The deadline is the next local midnight after nowEpoch. At 22:30 local time it is 00:00 of
    // the next day, 90 minutes ahead. When the keys change, it is rebuilt from the last ticked
    // time.
    var deadline by remember(nowSec, nextEpochSec) {
        mutableStateOf(
            nowEpoch
                .atZone(zoneId)
                .toLocalDate()
                .plusDays(1L)
                .atStartOfDay(zoneId)
                .toInstant()
        )
    }
    // Ticks the clock and moves the deadline to the next midnight once it is reached.
    LaunchedEffect(nowSec, nextEpochSec) {
        // The loop runs until the effect is cancelled, either when the composable leaves
        // composition or when a key changes.
        while (true) {
            delay(1_000L)
            nowEpoch = Instant.now()
            // The zone is read again on every tick, so a zone change affects only the next
            // deadline that is computed.
            zoneId = ZoneId.systemDefault()
            // The deadline moves only once it has been reached, so the countdown never jumps while
            // it is still running.
            if (!nowEpoch.isBefore(deadline)) {
                deadline = nowEpoch
                    .atZone(zoneId)
                    .toLocalDate()
                    .plusDays(1L)
                    .atStartOfDay(zoneId)
                    .toInstant()
            }
        }
    }
    // remainingText returns null when no whole seconds are left, and the message then falls back
    // to the after-midnight text.
    val timeText = remainingText(nowEpoch, deadline)
    val msg = timeText
        ?.let { tt -> stringResource(R.string.cashback_bonus_next_in, tt) }
        ?: stringResource(R.string.cashback_bonus_after_midnight)
    Text(
        text = msg,
        modifier = Modifier
            .fillMaxWidth()
            .background(LocalAppColors.current.countdownBackground, RoundedCornerShape(12.dp))
            .heightIn(min = 44.dp)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        color = LocalAppColors.current.countdownText,
        textAlign = TextAlign.Center,
        style = LocalAppTypography.current.caption,
    )
}

// Time left until end as "h ч m мин s с", or null once it has passed.
private fun remainingText(now: Instant, end: Instant): String? {
    // The difference is taken on whole epoch seconds, so sub-second parts of both instants are
    // dropped.
    val remaining = end.epochSecond - now.epochSecond
    return remaining
        .takeIf { it > 0L }
        ?.let { sec ->
            val h = sec / 3600L; val m = (sec % 3600L) / 60L; val s = sec % 60L
            // Take 3725 seconds: h=1, m=2, s=5, so all three units are shown. 125 gives only
            // minutes and seconds, and 59 gives only seconds. 3600 still shows zero minutes and
            // zero seconds.
            when {
                h > 0L -> "$h \u0447 $m \u043c\u0438\u043d $s \u0441"
                m > 0L -> "$m \u043c\u0438\u043d $s \u0441"
                else -> "$s \u0441"
            }
        }
}
