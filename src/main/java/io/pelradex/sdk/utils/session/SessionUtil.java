/*
 * Tracks app usage time and a session id in static state backed by SDK storage. startSession loads
 * the stored totals and resets the session when the app was away for more than 15 minutes. It then
 * starts two main-thread runnables: one adds a second to the total and session durations every
 * second, and the other writes them back to storage every 15 seconds. stopSession cancels both and
 * saves once more, and getSessionId returns the stored id or a newly generated one.
 */
package io.pelradex.sdk.utils.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.UUID;

public class SessionUtil
{
	private static long totalTimeOpen;
	private static long sessionDuration;
	private static long increment = 1000L;

	private static String sessionId = "";

	private static boolean sessionStarted;
	private static Runnable saveRunnable;
	private static long saveTime = 15000L;
	private static Handler handler = getHandler();
	private static Runnable tickRunnable;

	//--- Start and get details
	public static synchronized void startSession(final Context context)
	{
		LoggingUtil.v("Called DeviceUtil.startSession(Context context)");
		totalTimeOpen = PelradexSDK
				.getInstance(context)
				.getStorageUtil()
				.getLong("total_time_open", 0);

		// A stored total above this limit is discarded, and counting restarts from zero.
		if(totalTimeOpen > 7500000000L)
		{
			totalTimeOpen = 0;
		}

		sessionDuration = PelradexSDK
				.getInstance(context)
				.getStorageUtil()
				.getLong("sessionDuration", 0);

		// The session check runs before the timer starts, so a reset duration is in place before
		// the first tick adds to it.
		checkSessionDetails(context);
		startTimer(context);
	}

	public static void stopSession(final Context context)
	{
		LoggingUtil.v("Called DeviceUtil.stopSession(Context context)");
		stopTimer();
		saveSessionDetails(context);
	}

	private static synchronized void checkSessionDetails(Context context)
	{
		StorageUtil storage = PelradexSDK
				.getInstance(context)
				.getStorageUtil();

		long currentTime = System.currentTimeMillis();
		long lastTimeOpen = storage.getLong("last_time_open", 0L);

		long timeBetween = currentTime - lastTimeOpen;

		// A gap of more than 15 minutes since the last start or id request counts as a new
		// session, and the duration and id are cleared both in memory and in storage.
		if (timeBetween > 15 * DateUtils.MINUTE_IN_MILLIS)
		{
			LoggingUtil.d("Resetting session id and duration!");
			sessionDuration = 0L;
			sessionId = "";
			storage.putLong("sessionDuration", sessionDuration);
			storage.putString("sessionId", sessionId);
		}

		// Only startSession and getSessionId update this timestamp; the ticks do not.
		storage.putLong("last_time_open", currentTime);
	}

	private static synchronized void saveSessionDetails(final Context context)
	{
		// The writes are posted to the main-thread handler, so they run after the current call
		// returns and in order with the ticks.
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				PelradexSDK.getInstance(context)
						.getStorageUtil()
						.putLong("total_time_open", totalTimeOpen);

				PelradexSDK.getInstance(context)
						.getStorageUtil()
						.putString("sessionId", sessionId);

				PelradexSDK.getInstance(context)
						.getStorageUtil()
						.putLong("sessionDuration", sessionDuration);
			}
		});
	}

	public static String getTotalTimeOpen(Context context)
	{
		LoggingUtil.v("Called DeviceUtil.getTotalTimeOpen(Context context)");
		// Asking for the total when no session is running starts one as a side effect.
		if(sessionStarted)
		{
			return String.valueOf(totalTimeOpen);
		} else
		{
			startSession(context);
			return String.valueOf(totalTimeOpen);
		}
	}

	public static String getSessionId(Context context)
	{
		LoggingUtil.v("Called DeviceUtil.getSessionId(Context context)");
		checkSessionDetails(context);

		if (sessionId == null || sessionId.equals(""))
		{
			// A new UUID is created on every pass here but serves only as the fallback passed to
			// storage; whatever comes back is saved right away.
			sessionId = PelradexSDK
					.getInstance(context)
					.getStorageUtil()
					.getString("sessionId", generateSessionId());
			saveSessionDetails(context);
		}
		return sessionId;
	}

	public static String getSessionDuration()
	{
		return String.valueOf(sessionDuration);
	}

	private static String generateSessionId()
	{
		LoggingUtil.v("Called DeviceUtil.generateSessionId()");
		return UUID.randomUUID().toString();
	}

	private static void startTimer(final Context context)
	{
		// The guard keeps a repeated startSession from posting a second pair of runnables, which
		// would double the counting rate.
		if (!sessionStarted)
		{
			try {
				tickRunnable = new Runnable() {
					@Override
					public void run() {
						sessionStarted = true;

						// Values at or below zero are raised to 1000 before the increment, so a
						// fresh session reads 2000 after its first tick.
						if (totalTimeOpen <= 0) {
							totalTimeOpen = 1000;
						}

						totalTimeOpen += increment;

						if (sessionDuration <= 0) {
							sessionDuration = 1000;
						}
						sessionDuration += increment;

						// The total is kept at least as large as the session duration: a total of
						// 5000 with a duration of 8000 becomes 8000.
						if (totalTimeOpen < sessionDuration) {
							totalTimeOpen = sessionDuration;
						}

						handler.postDelayed(this, increment);
					}
				};

				saveRunnable = new Runnable() {
					@Override
					public void run() {
						saveSessionDetails(context);
						handler.postDelayed(this, saveTime);
					}
				};

				handler.postDelayed(tickRunnable, increment);
				handler.postDelayed(saveRunnable, saveTime);
				sessionStarted = true;
			}catch (Exception e)
			{
				e.printStackTrace();
				sessionStarted = false;
			}
		}
	}

	private static void stopTimer()
	{
		handler.removeCallbacks(tickRunnable);
		handler.removeCallbacks(saveRunnable);
		sessionStarted = false;
	}

	public static boolean isSessionStarted()
	{
		return sessionStarted;
	}

	private static Handler getHandler()
	{
		// The static field initialiser calls this while handler is still null, so the first call
		// creates the main-looper handler and later calls reuse it.
		if (handler != null) {return handler;}
		handler = new Handler(Looper.getMainLooper());
		return handler;
	}
}
