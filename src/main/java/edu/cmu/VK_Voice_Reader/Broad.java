/*
 * Reacts to system broadcasts by reading the "Status" flag from the "MyPref" preferences. On
 * BOOT_COMPLETED it restarts Service2 if the flag is "on". Every other action is only logged.
 */
package edu.cmu.VK_Voice_Reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Log;

public class Broad extends BroadcastReceiver {
	private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
	private final String ON_ACTION = "android.intent.action.SCREEN_ON";
	private final String OFF_ACTION = "android.intent.action.SCREEN_OFF";
	private final String OFF_ON = "ONOFF";
	private static final String LOG = "myLogs";
	public static final String APP_PREFERENCES_NAME = "Status";
	TextToSpeech tts1;
	SharedPreferences sPref;
	Context context;

	@Override
	public void onReceive(Context context1, Intent intent) {

		String receive = intent.getAction();
		Log.d(LOG, receive);
		// The application context is used for the preferences and for starting the service.
		context = context1.getApplicationContext();
		sPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// A missing key yields "", which never equals "on", so the service stays off after boot
		// until the flag has been set.
		String savedText = sPref.getString(APP_PREFERENCES_NAME, "");
		Log.d(LOG, "receive2");
		// After boot, restart the service if it was switched on
		if (receive.equals(BOOT_ACTION)) {
			if (savedText.equals("on")) {
				context.startService(new Intent(context, Service2.class));
			}

		}
	}
	
}
