/*
 * Static helpers for network state, PendingIntent flags, install age and int/boolean conversion.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.valvirel.watasiha.timereporter2.Timer.Time;

public class Util {
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as disconnected.
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isConnected();
		}

		return false;
	}

	public static int getPendingIntentFlag() {
		// From API 31 a PendingIntent must state its mutability, so newer systems get FLAG_MUTABLE
		// alone and older ones get FLAG_UPDATE_CURRENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return PendingIntent.FLAG_MUTABLE;
		}
		return PendingIntent.FLAG_UPDATE_CURRENT;
	}

	public static long getFirstInstallTime(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package lookup fails, the install time is reported as 0.
		if (packageInfo == null) return 0;
		return packageInfo.firstInstallTime;
	}

	public static int getElapsedDaysSinceFirstInstall(Context context) {
		long time = getFirstInstallTime(context);
		// Whole days, truncated: 36 hours gives 1.
		time = (System.currentTimeMillis() - time) / Time.MILLISECONDS_24HOURS;
		return (int)time;
	}

	/**
	 * Only positive values are true, so -1 and 0 both give false. toInt maps back to 1 or 0.
	 */
	public static boolean toBoolean(int value) {
		return value > 0;
	}
	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}
}
