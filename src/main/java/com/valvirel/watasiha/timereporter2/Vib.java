/*
 * Plays a fixed vibration pattern once, restarting it on each call.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.os.Vibrator;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;

public class Vib {
	private Vibrator vibrator;
    private long[] pattern = {
		    100,
			300,
			100,
			300,
			100,
			1000
    };
	public Vib(TimerService timerService) {
		vibrator = (Vibrator) timerService.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void execute() {
        vibrator.cancel();
        // Entries alternate wait and vibrate milliseconds, starting with a wait. -1 plays the
        // pattern once without repeating.
        vibrator.vibrate(pattern, -1);
	}
}
