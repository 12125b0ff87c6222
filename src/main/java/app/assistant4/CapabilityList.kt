package app.assistant4

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalAppTypography

/** What the assistant offers on an empty chat; on a product page the questions are about that product. */
private val generalPrompts = listOf("Подбери товар по описанию", "Сравни цены на маркетплейсах", "Помоги выбрать подарок")
private val productPrompts = listOf("Стоит ли покупать этот товар?", "Что пишут в отзывах?", "Найди дешевле на других площадках")

/**
 * The empty chat's list of what the assistant can do: a tapped entry is asked as a question
 * ([onSubmit]). While [isLoading] a spinner stands in for it; its height goes to [onHeightChanged].
 */
@Composable
fun CapabilityList(
    isLoading: Boolean,
    isProductPage: Boolean,
    modifier: Modifier,
    onHeightChanged: (Int) -> Unit,
    onSubmit: (String) -> Unit,
) {
    val colors = LocalAppColors.current
    Column(
        modifier.fillMaxWidth().onSizeChanged { onHeightChanged(it.height) },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (isLoading) {
            CircularProgressIndicator(color = colors.accent)
            return@Column
        }
        for (prompt in if (isProductPage) productPrompts else generalPrompts) {
            Text(
                prompt,
                modifier = Modifier.fillMaxWidth()
                    .background(colors.surface, RoundedCornerShape(12.dp))
                    .clickable { onSubmit(prompt) }
                    .padding(12.dp),
                color = colors.textPrimary,
                style = LocalAppTypography.current.bodyMedium,
            )
        }
    }
}
