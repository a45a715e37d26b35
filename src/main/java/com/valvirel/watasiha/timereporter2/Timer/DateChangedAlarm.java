/*
 * Schedules TimerService's date-change command just after the next local midnight, with request
 * code 1 so it never replaces the interval alarm.
 */
package com.valvirel.watasiha.timereporter2.Timer;

import android.content.Context;

public class DateChangedAlarm extends Alarm {


    static final String COMMAND = "dateChanged";




    DateChangedAlarm(Context context){

        init(context, COMMAND, 1);
    }




    void setNextTime(){

        cancel();

        long triggerAtMillis = Time.add24Hours(System.currentTimeMillis());
        // At 15:30, adding 24 hours lands on 15:30 the next day; stripping the clock time gives
        // that day's 00:00:00.000, then 10 ms more.
        triggerAtMillis = Time.getTheBeginningOfDay(triggerAtMillis)
                + 10; /* 10 ms past the beginning of the next day. */

        set(triggerAtMillis);
    }
}
