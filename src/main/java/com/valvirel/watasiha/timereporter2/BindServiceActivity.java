/*
 * Adds binding to the timer service on top of the ad handling. On resume it binds only if
 * TimerService.isAlive. On pause it runs a subclass hook, asks the connected service to restart if
 * its timer is on, and unbinds. The service reference is set when the connection arrives and
 * cleared on disconnect or unbind, so it can be null while mBound is true.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;

public class BindServiceActivity extends AdActivity {

    private TimerService    timerService;
    private boolean         mBound = false;
    private Intent          serviceIntent;

    void bindService() {
        // Bound from the request on, so a pause before the connection arrives still unbinds.
        mBound = bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
    }

    private void unbindService() {

        // Guarded by mBound, so a pause without a successful bind does not call unbindService.
        if(mBound) {
            unbindService(mConnection);
            mBound = false;
            timerService = null;
        }

    }


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            TimerService.LocalBinder binder =
                    (TimerService.LocalBinder) service;

            timerService = binder.getService();

            mBound = true;

        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until unbindService, and the system connects it again.
            timerService = null;
        }

    };


    @Override
    public void onResume() {
        super.onResume();
        if (TimerService.isAlive) {
            serviceIntent = new Intent(this, TimerService.class);
            bindService();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        onPauseBeforeUnbindingService();
        if(mBound) {
            // Runs before unbinding because the service reference is cleared afterwards; it is
            // skipped if the connection has not arrived yet.
            if (timerService != null) timerService.restartIfTimerStateIsOn();
            unbindService();
        }
    }

    /**
     * Hook for subclasses, called after super.onPause and before the unbind, while the service may
     * still be connected.
     */
    protected void onPauseBeforeUnbindingService() {

    }

}
