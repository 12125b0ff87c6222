/*
 * Turns one line of logcat text into an entry: a buffer start line yields null, a line matching
 * the entry pattern becomes an object with UTC time, level, tag and message, and anything else,
 * including any parse error, yields null. Both matchers are reused across calls, so one parser
 * must not be shared between threads.
 */
package app.logcat;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.marketplace.ProductStore;

public final class LogcatParser {
    public static final Pattern BEGIN_MARKER_PATTERN;
    public static final Pattern LINE_PATTERN;
    public final Matcher beginMarkerMatcher = BEGIN_MARKER_PATTERN.matcher("");
    public final Matcher lineMatcher = LINE_PATTERN.matcher("");

    public final ProductStore parse(String input) {
        Object lineMatch;
        Object markerMatch;
        try {
            Matcher markerMatcher = this.beginMarkerMatcher;
            markerMatcher.reset(input);
            if (markerMatcher.matches()) {
                markerMatch = markerMatcher;
            } else {
                markerMatch = null;
            }
            // Buffer header lines carry no log entry
            if (markerMatch != null) {
                return null;
            }
            Matcher parseLineMatcher = this.lineMatcher;
            parseLineMatcher.reset(input);
            if (parseLineMatcher.matches()) {
                lineMatch = parseLineMatcher;
            } else {
                lineMatch = null;
            }
            if (lineMatch == null) {
                return null;
            }
            ProductStore entry = new ProductStore();
            entry.buffer = LogcatParser.parseTimestamp(parseLineMatcher);
            char c = parseLineMatcher.group(5).charAt(0);
            entry.source = c != 'E' ? c != 'F' ? c != 'I' ? c != 'W' ? "debug" : "warn" : "info" : "error" : "error";
            entry.callback = parseLineMatcher.group(6);
            entry.extra = parseLineMatcher.group(7);
            return entry;
        } catch (Throwable th) {
            return null;
        }
    }

    static {
        TimeZone.getTimeZone("UTC");
        BEGIN_MARKER_PATTERN = Pattern.compile("--------- beginning of (.*)");
        // Groups: seconds, fraction, two numeric ids, level letter, tag up to the first colon and
        // space, then the message.
        LINE_PATTERN = Pattern.compile("\\s*(\\d+)\\.(\\d{1,9})\\s+(\\d+)\\s+(\\d+)\\s+(.)\\s+(.*?):\\s(.*)");
    }

    public static GregorianCalendar parseTimestamp(Matcher matchResult) {
        long seconds = Long.parseLong(matchResult.group(1));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(matchResult.group(2));
        // Padding with zeros lets short fractions work: "5" becomes "5000", so the milliseconds
        // are 500.
        stringBuilder.append("000");
        // First three fraction digits are the milliseconds
        String fraction = stringBuilder.toString().substring(0, 3);
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(((seconds * 1000) + ((long) Integer.parseInt(fraction))));
        return calendar;
    }
}
