/*
 * Holds one shared API object, created through StringResources.lazy with LazyMode.NONE and
 * Initializers.API_FACTORY.
 */
package app.api2;

import core.LazyMode;
import resources.StringResources;

public abstract class ApiHolder {
    public static final Object API = StringResources.lazy(LazyMode.NONE, Initializers.API_FACTORY);
}
