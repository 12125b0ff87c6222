/*
 * Declares one measurement step that turns a subcompose scope and packed constraints into a
 * MeasureResult.
 */
package app.lambdas;

import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.SubcomposeMeasureScope;

public interface MeasurePolicy {
    MeasureResult measure(SubcomposeMeasureScope scope,
                               long constraints);
}
