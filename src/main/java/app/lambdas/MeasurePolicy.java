package app.lambdas;

import layout.MeasureResultScope;

/**
 * Measures with the given packed constraints and returns the layout result scope.
 */
public interface MeasurePolicy {
    MeasureResultScope measure(FqnScheme scope,
                               long constraints);
}
