package app.sync;

import java.util.Map;

import app.auth.email.EmailScreenKt;

/**
 * Holds the container and scope module, and builds the fixed table of flags.
 */
public final class FeatureFlagsRegistry implements pa.a_2, pa.f_2, sa.a_2, InjectionScope {
    public final AppContainer component;
    public final ScopeModule module;

    public FeatureFlagsRegistry(AppContainer appContainer, ScopeModule scopeModule) {
        this.component = appContainer;
        this.module = scopeModule;
    }

    public final ta.b_2 buildFeatureFlags() {
        // The expected size of 23 matches the number of entries added below; the backing array has
        // the same size.
        cd.d_2.k(23, "expectedSize");
        e1.n_2 builder = new e1.n_2(2, (byte) 0);
        builder.c = new Map.Entry[23];
        builder.b = 0;
        // Every entry is enabled; none is ever set to false here.
        Boolean enabled = Boolean.TRUE;
        builder.k(enabled, "of.g");
        builder.k(enabled, "ve.e0");
        builder.k(enabled, "gf.n");
        builder.k(enabled, "dg.t0");
        builder.k(enabled, "pf.s");
        builder.k(enabled, "sf.q0");
        builder.k(enabled, "xe.k");
        builder.k(enabled, "cf.l");
        builder.k(enabled, "wf.h");
        // This local is never read, so it has no effect on the table.
        int unsetFlags = EmailScreenKt.UNSET_FLAGS;
        builder.k(enabled, "ef.p");
        builder.k(enabled, "rf.m");
        builder.k(enabled, "gg.u");
        builder.k(enabled, "kd.e0");
        builder.k(enabled, "jg.k");
        builder.k(enabled, "ng.l");
        builder.k(enabled, "ye.h");
        builder.k(enabled, "af.a0");
        builder.k(enabled, "pg.v");
        builder.k(enabled, "xf.c");
        builder.k(enabled, "rg.k");
        builder.k(enabled, "tf.r");
        builder.k(enabled, "yf.e");
        builder.k(enabled, "uf.m");
        k8.q_2 flags = builder.b();
        return new ta.b_2(flags);
    }
}
