/*
 * A device token record with JSON field names for its app id and for the distinct id it was
 * delivered for. withDistinctId copies a record and replaces only that delivered id; passing null
 * clears it.
 */
package app.ui2

import com.google.gson.annotations.SerializedName as JsonName

data class PendingRecord(
        @JsonName("device_token") val deviceToken: String,
        @JsonName("app_id") val appId: String,
        @JsonName("delivered_for_distinct_id") val deliveredForDistinctId: String?
) {

    companion object {
        @JvmStatic
        fun withDistinctId(pendingRecord: PendingRecord, distinctId: String?): PendingRecord {
            return PendingRecord(pendingRecord.deviceToken, pendingRecord.appId, distinctId)
        }
    }
}
