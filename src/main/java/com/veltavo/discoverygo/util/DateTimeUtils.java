/*
 * Static helpers that convert between milliseconds, seconds and minutes, format durations and
 * dates, and parse date strings against several formats in turn. Parsing returns null and UTC
 * formatting an empty string when the input cannot be handled.
 */
package com.veltavo.discoverygo.util;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import com.veltavo.desgo.R;
import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    private final static String TAG = com.veltavo.discoverygo.util.CrashlyticsLogger.getTag(DateTimeUtils.class);

    public static long millisToSeconds(long milli) {
        // Rounds to the nearest second, halves up: 1499 gives 1 and 1500 gives 2.
        return Math.round((float) milli / 1000);
    }

    public static String formatDuration(long milli) {
        // Whole seconds, truncated
        long second = Math.round(milli / 1000);
        // Splits into hours, minutes and seconds: 3,725,000 ms is 3725 s, giving {1, 2, 5}.
        int[] time = new int[]{(int) (second / (60 * 60)), (int) (second % (60 * 60) / 60), (int) (second % (60))
        };

        StringBuilder builder = new StringBuilder();

        // Hours appear only when nonzero: 3,725,000 gives "01:02:05" while 65,000 gives "01:05".
        if (time[0] != 0) {
            builder.append(time[0] > 9 ? "" : "0").append(time[0]).append(":");
        }
        builder.append(time[1] > 9 ? "" : "0").append(time[1]).append(":");
        builder.append(time[2] > 9 ? "" : "0").append(time[2]);

        return builder.toString();
    }

    public static String formatDurationShort(long milli) {
        String duration = formatDuration(milli);
        // Drops one leading zero: "01:05" becomes "1:05" and "00:45" becomes "0:45".
        if (duration.charAt(0) == '0') {
            return duration.substring(1, duration.length());
        }
        return duration;
    }

    public static String getRelativeDayLabel(Context context, Date date) {
        Date now = new Date();
        // Whole hours until the date, truncated toward zero; past dates give zero or negative
        // values and so fall into the first branch.
        long secondsFromNow = (date.getTime() - now.getTime()) / TimeUnit.HOURS.toMillis(1);
        long day = TimeUnit.DAYS.toHours(1);

        // Up to 24 hours reads as today and up to 48 as tomorrow; beyond that, whole days are
        // counted, so 30 hours gives tomorrow and 75 hours gives 75 / 24 = 3 days.
        if (secondsFromNow <= day) {
            return context.getString(R.string.today);
        } else if (secondsFromNow <= day * 2) {
            return context.getString(R.string.tomorrow);
        } else {
            return context.getString(R.string.in) + " " + secondsFromNow / day + " " + context.getString(R.string.days);
        }
    }

    public static Date parseDate(String dateString) {

        Date date;

        if (Strings.isNullOrEmpty(dateString)) {
            return null;
        }

        // Each known format is tried in turn
        try {
            // The first three formats use the default locale; this one expects a full timestamp
            // with a numeric zone offset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            date = sdf.parse(dateString);
            return date;
        } catch (Exception ex) {
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(dateString);
            return date;
        } catch (Exception ex) {
        }

        try {
            java.text.DateFormat format = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy")
                    : new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy");
            date = format.parse(dateString);
            return date;
        } catch (Exception ex) {
        }

        try {
            // Locale.US lets English day and month names parse whatever the device locale; the
            // lowercase z accepts zone names.
            java.text.DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            date = format.parse(dateString);
            return date;
        } catch (Exception ex) {
        }

        // Reached only when every format has failed.
        com.veltavo.discoverygo.util.CrashlyticsLogger.logWarning(String.format("getDateFromString Error Parsing Date (%s) ", dateString));
        return null;
    }

    public static String formatDate(Date date, String format) {

        if (date != null) {
            // Uses Android's DateFormat patterns, which follow the default zone; a null date gives
            // null.
            return DateFormat.format(format, date).toString();
        }

        return null;
    }

    public static String formatDateUtc(Date date, String format) {
        String dateStr = "";
        // The formatter is set to UTC so the output does not depend on the device zone.
        java.text.DateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTime(date);
                cal.getTime();
                dateStr = formatter.format(date);
            } catch (Exception ex) {
                com.veltavo.discoverygo.util.CrashlyticsLogger.logWarning(String.format("getDateFromString Error Parsing Date (%s) ", date.toString()));
            }
        } catch (Throwable ignored) {
            // A null date also fails while logging; the result stays empty
        }

        return dateStr;
    }

    public static String getTimeZoneOffsetHours() {
        TimeZone tz = TimeZone.getDefault();
        // Takes the zone's current offset, DST included only when in effect, then truncates to
        // whole hours. For example, a +5:30 zone gives "5".
        return String.format("%d", TimeUnit.MILLISECONDS.toHours(tz.getOffset(System.currentTimeMillis())));
    }

    public static long secondsToRoundedMinutes(long seconds) {
        // Rounds half up on the leftover seconds: 89 s gives 1 minute and 90 s gives 2.
        return (seconds / TimeUnit.MINUTES.toSeconds(1)) + ((seconds % TimeUnit.MINUTES.toSeconds(1)) < 30 ? 0 : 1);
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000;
    }
}
