/*
 * Keeps at most one partial wake lock in a static field: acquiring again while one is held does
 * nothing, and release clears the field so the next acquire makes a fresh lock.
 */
package rennotro.thecell;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial CPU wake lock, so that playback and its auto-stop timer go on while the screen
 * is off.
 */
public class AlarmAlertWakeLock
{
	private static PowerManager.WakeLock sCpuWakeLock;

	static void acquireCpuWakeLock(Context context)
	{
		if (sCpuWakeLock != null)
		{
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "thecell:cpu");
		sCpuWakeLock.acquire();
	}

	static void releaseCpuLock()
	{
		if (sCpuWakeLock != null)
		{
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
