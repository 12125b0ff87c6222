package cashback.reward

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.LocalAppColors
import cashback.tasks.ui.ConflictDismissed
import cashback.tasks.ui.TasksEvent
import com.vffin.browsershell.R
import java.math.BigDecimal
import money.formatAmount

/** The parts of the tasks screen's reward dialog, shown while a claimed reward is set. */

/** Acknowledges the reward: clears it (and any conflict) from the screen state. */
@Composable
fun RewardConfirmButton(onEvent: (TasksEvent) -> Unit) {
    TextButton(onClick = { onEvent(ConflictDismissed) }) {
        Text(text = stringResource(R.string.tasks_reward_ok))
    }
}

@Composable
fun RewardIcon() {
    Icon(imageVector = Icons.Filled.Star, contentDescription = null, tint = LocalAppColors.current.accent)
}

/** The claimed [amount] as the dialog's title. */
@Composable
fun RewardTitle(amount: BigDecimal) {
    Text(text = stringResource(R.string.tasks_reward_title, amount.formatAmount()))
}
