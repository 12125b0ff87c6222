/*
 * Passes the session and statisticsInfo.a to af.x_2 inside coroutineScope, returning early unless
 * owner.v is true and owner.q_3 is non-null.
 */
package app.dispatch3

import kotlinx.coroutines.coroutineScope
import app.dispatch3.z_2

class StatsCollectJob(
    private val owner: z_2,
) : suspend (s.c1_2, r1.b_2) -> Unit {
    override suspend fun invoke(
        session: s.c1_2,
        statisticsInfo: r1.b_2,
    ) {
        if (!owner.v) return
        val billingClient = owner.q_3 ?: return
        coroutineScope(af.x_2(session, statisticsInfo.a, billingClient, owner, null))
    }
}
