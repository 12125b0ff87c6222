/*
 * Base type for log lines, holding a truncation flag and a sequence number.
 */
package app.logcat;

public abstract class LogLineBase {
    public boolean isTruncated;
    public int sequenceNumber;
}
