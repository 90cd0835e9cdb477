/*
 * Lets the user switch voice reading on or off. The choice is stored as "Status2" in the "MyPref2"
 * preferences and shown as a play or stop image. Each switch gets a GCM registration id and passes
 * it with the VK token to VKLoader register or unregister. The registration id is cached in
 * separate preferences together with the app versionCode. At creation the activity binds the Play
 * billing service; the pay button fetches details for one product on a worker thread and then
 * starts the purchase flow on the UI thread. Logout switches off, unregisters, clears cookies and
 * opens Login2Activity.
 */
package edu.cmu.VK_Voice_Reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final CharSequence MESSAGE2 = "Нажмите на кнопку Play и закройте программу. После звукового сигнала о получении нового сообщения в течении минуты скажите слово <<Проверить>> и телефон скажет вам имя пользователя. Потом скажите слово <<Прочитать>> и телефон прочитает вам текст сообщения.\nПримечание: Для работы программы на телефоне должен быть установлен синтезатор речи с поддержкой русского языка. Проверьте свои настройки.";
	private static final CharSequence MESSAGE = "Нажмите на кнопку Play, закройте программу, выключите экран телефона " +
			"и скажите фразу <<Cколько время?>>. Телефон вам ответит.\n" +
			"Распознавание речи активно, пока телефон находится в заблокированном состоянии.\n" +
			"Примечание: Для работы программы на телефоне должен быть установлен синтезатор речи с поддержкой русского языка. Проверьте свои настройки  ";
	Bundle querySkus;
	ServiceConnection mServiceConn;
	IInAppBillingService mService;
	Bundle skuDetails;
	Bundle buyIntentBundle;
	String sku;
	String price;
	PendingIntent pendingIntent;
	ImageView iw1;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String TAG = "myLogs";
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	Context context;
	String regid;
	String ff = "llll <<kk>> ";
	String prov;
	String skolko = " (char)34 сколько время (char)34 ";
	public static final String EXTRA_MESSAGE = "message";
	private static final int DIALOG_EXIT = 0;
	public static final String APP_PREFERENCES_NAME = "Status2";
	SharedPreferences sPref;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lai);

		// mService is set only after the connection comes up and is cleared on disconnect;
		// onClickPay and onDestroy check it for null, so a pay tap before binding does nothing.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				Log.d("myLogs", "onServDisCon");
			}
			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				Log.d("myLogs", "onServCon");
				mService = IInAppBillingService.Stub.asInterface(service);
				prov = "good";
			}
		};
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		Log.d("myLogs", "onCreate");

		// здесь запрос на Iitem во Flay
		ArrayList<String> skuList = new ArrayList<String>();
		// A single product id is sent under "ITEM_ID_LIST", so DETAILS_LIST in done holds at most
		// one entry per id the store knows.
		skuList.add("help_this_project");
		querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		iw1 = findViewById(R.id.iw1);

		sPref = getSharedPreferences("MyPref2", MODE_PRIVATE);
		// A missing key yields "", which is treated as off, so a first launch shows the play
		// image.
		String savedText = sPref.getString("Status2", "");
		if (savedText.equals("on")) {
			iw1.setImageResource(R.drawable.stop);
		} else {
			iw1.setImageResource(R.drawable.play);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick3(View v) {
		Log.d("myLogs", "click");
		// The stored flag, not the image, decides the direction. commit() writes it synchronously
		// before Zapusk or ZapuskOFF runs, which matters because AsyncRegister reads the same flag
		// on its worker thread.
		String savedText = sPref.getString("Status2", "");
		Resources res = getApplicationContext().getResources();
		Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.icon);
		if (savedText.equals("on")) {
			iw1.setImageResource(R.drawable.play);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString("Status2", "off");
			ed.commit();
			ZapuskOFF();
			Toast.makeText(getApplicationContext(),
					"Программа выключена", Toast.LENGTH_SHORT).show();
		} else {
			iw1.setImageResource(R.drawable.stop);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString("Status2", "on");
			ed.commit();
			Zapusk();
			Toast.makeText(getApplicationContext(),
					"Программа включена", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickQ(View v) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(MESSAGE2)
				.setTitle("Справка")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	public void onClickPay(View v) {
		if (mService != null) {
			// getSkuDetails is a blocking remote call, so load runs in doInBackground and done
			// runs afterwards on the UI thread in onPostExecute.
			new AsyncLoad().execute();
		}
	}

	public void onClickLog(View v) {
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString("Status2", "off");
		ed.commit();
		ZapuskOFF();
		// The flag is set to "off" and ZapuskOFF runs before vk.logout, because
		// sendRegistrationIdToBackendOFF reads the VK token and AsyncRegister sends an id only
		// while the flag is "on".
		VK vk = new VK();
		vk.logout(this);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		Intent i = new Intent(this, Login2Activity.class);
		startActivity(i);
		finish();
	}

	public class AsyncLoad extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... arg0) {
			return load();
		}

		@Override
		protected void onPostExecute(Bundle skuDetails) {
			super.onPostExecute(skuDetails);
			Log.d(TAG, "postBegin");
			done(skuDetails);
		}

	}

	public Bundle load() {

		try {
			// The call uses billing API version 3 and type "inapp". On RemoteException the
			// skuDetails field keeps its previous value, which is null on the first call.
			skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp",
					querySkus);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "load");
		return skuDetails;
	}

	public void done(Bundle skuDetails2) {
		if (skuDetails2 != null) {
			int response = skuDetails2.getInt("RESPONSE_CODE");
			// A response code of 0 means success in the billing API; any other code ends done with
			// no action.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails2
						.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : responseList) {
					JSONObject object;
					try {
						object = new JSONObject(thisResponse);
						// If parsing fails, sku and price keep their values from an earlier entry
						// or call.
						sku = object.getString("productId");
						price = object.getString("price");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d(TAG, sku + " " + price);
					try {
						// The current time in milliseconds is passed as the developer payload, so
						// each buy intent carries a different string.
						buyIntentBundle = mService.getBuyIntent(3,
								getPackageName(), sku, "inapp",
								String.valueOf(System.currentTimeMillis()));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if (buyIntentBundle != null) {
						Log.d(TAG, "1");
						pendingIntent = buyIntentBundle
								.getParcelable("BUY_INTENT");

						if (pendingIntent != null) {
							Log.d(TAG, "2");
							try {
								// The purchase result comes back to this activity with request
								// code 1001; the empty Intent and zero flags add nothing to the
								// sender.
								startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
										new Intent(), 0, 0, 0);
							} catch (Exception e) {
								e.printStackTrace();
								Log.d(TAG, "exe");
							}
							Log.d(TAG, "3");
						}
					}
				}
			}
		}
	}

	/**
	 * With a valid cached id, the id is sent at once. Otherwise AsyncRegister fetches a new id and
	 * sends it, because onClick3 has already committed "on".
	 */
	public void Zapusk() {
		context = getApplicationContext();
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);
			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				sendRegistrationIdToBackend(regid);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

	}

	public void ZapuskOFF() {
		context = getApplicationContext();
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);
			// The unregister call gets whatever getRegistrationId returned, even "". A background
			// registration then caches a new id but does not send it, since the flag is now "off".
			sendRegistrationIdToBackendOFF(regid);
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false. A recoverable error shows Google's dialog
		// with request code 9000; an unrecoverable one finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// The method returns "" when no id is stored or the versionCode has changed. For example,
		// an id saved under version 5 and read under version 6 yields "", which forces a new
		// registration.
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The file is named after this class, "MainActivity", so the GCM cache is kept apart from
		// the "MyPref2" on/off flag.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail, so the checked exception
			// is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void sendRegistrationIdToBackendOFF(String regId) {
		VK vk = new VK();
		// A new VK and VKLoader are created on each call; only the token string and the id are
		// passed on.
		VKToken mVKToken = vk.getToken(this);
		VKLoader mVKLoader = new VKLoader();
		mVKLoader.unregister(mVKToken.getToken(), regId);
	}

	private void sendRegistrationIdToBackend(String regId) {
		VK vk = new VK();
		VKToken mVKToken = vk.getToken(this);
		VKLoader mVKLoader = new VKLoader();
		mVKLoader.register(mVKToken.getToken(), regId);
	}


	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// Storing the versionCode together with the id lets getRegistrationId reject the id after
		// an app update.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Runs the blocking gcm.register call off the main thread, then reports the new id while
	 * switched on, and caches it.
	 * On IOException nothing is stored, so the next Zapusk tries again.
	 */
	public class AsyncRegister extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String msg = "";
			try {
				// context is the application context, assigned in Zapusk or ZapuskOFF before
				// either one starts this task.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID=" + regid;
				// ZapuskOFF registers too, and after logout no token is left.
				if (sPref.getString("Status2", "").equals("on")) {
					sendRegistrationIdToBackend(regid);
				}
				storeRegistrationId(context, regid);
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
		}
	}
	private void registerInBackground() {
		// The three nulls fill the Void varargs; doInBackground ignores its parameters.
		new AsyncRegister().execute(null, null, null);
	}
}
