/*
 * Builds one static value at class load from a NavRouteLambda with index 3, and every reader
 * shares it.
 */
package app.onboarding;

import auth.NavRouteLambda;
import h1.d_2;

public abstract class OnboardingStateCache {
    public static final d_2 stateCache;

    static {
        NavRouteLambda navLambda = new NavRouteLambda(3);
        stateCache = new d_2(navLambda, false, -1846940200);
    }
}
