/*
 * Renders the cashback tasks screen. TasksRoute collects the ViewModel's state, sets up lifecycle
 * and activity-result effects, and passes the state and the ViewModel's event handler to
 * TasksContent. TasksContent shows either the task list header or, when a task is selected, a
 * TaskCard, and draws a reward dialog and an error banner over either view. TaskCard chooses its
 * layout by comparing the task's kind string case-insensitively, and its branches by cap status,
 * default browser state and site authorization. Each action leaving the card is first reported
 * through trackTaskAction as a SheetAction and then forwarded unchanged.
 */
package cashback.tasks.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.browser.DefaultBrowserState
import app.browser.defaultBrowserState
import app.cashback.model.PurchaseSetting
import app.cashback.model.RewardCapStatus
import app.designsystem.promoBackground
import app.cashback.routes.CashbackHelpers
import money.formatAmount as amount
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import app.ui.buttons.actionButton
import app.ui.common.cardLabel
import app.ui.components.header
import app.cashback.ui.isLoaded
import app.ui.components.primaryButton
import app.ui.components.progressBar
import app.ui.components.sectionCard
import app.ui.feedback.errorBanner
import app.celebration.LocalCelebration as LocalEventBus
import app.cashback2.refreshTasksEffect
import cashback.reward.RewardConfirmButton
import cashback.reward.RewardIcon
import cashback.reward.RewardTitle
import cashback.tasks.widgets.AuthSites
import cashback.tasks.widgets.TasksHeader
import com.vffin.browsershell.R
import java.math.BigDecimal
import java.util.Locale

/**
 * A single task with the actions its current state allows. [onBack] closes the task,
 * [onEvent] receives the card's actions.
 */
@Composable
internal fun TaskCard(
    task: PurchaseSetting,
    state: TasksUiState,
    onBack: () -> Unit,
    onEvent: (TasksEvent) -> Unit,
) {
    // Both values are read once here; conflict decides the cap branch and also the warning line at
    // the end of the other branch.
    val data = state.data
    val conflict = state.conflict

    // The whole card scrolls vertically. AUTH_BONUS tasks also fill the available height, while
    // every other kind takes only the height of its content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (task.kind.equals("AUTH_BONUS", ignoreCase = true)) Modifier.fillMaxHeight() else Modifier)
            .background(LocalAppColors.current.background)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // FIRST_PURCHASE gets a promo block with an image and a bonus heading in place of the name
        // row. So that kind has no cardLabel back action at the top and keeps only the bottom back
        // button.
        if (task.kind.equals("FIRST_PURCHASE", ignoreCase = true)) {
            Column(
                modifier = Modifier.fillMaxWidth().promoBackground(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.first_purchase),
                    contentDescription = null,
                    modifier = Modifier.size(72.dp),
                )
                // Falls back to the task name when no bonus amount is set.
                val heading = task.firstPurchaseBonusAmount()?.let { bonus ->
                    stringResource(R.string.cashback_first_purchase_heading, bonus.amount())
                } ?: task.name
                Text(
                    text = heading,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = LocalAppTypography.current.headline
                )
            }
        } else {
            // cardLabel shows the task name with the onBack action; AUTH_BONUS uses zero content
            // padding, every other kind uses 12dp.
            cardLabel(
                task.name,
                onBack = onBack,
                contentPadding = if (task.kind.equals("AUTH_BONUS", ignoreCase = true)) PaddingValues(0.dp)
                else PaddingValues(12.dp),
            )
        }

        when {
            // Waiting for the cashback cap, or the cap is already reached.
            task.capped || data.isFresh(task) || conflict == RewardCapStatus.CAP_REACHED -> {
                // This branch takes precedence over everything else: capped, fresh per
                // data.isFresh, or a CAP_REACHED conflict. In those cases the subtitle, the
                // per-kind controls and the conflict warning are not shown.
                Text(text = stringResource(R.string.cashback_waiting))
                // With card issuing disabled the plain cap-reached text is shown. Otherwise
                // cap_next_card is shown only when the wallet has a lifetimeCap and
                // lifetimeCapWithNextCard is strictly greater. For example, cap 1000 with next
                // 1500 picks next_card, while equal values, a null cap or a missing wallet pick
                // issue_card.
                val capMessage = if (!data.cardIssueEnabled) {
                    R.string.cashback_cap_reached
                } else {
                    val card = data.wallet
                    val cap = card?.lifetimeCap
                    if (cap != null && card?.lifetimeCapWithNextCard?.let { it > cap } == true) R.string.cashback_cap_next_card
                    else R.string.cashback_cap_issue_card
                }
                Text(text = stringResource(capMessage))
                // The choose-card button appears only when issuing is enabled, which matches the
                // two issue-related messages above.
                if (data.cardIssueEnabled) {
                    primaryButton(
                        text = stringResource(R.string.cashback_choose_card),
                        modifier = Modifier.fillMaxWidth(),
                        height = 56,
                        onClick = { onEvent(IssueCardClicked) },
                    )
                }
            }
            else -> {
                // FIRST_PURCHASE and AUTH_BONUS skip the subtitle; the first already has its promo
                // heading and the second shows its own auth heading below.
                if (!task.kind.equals("FIRST_PURCHASE", ignoreCase = true) &&
                    !task.kind.equals("AUTH_BONUS", ignoreCase = true)
                ) {
                    Text(
                        text = task.subtitle,
                        modifier = Modifier.fillMaxWidth(),
                        color = LocalAppColors.current.textSecondary,
                        textAlign = TextAlign.Center,
                        style = LocalAppTypography.current.body
                    )
                }
                if (task.kind.equals("DEFAULT_BROWSER", ignoreCase = true)) {
                    // The state comes from the task together with the browser role held in the UI
                    // state. Hidden renders nothing, and only RequestRole offers an action, which
                    // sends DefaultBrowserClicked with this task.
                    when (defaultBrowserState(task, state.browserRole)) {
                        DefaultBrowserState.Hidden -> {}
                        DefaultBrowserState.Unavailable -> Text(
                            text = stringResource(R.string.cashback_default_browser_unavailable)
                        )
                        DefaultBrowserState.AwaitingServer -> Text(
                            text = stringResource(R.string.cashback_default_browser_waiting)
                        )
                        DefaultBrowserState.RequestRole -> {
                            Text(text = stringResource(R.string.cashback_default_browser_instruction))
                            primaryButton(
                                text = stringResource(R.string.cashback_default_browser_action),
                                modifier = Modifier.fillMaxWidth(),
                                height = 56,
                                onClick = { onEvent(DefaultBrowserClicked(task)) },
                            )
                        }
                        DefaultBrowserState.Completed -> Text(
                            text = stringResource(R.string.cashback_default_browser_completed)
                        )
                    }
                } else if (task.kind.equals("FIRST_PURCHASE", ignoreCase = true)) {
                    // The text switches to the done message as soon as accrualStatus is CONFIRMED,
                    // even if the status is not yet COMPLETED.
                    Text(
                        text = stringResource(
                            if (task.accrualStatus.equals("CONFIRMED", ignoreCase = true))
                                R.string.cashback_task_first_purchase_done
                            else R.string.cashback_first_purchase_description
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = LocalAppColors.current.textSecondary,
                        textAlign = TextAlign.Center,
                        style = LocalAppTypography.current.body
                    )
                    // The shopping button is hidden once either the status is COMPLETED or the
                    // accrual is CONFIRMED; it sends CloseClicked.
                    if (!task.status.equals("COMPLETED", ignoreCase = true) &&
                        !task.accrualStatus.equals("CONFIRMED", ignoreCase = true)
                    ) {
                        actionButton(stringResource(R.string.cashback_go_shopping)) {
                            onEvent(CloseClicked)
                        }
                    }
                } else if (task.calculatedAmount() != null && !task.status.equals("COMPLETED", ignoreCase = true)) {
                    val siteCount = data.sites.size
                    val connectedCount = data.sites.count { it.isAuthorized }
                    // Exactly one site uses the singular string; any other count, zero included,
                    // goes through the plural resource with siteCount as both quantity and
                    // argument.
                    val target = if (siteCount == 1) {
                        stringResource(R.string.cashback_auth_target_single)
                    } else {
                        pluralStringResource(R.plurals.cashback_auth_target, siteCount, siteCount)
                    }
                    // A missing bonus is shown as a zero amount, so the heading is still rendered.
                    val bonus = task.firstPurchaseBonusAmount() ?: BigDecimal.ZERO
                    Text(
                        text = stringResource(R.string.cashback_auth_heading, target, bonus.amount()),
                        color = LocalAppColors.current.textPrimary,
                        style = LocalAppTypography.current.title
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The zero-site guard avoids a division by zero. For example, 2 of 3 sites
                        // connected gives about 0.67.
                        progressBar(if (siteCount == 0) 0f else connectedCount.toFloat() / siteCount)
                        // The plural form is chosen by siteCount, while connectedCount and
                        // siteCount fill the format arguments, for example 2 and 3.
                        Text(
                            text = pluralStringResource(
                                R.plurals.cashback_auth_connected,
                                siteCount,
                                connectedCount,
                                siteCount
                            ),
                            color = LocalAppColors.current.textSecondary,
                            style = LocalAppTypography.current.caption
                        )
                    }
                    sectionCard(spacing = 8) {
                        AuthSites(data, onEvent)
                    }
                    // The claim is offered only once every site is connected.
                    if (data.sites.isNotEmpty() && data.sites.all { it.isAuthorized }) {
                        // The label and event depend on isLoaded(data): when loaded, Claim sends
                        // ClaimClicked(task), otherwise Sign in sends AuthClicked. The button is
                        // disabled while state.busy is set, which blocks repeated taps.
                        actionButton(
                            text = stringResource(
                                if (isLoaded(data)) R.string.cashback_claim
                                else R.string.cashback_sign_in
                            ),
                            enabled = !state.busy,
                            onClick = {
                                onEvent(if (isLoaded(data)) ClaimClicked(task) else AuthClicked)
                            },
                        )
                    }
                }

                // Any non-null conflict shows its label in the warning color; CAP_REACHED never
                // reaches this point because it takes the cap branch above.
                when (conflict) {
                    null -> {}
                    else -> Text(
                        text = conflict.label,
                        color = LocalAppColors.current.warning
                    )
                }
            }
        }

        // AUTH_BONUS has no bottom back button and relies on the onBack given to cardLabel at the
        // top.
        if (!task.kind.equals("AUTH_BONUS", ignoreCase = true)) {
            actionButton(
                text = stringResource(R.string.designsystem_page_title_back),
                containerColor = Color.Transparent,
                contentColor = LocalAppColors.current.accent,
                onClick = onBack,
            )
        }
    }
}

/**
 * Chooses between the list view and the single-task view by uiState.task. The reward dialog and
 * the error banner are evaluated after either view, so they can appear in both.
 */
@Composable
internal fun TasksContent(
    uiState: TasksUiState,
    onEvent: (TasksEvent) -> Unit,
) {
    val data = uiState.data
    val task = uiState.task
    // With no selected task the header's back action sends BackClicked directly, so list-level
    // actions are not reported through trackTaskAction.
    if (task == null) {
        header(stringResource(R.string.cashback_tasks), { onEvent(BackClicked) }) {
            TasksHeader(data, onEvent)
        }
    } else {
        // Task state reported along with every tracked action.
        val progress = when {
            // The first matching case wins, so the order matters. A completed task that is also
            // capped reports awaiting_cap, and a completed task with an amount but unloaded data
            // reports login_required before completed.
            task.capped || data.isFresh(task) -> "awaiting_cap"
            uiState.conflict == RewardCapStatus.CAP_REACHED -> "cap_exhausted"
            !isLoaded(data) && task.calculatedAmount() != null -> "login_required"
            task.status.equals("COMPLETED", ignoreCase = true) -> "completed"
            task.calculatedAmount() != null -> "ready_to_claim"
            else -> "open"
        }
        // Both callbacks report first and then forward. The report is sent through the raw
        // onEvent, so the SheetAction itself is not wrapped and tracked a second time.
        TaskCard(
            task = task,
            state = uiState,
            onBack = {
                trackTaskAction(onEvent, task, progress, BackClicked.analyticsName)
                onEvent(BackClicked)
            },
            onEvent = { event ->
                trackTaskAction(onEvent, task, progress, event.analyticsName)
                onEvent(event)
            },
        )
    }
    // A non-null claimedReward opens the dialog; dismissing it outside the buttons sends
    // ConflictDismissed, and the confirm button receives the same onEvent.
    val celebration = uiState.claimedReward
    if (celebration != null) {
        AlertDialog(
            onDismissRequest = { onEvent(ConflictDismissed) },
            confirmButton = { RewardConfirmButton(onEvent) },
            icon = { RewardIcon() },
            title = { RewardTitle(celebration) },
        )
    }
    // The message is turned into text by CashbackHelpers.toText, and dismissing the banner sends
    // MessageDismissed.
    val error = uiState.message
    if (error != null) {
        errorBanner(CashbackHelpers.toText(error)) { onEvent(MessageDismissed) }
    }
}

/** Reports an action on [task] together with the task's current [state]. */
fun trackTaskAction(onEvent: (TasksEvent) -> Unit, task: PurchaseSetting, state: String, action: String) {
    // Lowercasing with Locale.ROOT keeps the reported type independent of the device locale, for
    // example of the Turkish dotless i rule.
    val taskType = task.kind.lowercase(Locale.ROOT)
    onEvent(SheetAction(taskType, action, state))
}

/**
 * Nav entry. Owns the ViewModel and its effects; the content below stays display-only.
 */
@Composable
internal fun TasksRoute(viewModel: TasksViewModel = hiltViewModel()) {
    // The State object is kept instead of its value so that refreshTasksEffect receives it and can
    // read values that arrive later.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    val eventBus = LocalEventBus.current
    // The effect restarts each time claimedReward changes, including changes to and from null.
    LaunchedEffect(uiState.value.claimedReward) {
        refreshTasksEffect(eventBus, uiState)
    }
    // Receives the result of the default browser role request.
    val roleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The activity result is ignored; whatever it is, the role is checked again through
        // RoleCheckRequested.
        viewModel.onEvent(RoleCheckRequested)
    }
    // The role is also checked again on every resume, so a role changed elsewhere while the screen
    // was paused is picked up.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(RoleCheckRequested)
    }
    // Keyed on the ViewModel, this runs once per ViewModel instance and gives it the context and
    // launcher it needs to start role requests.
    LaunchedEffect(viewModel) {
        viewModel.handleRoleRequests(context, roleLauncher)
    }

    // Reading uiState.value here makes this content recompose on each new state.
    TasksContent(uiState = uiState.value, onEvent = viewModel::onEvent)
}
