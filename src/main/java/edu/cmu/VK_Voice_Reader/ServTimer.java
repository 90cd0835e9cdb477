package edu.cmu.VK_Voice_Reader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Restarts Service1 with the sender ("nomer1") as "name" and the text ("telo1") as "message", waits
 * 60 seconds, then stops it and itself.
 */
public class ServTimer extends Service {

	String telo;
	String nomer;
	private static final String LOG = "myLogs";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		telo = intent.getStringExtra("telo1");
		nomer = intent.getStringExtra("nomer1");
		final Intent inten = new Intent(this, Service1.class);
		inten.putExtra("name", nomer);
		inten.putExtra("message", telo);
		// Stopping first makes any running Service1 start over with these extras.
		stopService(inten);
		startService(inten);
		// The minute is waited out on the main looper, so this start returns at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopService(inten);
				stopSelf();
				Log.d(LOG, "StopServTimer");
			}
		}, TimeUnit.SECONDS.toMillis(60));

		// After a kill the system starts the timer again with the same sender and text.
		return START_REDELIVER_INTENT;
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.d(LOG, "timerCreat");
	}

	/**
	 * Waits one minute, then broadcasts the "OFF" action and stops this service.
	 */
	public void stopAfterMinute() {
		try {
			// ждем минуту, затем выключаем сервис
			Log.d(LOG, "try1");
			TimeUnit.SECONDS.sleep(60);
			Log.d(LOG, "try2");
		} catch (InterruptedException e) {
			Log.d(LOG, "catch");
			e.printStackTrace();
		}
		Log.d(LOG, "timerCreat2");
		sendBroadcast(new Intent("OFF"));
		Log.d(LOG, "timerCreat");
		stopSelf();
	}

}
