/*
 * Callback pair invoked when manner mode switches on or off.
 */
package com.valvirel.watasiha.timereporter2.receivers;

public interface MannerModeChangedListener {
    public void MannerModeOn();
    public void MannerModeOff();

}
