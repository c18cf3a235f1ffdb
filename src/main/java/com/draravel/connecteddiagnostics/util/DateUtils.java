/*
 * Converts between millisecond timestamps, date strings and readable text for display. getTimeAgo
 * and getTimeAgoLocalized put a time span into the largest fitting unit and add a resource suffix.
 * convertDateString and convertToLocalTime parse a UTC string and reformat it, and in demo mode
 * they first shift it forward by an offset computed from getGmtNow. parseDate and formatDate parse
 * in the device's default zone. Parse failures are logged through ReportUtils and come back as 0,
 * null or an empty string instead of being thrown.
 */
package com.draravel.connecteddiagnostics.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.draravel.connecteddiagnostics.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static long getCurrentMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns start minus end, so the result is positive only when start is the later time.
     */
    public static long diffMillis(long start, long end) {
        return start - end;
    }

    public static long parseDateToMillis(String date) {
        // The pattern is a full month name, a two-digit day and a four-digit year, read in the
        // default locale, so month names must be in the device's language.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        try {
            return formatter.parse(date).getTime();
        } catch (ParseException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        }
        // Unparseable text gives 0, which callers can't tell apart from the epoch.
        return 0;
    }

    public static String getTimeAgo(Context context, long start, long end) {
        // The sign is split off so the buckets work on the absolute span, and a negative span gets
        // a leading "-".
        long diff = end - start;
        boolean isNegative = false;
        if (diff < 0) {
            diff *= -1;
            isNegative = true;
        }
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long weeks = days / 7;
        // Months are 30-day blocks and years are 365-day blocks, so the units don't nest exactly.
        long months = days / 30L;
        long years = days / 365;

        StringBuffer timeago = new StringBuffer();

        if (isNegative) {
            timeago.append("-");
        }

        // Each branch picks the largest unit whose threshold the span is under. For example,
        // 90,000 ms gives seconds 90 and minutes 1, so the minute branch appends "1" plus m_ago.
        // Spans of 0 or 1 second print as 1.
        if (seconds < 60) {
            if (seconds > 1) {
                timeago.append(seconds + context.getString(R.string.s_ago));
            } else {
                timeago.append(1 + context.getString(R.string.s_ago));
            }
        } else if (seconds < 60 * 60) {
            if (minutes > 1) {
                timeago.append(minutes + context.getString(R.string.m_ago));
            } else {
                timeago.append(1 + context.getString(R.string.m_ago));
            }
        } else if (seconds < 60 * 60 * 24) {
            if (hours > 1) {
                timeago.append(hours + context.getString(R.string.h_ago));
            } else {
                timeago.append(1 + context.getString(R.string.h_ago));
            }
        } else if (seconds < 60 * 60 * 24 * 7) {
            if (days > 1) {
                timeago.append(days + context.getString(R.string.d_ago));
            } else {
                timeago.append(1 + context.getString(R.string.d_ago));
            }
        } else if (seconds < 60 * 60 * 24 * 30) {
            // This branch covers 7 to 29 days: 20 days gives weeks 2, while 7 to 13 days print 1.
            if (weeks > 1) {
                timeago.append(weeks + context.getString(R.string.w_ago));
            } else {
                timeago.append(1 + context.getString(R.string.w_ago));
            }
        } else if (seconds < 60 * 60 * 24 * 30 * 12) {
            if (months > 1) {
                timeago.append(months + context.getString(R.string.mon_ago));
            } else {
                timeago.append(1 + context.getString(R.string.mon_ago));
            }
        } else {
            // The year threshold above is 360 days (30*12), but years divides by 365, so spans of
            // 360 to 364 days have years 0 and print as 1.
            if (years > 1) {
                timeago.append(years + context.getString(R.string.y_ago));
            } else {
                timeago.append(1 + context.getString(R.string.y_ago));
            }
        }

        return timeago.toString();
    }

    /**
     * Uses the same buckets as getTimeAgo, but fills a format placeholder in each resource string
     * with the count passed as a String. Only "es" produces text; any other language returns just
     * "-" for a negative span, or an empty string. localeLang must be non-null because equals is
     * called on it.
     */
    @SuppressLint("StringFormatInvalid")
    public static String getTimeAgoLocalized(Context context, long start, long end, String localeLang) {
        long diff = end - start;
        boolean isNegative = false;
        if (diff < 0) {
            diff *= -1;
            isNegative = true;
        }
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long weeks = days / 7;
        long months = days / 30L;
        long years = days / 365;

        StringBuffer timeago = new StringBuffer();

        if (isNegative) {
            timeago.append("-");
        }

        String timeAgoString = "";

        if (localeLang.equals("es")) {

            if (seconds < 60) {
                if (seconds > 1) {
                    timeAgoString = String.format(context.getString(R.string.s_ago), seconds + "");
                } else {
                    timeAgoString = String.format(context.getString(R.string.s_ago), "1");
                }
            } else if (seconds < 60 * 60) {
                if (minutes <= 1) {
                    timeAgoString = String.format(context.getString(R.string.m_ago), "1");
                } else {
                    timeAgoString = String.format(context.getString(R.string.m_ago), minutes + "");
                }
            } else if (seconds < 60 * 60 * 24) {
                if (hours <= 1) {
                    timeAgoString = String.format(context.getString(R.string.h_ago), "1");
                } else {
                    timeAgoString = String.format(context.getString(R.string.h_ago), hours + "");
                }
            } else if (seconds < 60 * 60 * 24 * 7) {
                if (days <= 1) {
                    timeAgoString = String.format(context.getString(R.string.d_ago), "1");
                } else {
                    timeAgoString = String.format(context.getString(R.string.d_ago), days + "");
                }
            } else if (seconds < 60 * 60 * 24 * 30) {
                if (weeks <= 1) {
                    timeAgoString = String.format(context.getString(R.string.w_ago), "1");
                } else {
                    timeAgoString = String.format(context.getString(R.string.w_ago), weeks + "");
                }
            } else if (seconds < 60 * 60 * 24 * 30 * 12) {
                if (months <= 1) {
                    timeAgoString = String.format(context.getString(R.string.mon_ago), "1");
                } else {
                    timeAgoString = String.format(context.getString(R.string.mon_ago), months + "");
                }
            } else {
                if (years > 1) {
                    timeAgoString = String.format(context.getString(R.string.y_ago), years + "");
                } else {
                    timeAgoString = String.format(context.getString(R.string.y_ago), "1");
                }
            }
            timeago.append(timeAgoString);
        }

        return timeago.toString();
    }

    /**
     * Parses date as UTC using fromPattern and the app locale, then renders it for display.
     * Returns an empty string when either input is blank or the parse fails.
     */
    public static String convertDateString(final Context context, String date, String fromPattern) {
        String toPattern = "";
        Date parsedDate = null;

        if (ReportUtils.isNotBlank(date) && ReportUtils.isNotBlank(fromPattern)) {
            final SimpleDateFormat format = new SimpleDateFormat(fromPattern, ReportUtils.getLocale(context));
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                parsedDate = format.parse(date);
            } catch (ParseException e) {
                ReportUtils.logMessagePair("MCD", e.getMessage());
            }
        }

        if (parsedDate != null) {
            // In demo mode the parsed time moves forward by the gap between getGmtNow and a fixed
            // millisecond constant, so the same input renders later the later the call is made.
            if (ReportUtils.isDemoMode()) {
                long diff = getGmtNow(context).getTime() - 1522124237341L;
                parsedDate.setTime(parsedDate.getTime() + diff);
            }
            // Spanish uses the locale's LONG date and time style instead of the fixed pattern
            // below.
            if (ReportUtils.getLocaleLanguage(context).equals("es")) {
                return DateFormat.getDateTimeInstance(
                        DateFormat.LONG,
                        DateFormat.LONG,
                        ReportUtils.getLocale(context))
                        .format(parsedDate);
            }
            toPattern = "MMMM dd, yyyy 'at' hh:mm:ss a zzz";
            final SimpleDateFormat toFormat = new SimpleDateFormat(toPattern, ReportUtils.getLocale(context));
            // Output is in the device's default zone, so the same UTC input renders differently on
            // devices in different zones.
            toFormat.setTimeZone(TimeZone.getDefault());
            return toFormat.format(parsedDate);
        }
        return toPattern;
    }

    /**
     * Formats the current time as GMT wall-clock text, then parses it back with the parser's
     * default zone. The returned Date is therefore shifted from the real instant by the device's
     * UTC offset: at UTC+2 it lies 2 hours earlier. Milliseconds are also dropped.
     */
    public static Date getGmtNow(Context context) {
        String formatString = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(formatString, ReportUtils.getLocale(context));
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String outString = format.format(new Date());
        SimpleDateFormat parser = new SimpleDateFormat(formatString, ReportUtils.getLocale(context));
        try {
            return parser.parse(outString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * No zone is set, so the text is read in the device's default zone, unlike the UTC parse in
     * convertDateString.
     */
    public static Date parseDate(String date, String fromPattern, Context context) {
        if (ReportUtils.isNotBlank(date) && ReportUtils.isNotBlank(fromPattern)) {
            final SimpleDateFormat format = new SimpleDateFormat(fromPattern, ReportUtils.getLocale(context));
            try {
                return format.parse(date);
            } catch (ParseException e) {
                ReportUtils.logMessagePair("MCD", e.getMessage());
            }
        }
        return null;
    }

    public static boolean isOlderThanDays(long start, long end, int numOfDays) {
        long diff = DateUtils.diffMillis(start, end);
        // 24L forces long arithmetic so large day counts don't overflow int; numOfDays 2 gives a
        // limit of 172,800,000 ms, and the method is true only when start minus end exceeds it.
        long limit = numOfDays * 24L * 60 * 60 * 1000;

        return diff > limit;
    }

    public static String convertToLocalTime(final Context context, String date, String fromPattern) {
        // The input is parsed as UTC and shown in the device's time zone
        String toPattern = "";
        Date parsedDate = null;

        // Taken from a default Calendar, so this is the device's current default zone.
        TimeZone localTimeZone = Calendar.getInstance().getTimeZone();

        if (ReportUtils.isNotBlank(date) && ReportUtils.isNotBlank(fromPattern)) {
            final SimpleDateFormat format = new SimpleDateFormat(fromPattern, ReportUtils.getLocale(context));
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                parsedDate = format.parse(date);
            } catch (ParseException e) {
                ReportUtils.logMessagePair("MCD", e.getMessage());
            }
        }

        if (parsedDate != null) {
            if (ReportUtils.isDemoMode()) {
                long diff = getGmtNow(context).getTime() - 1522124237341L;
                parsedDate.setTime(parsedDate.getTime() + diff);
            }
            if (ReportUtils.getLocaleLanguage(context).equals("es")) {
                return DateFormat.getDateTimeInstance(
                        DateFormat.LONG,
                        DateFormat.LONG,
                        ReportUtils.getLocale(context))
                        .format(parsedDate);
            }
            toPattern = "yyyy-MM-dd 'at' HH.mm.ss a zzz";
            // No locale is passed, so the default locale is used; the pattern pairs 24-hour HH
            // with an AM/PM marker, so 14:05:09 prints as 14.05.09 PM.
            final SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
            toFormat.setTimeZone(localTimeZone);
            return toFormat.format(parsedDate);
        }
        return toPattern;
    }

    public static String formatDate(String dateStr, String format, Context context) {
        // Input must match "yyyy-MM-dd HH:mm:ss" in the default zone; otherwise an empty string
        // comes back.
        Date date = parseDate(dateStr, "yyyy-MM-dd HH:mm:ss", context);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (date != null) {
            return simpleDateFormat.format(date);
        } else {
            return "";
        }
    }
}
