/*
 * Packs nine behaviours into one Function1, chosen by the kind given at construction, with now
 * used by every branch. Kind 0 stores now in a PreferenceEditor, kinds 1, 2 and 7 pass now, with
 * sizes and points derived from the argument, into calls on it, and kinds 3 to 6 test whether a
 * map entry is at least 30 minutes older than now. Any other kind runs a workspec query and maps
 * each row to a z5.n_2. The argument must be the type the chosen kind casts it to, or a
 * ClassCastException is thrown. Results differ by kind: null, Unit, Boolean, a list, or whatever
 * scope.a returns.
 */
package app.workdb

import app.prefs.PreferenceEditor
import purchases.Amount
import purchases.Candidate
import purchases.Payment

class WorkSpecQuery(
    private val now: Long,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        when (kind) {
            // Returns null, unlike the other non-Boolean branches, which return Unit or a computed
            // result.
            0 -> {
                (it as PreferenceEditor).put(PreferenceKeys.valueKey, now)
                return null
            }
            1 -> {
                val scope = it as p1.c_2
                // Reads the high 32 bits of the packed long as a Float, the same half pack uses
                // for x; if those bits hold 48f, radius is 24f.
                val radius = Float.fromBits((scope.a.b() shr 32).toInt()) / 2.0f
                val image = q0.w0_2.q(scope, radius)
                val colorFilter = s1.j_2(now, 5)
                // The branch's result is whatever scope.a returns for the built value.
                return scope.a(f0.c_2(radius, image, colorFilter))
            }
            2 -> {
                val receiver = it as s2.k_2
                // receiver.d's result is discarded; the branch always returns Unit.
                receiver.d(q0.m0_2.c, q0.l0_2(f0.m0_2.Cursor, now, q0.k0_2.Middle, true))
                return Unit
            }
            // Entries expire after 30 minutes.
            3 -> {
                val entry = it as Map.Entry<*, *>
                // The boundary is inclusive: with now 2,000,000 and createdAt 200,000 the age is
                // exactly 1,800,000 ms, so the entry counts as expired.
                return now - (entry.value as Amount).createdAt >= 1800000L
            }
            4 -> {
                val entry = it as Map.Entry<*, *>
                // Same age rule as kind 3, but the entry's value must be a Candidate.
                return now - (entry.value as Candidate).createdAt >= 1800000L
            }
            5 -> {
                val entry = it as Map.Entry<*, *>
                // Same age rule, for Payment values.
                return now - (entry.value as Payment).createdAt >= 1800000L
            }
            6 -> {
                val entry = it as Map.Entry<*, *>
                // Here the value itself is the timestamp; toLong accepts any Number type and drops
                // the fraction of a Double.
                return now - (entry.value as Number).toLong() >= 1800000L
            }
            7 -> {
                val drawScope = it as u1.d_2
                // The drawing is laid out on a 16 x 16 grid.
                val unit = Float.fromBits((drawScope.b() shr 32).toInt()) / 16.0f
                val strokeWidth = unit * 1.5f
                val at2 = 2.0f * unit
                val at10 = unit * 10.0f
                // The five calls take (2,2) to (2,10), (2,10) to (4,12), (4,12) to (13,12), then
                // (10,9) and (10,15) each paired with (13,12). pack masks y to its low 32 bits
                // because toLong sign-extends, and a negative y would otherwise overwrite x.
                drawScope.k(now, pack(at2, at2), pack(at2, at10), strokeWidth, 1)
                val at4 = 4.0f * unit
                val at12 = 12.0f * unit
                drawScope.k(now, pack(at2, at10), pack(at4, at12), strokeWidth, 1)
                val at13 = 13.0f * unit
                drawScope.k(now, pack(at4, at12), pack(at13, at12), strokeWidth, 1)
                drawScope.k(now, pack(at10, 9.0f * unit), pack(at13, at12), strokeWidth, 1)
                drawScope.k(now, pack(at13, at12), pack(at10, unit * 15.0f), strokeWidth, 1)
                return Unit
            }
            else -> {
                // Reached for every kind outside 0 to 7, not only 8.
                val connection = it as g5.a_2
                // Selects workspec rows whose last_enqueue_time is at or after now and whose state
                // is 2, 3 or 5, newest enqueue first, so the returned list keeps that order.
                val statement = connection.k0("SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC")
                // The finally block closes the statement both after the return and on any
                // exception thrown while reading.
                try {
                    statement.b(1, now)
                    // All these lookups run once, before any row is read, and each result is
                    // reused for every row.
                    val idIndex = cd.d_2.z(statement, "id")
                    val stateIndex = cd.d_2.z(statement, "state")
                    val workerClassNameIndex = cd.d_2.z(statement, "worker_class_name")
                    val inputMergerClassNameIndex = cd.d_2.z(statement, "input_merger_class_name")
                    val inputIndex = cd.d_2.z(statement, "input")
                    val outputIndex = cd.d_2.z(statement, "output")
                    val initialDelayIndex = cd.d_2.z(statement, "initial_delay")
                    val intervalDurationIndex = cd.d_2.z(statement, "interval_duration")
                    val flexDurationIndex = cd.d_2.z(statement, "flex_duration")
                    val runAttemptCountIndex = cd.d_2.z(statement, "run_attempt_count")
                    val backoffPolicyIndex = cd.d_2.z(statement, "backoff_policy")
                    val backoffDelayDurationIndex = cd.d_2.z(statement, "backoff_delay_duration")
                    val lastEnqueueTimeIndex = cd.d_2.z(statement, "last_enqueue_time")
                    val minimumRetentionDurationIndex = cd.d_2.z(statement, "minimum_retention_duration")
                    val scheduleRequestedAtIndex = cd.d_2.z(statement, "schedule_requested_at")
                    val runInForegroundIndex = cd.d_2.z(statement, "run_in_foreground")
                    val outOfQuotaPolicyIndex = cd.d_2.z(statement, "out_of_quota_policy")
                    val periodCountIndex = cd.d_2.z(statement, "period_count")
                    val generationIndex = cd.d_2.z(statement, "generation")
                    val nextScheduleTimeOverrideIndex = cd.d_2.z(statement, "next_schedule_time_override")
                    val nextScheduleTimeOverrideGenerationIndex = cd.d_2.z(statement, "next_schedule_time_override_generation")
                    val stopReasonIndex = cd.d_2.z(statement, "stop_reason")
                    val traceTagIndex = cd.d_2.z(statement, "trace_tag")
                    val backoffOnSystemInterruptionsIndex = cd.d_2.z(statement, "backoff_on_system_interruptions")
                    val requiredNetworkTypeIndex = cd.d_2.z(statement, "required_network_type")
                    val requiredNetworkRequestIndex = cd.d_2.z(statement, "required_network_request")
                    val requiresChargingIndex = cd.d_2.z(statement, "requires_charging")
                    val requiresDeviceIdleIndex = cd.d_2.z(statement, "requires_device_idle")
                    val requiresBatteryNotLowIndex = cd.d_2.z(statement, "requires_battery_not_low")
                    val requiresStorageNotLowIndex = cd.d_2.z(statement, "requires_storage_not_low")
                    val triggerContentUpdateDelayIndex = cd.d_2.z(statement, "trigger_content_update_delay")
                    val triggerMaxContentDelayIndex = cd.d_2.z(statement, "trigger_max_content_delay")
                    val contentUriTriggersIndex = cd.d_2.z(statement, "content_uri_triggers")
                    val list = ArrayList<z5.n_2>()
                    // Each true result from b0 yields one z5.n_2; if the first call returns false
                    // the branch returns an empty list.
                    while (statement.b0()) {
                        val id = statement.x(idIndex)
                        // Integer columns are read as Long and narrowed with toInt before
                        // conversion, so a value outside Int range wraps: 4,294,967,297 becomes 1.
                        val state = sd.c_2.p(statement.getLong(stateIndex).toInt())
                        val workerClassName = statement.x(workerClassNameIndex)
                        val inputMergerClassName = statement.x(inputMergerClassNameIndex)
                        val input = sb.a_2.v(statement.getBlob(inputIndex))
                        val output = sb.a_2.v(statement.getBlob(outputIndex))
                        val initialDelay = statement.getLong(initialDelayIndex)
                        val intervalDuration = statement.getLong(intervalDurationIndex)
                        val flexDuration = statement.getLong(flexDurationIndex)
                        val runAttemptCount = statement.getLong(runAttemptCountIndex).toInt()
                        val backoffPolicy = sd.c_2.m(statement.getLong(backoffPolicyIndex).toInt())
                        val backoffDelayDuration = statement.getLong(backoffDelayDurationIndex)
                        val lastEnqueueTime = statement.getLong(lastEnqueueTimeIndex)
                        val minimumRetentionDuration = statement.getLong(minimumRetentionDurationIndex)
                        val scheduleRequestedAt = statement.getLong(scheduleRequestedAtIndex)
                        // Any nonzero value is true, so 1 and 2 both give true.
                        val runInForeground = statement.getLong(runInForegroundIndex).toInt() != 0
                        val outOfQuotaPolicy = sd.c_2.o(statement.getLong(outOfQuotaPolicyIndex).toInt())
                        val periodCount = statement.getLong(periodCountIndex).toInt()
                        val generation = statement.getLong(generationIndex).toInt()
                        val nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideIndex)
                        val nextScheduleTimeOverrideGeneration = statement.getLong(nextScheduleTimeOverrideGenerationIndex).toInt()
                        val stopReason = statement.getLong(stopReasonIndex).toInt()
                        // trace_tag and backoff_on_system_interruptions are the only columns
                        // checked with isNull, so they alone can become null.
                        val traceTag = if (statement.isNull(traceTagIndex)) null else statement.x(traceTagIndex)
                        val backoffFlag = if (statement.isNull(backoffOnSystemInterruptionsIndex)) null else statement.getLong(backoffOnSystemInterruptionsIndex).toInt()
                        // Three states: NULL stays null, 0 becomes false, any other value true.
                        val backoffOnSystemInterruptions = if (backoffFlag == null) null else backoffFlag != 0

                        val networkType = sd.c_2.n(statement.getLong(requiredNetworkTypeIndex).toInt())
                        val networkRequest = sd.c_2.t(statement.getBlob(requiredNetworkRequestIndex))
                        val requiresCharging = statement.getLong(requiresChargingIndex).toInt() != 0
                        val requiresDeviceIdle = statement.getLong(requiresDeviceIdleIndex).toInt() != 0
                        val requiresBatteryNotLow = statement.getLong(requiresBatteryNotLowIndex).toInt() != 0
                        val requiresStorageNotLow = statement.getLong(requiresStorageNotLowIndex).toInt() != 0
                        // Arguments are positional, so their order must match z5.n_2's parameters;
                        // the network, requires and trigger columns are grouped into an r5.e_2
                        // built inline, whose trigger delays and content_uri_triggers blob are
                        // read straight from the row.
                        list.add(
                            z5.n_2(
                                id,
                                state,
                                workerClassName,
                                inputMergerClassName,
                                input,
                                output,
                                initialDelay,
                                intervalDuration,
                                flexDuration,
                                r5.e_2(
                                    networkRequest,
                                    networkType,
                                    requiresCharging,
                                    requiresDeviceIdle,
                                    requiresBatteryNotLow,
                                    requiresStorageNotLow,
                                    statement.getLong(triggerContentUpdateDelayIndex),
                                    statement.getLong(triggerMaxContentDelayIndex),
                                    sd.c_2.c(statement.getBlob(contentUriTriggersIndex)),
                                ),
                                runAttemptCount,
                                backoffPolicy,
                                backoffDelayDuration,
                                lastEnqueueTime,
                                minimumRetentionDuration,
                                scheduleRequestedAt,
                                runInForeground,
                                outOfQuotaPolicy,
                                periodCount,
                                generation,
                                nextScheduleTimeOverride,
                                nextScheduleTimeOverrideGeneration,
                                stopReason,
                                traceTag,
                                backoffOnSystemInterruptions,
                            ),
                        )
                    }
                    return list
                } finally {
                    statement.close()
                }
            }
        }
    }

    // Packs two floats into one long: x in the high 32 bits, y in the low 32 bits.
    private fun pack(x: Float, y: Float): Long =
        (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}
