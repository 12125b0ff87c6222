/*
 * Maps each WorkId to one WorkRecord and creates the record on its first lookup. The copy
 * constructor builds a separate map holding the same records, so later puts and removes on one
 * tracker leave the other unchanged. Entries can be removed one id at a time, or all together for
 * one work spec id.
 */
package app.util.collections

import androidx.work.impl.StartStopToken as WorkRecord
import androidx.work.impl.model.WorkGenerationalId as WorkId

/**
 * Keeps one [WorkRecord] per [WorkId], created on first lookup.
 */
internal class WorkTimeTracker internal constructor(
    private val workTimes: MutableMap<WorkId, WorkRecord>,
) {
    constructor() : this(
        workTimes = mutableMapOf<WorkId, WorkRecord>(),
    )

    constructor(trackedWorkTimes: WorkTimeTracker) : this(
        workTimes = mutableMapOf<WorkId, WorkRecord>().apply {
            putAll(trackedWorkTimes.workTimes)
        },
    )

    /**
     * Removes and returns all entries whose id belongs to the given work spec.
     */
    fun removeAllForWorkSpec(workSpecId: String): List<WorkRecord> {
        // Matches are collected first and removed afterwards, because removing entries while
        // iterating the map could throw ConcurrentModificationException.
        val toRemove = mutableMapOf<WorkId, WorkRecord>()
        for ((id, record) in workTimes) {
            if (id.workSpecId == workSpecId) {
                toRemove[id] = record
            }
        }

        for (key in toRemove.keys) {
            workTimes.remove(key)
        }

        return toRemove.values.toList()
    }

    fun remove(id: WorkId): WorkRecord? {
        return workTimes.remove(id)
    }

    fun getOrCreate(key: WorkId): WorkRecord {
        val record = workTimes.getOrPut(key) {
            WorkRecord(key)
        }
        return record
    }
}
