package com.valvirel.watasiha.timereporter2.Timer;

// saved timer state; the timer is restarted only when this is "ON".
public enum TimerState {ON, OFF}
