/*
 * Static helpers that turn epoch milliseconds into calendar fields, display strings and day
 * boundaries, all through Calendar.getInstance in the default time zone. Display formats follow
 * the user's system date and time settings, and weekday names come from string resources in a
 * Sunday-first array. The alarms use these helpers to find the next midnight, and the service uses
 * them to show the next announcement time.
 */
package com.valvirel.watasiha.timereporter2.Timer;

import android.content.Context;

import com.valvirel.watasiha.timereporter2.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Time {




    /**
     * 86,400,000 ms, a fixed span rather than a calendar day.
     */
    public static final long MILLISECONDS_24HOURS = 24*60*60*1000L;








    /**
     * Builds the time, three spaces, the date, and then the weekday in parentheses, each in the
     * user's system formats.
     */
    public static String format(Context context, long timeMillis){

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return timeFormat.format(calendar.getTime())
                + "   "
                + dateFormat.format(calendar.getTime())
                + getDayOfWeekString(context, calendar);
    }

    public static String getFormatDate(Context context){

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return dateFormat.format(calendar.getTime())
                + getDayOfWeekString(context, calendar);
    }

    public static String getFormatTime(Context context){

        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return timeFormat.format(calendar.getTime());
    }

    private static String getDayOfWeekString(Context context, Calendar calendar){

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 maps it onto the
        // Sunday-first array; Saturday, 7, gives index 6.
        return "(" + getDows(context)[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ")";
    }
    /**
     * Builds a new array from resources on every call, so the names follow the current locale.
     */
    public static String[] getDows(Context context){

        String[] dowStrings = new String[7];
        dowStrings[0] = context.getString(R.string.sun);
        dowStrings[1] = context.getString(R.string.mon);
        dowStrings[2] = context.getString(R.string.tue);
        dowStrings[3] = context.getString(R.string.wed);
        dowStrings[4] = context.getString(R.string.thu);
        dowStrings[5] = context.getString(R.string.fri);
        dowStrings[6] = context.getString(R.string.sat);

        return dowStrings;
    }



    // days from today's day of week to the given time's day of week (0..6)
    public static int getDowDifferenceFromTodays(long timeMillis){

        // Example: today is Friday (6) and the target is Monday (2), so 2 − 6 = −4, which becomes
        // 3 after adding 7.
        int today = getDow(System.currentTimeMillis());
        int day = getDow(timeMillis);

        // returned int = target - today
        int subtracted = day - today;

        // wrap around to the next week
        if(subtracted < 0){
            subtracted += 7;
        }

        return subtracted;
    }


    /**
     * Returns Calendar's 1-based weekday, where Sunday is 1.
     */
    public static int getDow(long timeMillis){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }



    public static int getElapsedMinutesSinceTheBeginningOfToday() {

        return getElapsedMinutesSinceTheBeginningOfDay(System.currentTimeMillis());
    }



    /**
     * Counts whole minutes of local clock time and ignores seconds: 13:45:59 gives 13*60 + 45 =
     * 825, and results range from 0 to 1439.
     */
    public static int getElapsedMinutesSinceTheBeginningOfDay(long timeMillis){

        int min = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        min += calendar.get(Calendar.HOUR_OF_DAY) * 60; // H = M/60
        min += calendar.get(Calendar.MINUTE);           // M = M

        return min;
    }



    // return time
    public static int[] getTime(long timeMillis){

        // 0:year 1:month 2:day 3:hour 4:min 5:sec
        int[] ymdhms = new int[6];


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        ymdhms[0] = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives 1 to 12.
        ymdhms[1] = calendar.get(Calendar.MONTH) + 1;
        ymdhms[2] = calendar.get(Calendar.DATE);
        ymdhms[3] = calendar.get(Calendar.HOUR_OF_DAY);
        ymdhms[4] = calendar.get(Calendar.MINUTE);
        ymdhms[5] = calendar.get(Calendar.SECOND);

        return ymdhms;
    }



    public static int getMinute(long timeMillis){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.MINUTE);
    }


    // for time anounce by TTS
    // "H:M"
    public static String getTimeWithUnit(long timeMillis){

        // 0:hour 1:min 2:sec
        int[] hms = new int[3];


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        hms[0] = calendar.get(Calendar.HOUR_OF_DAY);
        hms[1] = calendar.get(Calendar.MINUTE);
        hms[2] = calendar.get(Calendar.SECOND);


        // The Japanese locale gets hour and minute with unit characters for speech; any other
        // locale gets "H:M" without padding, so 21:07 gives "21:7". The seconds are read but not
        // used.
        if(isSettingLanguageJapanese())
            return hms[0] + "時" + hms[1] + "分";
        else
            return hms[0] + ":" + hms[1];
    }



    /**
     * Checks only the language code of the default locale, whatever the region.
     */
    public static boolean isSettingLanguageJapanese() {

        String s = Locale.getDefault().getLanguage();
        return s.equals("ja");
    }



    // return
    // hh:mm
    public static String getJoinedTimeWithoutDate(int[] time){

        // Expects an array from getTime and reads only indices 3 and 4, so hour 9 and minute 5
        // give "09:05".
        return
                zeroPad(time[3])
                + ":"
                + zeroPad(time[4]);
    }



    // return
    //yyyy:mm:dd:hh:mm
    public static String getJoinedTime(int[] time){

        // The year also goes through zeroPad, but four digits pass through unchanged.
        return
            zeroPad(time[0])
            + ":" + zeroPad(time[1])
            + ":" + zeroPad(time[2])
            + ":" + zeroPad(time[3])
            + ":" + zeroPad(time[4]);
    }


    // pads a single digit with a leading zero
    public static String zeroPad(int b){

        // Pads only one-character results: 7 becomes "07", 12 stays "12", and −5 stays "-5"
        // because its text already has two characters.
        String answer = b + "";
        if(answer.length() == 1){
            return "0" + b;
        }
        return answer;
    }






    // 0:00:00:00
    public static long getTheBeginningOfDay(long timeMillis){

        // 0:year 1:month 2:day 3:hour 4:min 5:sec
        int[] ymdhms = new int[6];


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        ymdhms[0] = calendar.get(Calendar.YEAR);
        ymdhms[1] = calendar.get(Calendar.MONTH) + 1;
        ymdhms[2] = calendar.get(Calendar.DATE);
        ymdhms[3] = calendar.get(Calendar.HOUR_OF_DAY);
        ymdhms[4] = calendar.get(Calendar.MINUTE);
        ymdhms[5] = calendar.get(Calendar.SECOND);

        // Subtracts the clock time from the instant: 15:30:20.450 removes 15*3600000 + 30*60000 +
        // 20*1000 + 450 ms, which leaves local 00:00:00.000 of the same date. The int products
        // stay in range because 23*3600000 is below 2^31.
        return timeMillis
                - ymdhms[3] * 3600000
                - ymdhms[4] * 60000
                - ymdhms[5] * 1000
                - timeMillis % 1000;
    }






    /**
     * Takes minutes since midnight: 125 gives hour 2 and minute 5, shown as "02:05". Values of
     * 1440 or more give hours above 23.
     */
    public static String toHourMinute(int source){

        int hour = source/60;
        int min = source%60;
        return zeroPad(hour) + ":" + zeroPad(min);
    }



    public static boolean isSameDate(long currentTimeMillis, long timeMillis) {

        int[] i = getTime(currentTimeMillis);
        int[] j = getTime(timeMillis);

        // Compares year, month and day only, so any two instants on the same local date match
        // whatever their hours.
        for(int index = 0; index < 3; index++){
            if(i[index] != j[index])
                return false;
        }
        return true;
    }

    public static long add24Hours(long currentTimeMillis) {
        return currentTimeMillis + MILLISECONDS_24HOURS;
    }
}
