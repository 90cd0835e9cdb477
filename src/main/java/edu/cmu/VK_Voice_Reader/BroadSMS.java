/*
 * Checks the "Status2" flag in the "MyPref2" preferences on each broadcast. Only when the flag is
 * "on", the action is not an incoming SMS, and the action is "OFFVK" does it bind to this app's
 * service that answers "ONService1". The binding's callbacks do nothing.
 */
package edu.cmu.VK_Voice_Reader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

public class BroadSMS extends BroadcastReceiver {
	SharedPreferences sPref;
	public static final String APP_PREFERENCES_NAME = "Status2";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String SMS_OFF = "OFFVK";
	private static final String queryString = "@echo";
	Intent inten;
	Context cont;
	ServiceConnection sConn;
	ServiceConnection sConn1;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		sPref = context.getSharedPreferences("MyPref2", Context.MODE_PRIVATE);
		// A missing key yields "", so the receiver stays inactive unless the flag has been
		// explicitly set to "on".
		String savedText = sPref.getString(APP_PREFERENCES_NAME, "");
		String action = intent.getAction();
		if(savedText.equals("on") && !action.equals(SMS_RECEIVED)) {
			if(action.equals(SMS_OFF)) {
				Intent intentSEND = new Intent("ONService1");
				intentSEND.setPackage(context.getPackageName());
				sConn = new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						
					}
				};
				// The bind goes through the application context because a receiver's own context
				// cannot bind services. With flags 0 and no BIND_AUTO_CREATE, the service is not
				// created by this call.
				context.getApplicationContext().bindService(intentSEND, sConn, 0);
			}
		}
	}

}
