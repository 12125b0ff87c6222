/*
 * Empty marker interface; FeatureFlagsRegistry implements it.
 */
package app.sync;

public interface InjectionScope {}
