/*
 * Schedules TimerService's announcement command at an absolute time chosen by the caller, using
 * request code 0.
 */
package com.valvirel.watasiha.timereporter2.Timer;

import android.content.Context;

class IntervalAlarm extends Alarm {




    static final String COMMAND = "receiveAlarm";


    private Reporter reporter;




    IntervalAlarm(Context context, Reporter reporter) {

        this.reporter = reporter;

        init(context, COMMAND, 0);
    }




    void setNextTime(long nextNotifyingTimeMs) {

        // Cancelling first leaves at most one announcement alarm pending.
        cancel();
        set(nextNotifyingTimeMs);
    }
}
