/*
 * Keeps a foreground service running that listens for screen on and off broadcasts. While the
 * "Status" key in the "MyPref" preferences reads "on", turning the screen off starts Service1 and
 * turning it on stops it. The receiver is built and registered once in onCreate, but it rereads
 * the preference on every broadcast, so changing the flag takes effect at the next screen change
 * without restarting this service.
 */
package edu.cmu.VK_Voice_Reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class Service2 extends Service {
    private static final String LOG = "myLogs";
    BroadcastReceiver br;

    //уведомления
    NotificationManager nm;
    //префы берем

    SharedPreferences sPref;
    /**
     * Key of the on/off flag in the "MyPref" file. Only the exact string "on" enables switching; a
     * missing key reads as "", which leaves Service1 alone.
     */
    public static final String APP_PREFERENCES_NAME = "Status";

    //системные фильтры для детекта включения/выключения экрана

    private final String ON_ACTION = "android.intent.action.SCREEN_ON";
    private final String OFF_ACTION = "android.intent.action.SCREEN_OFF";

    public Service2() {
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Bitmap aBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon);
        Log.d(LOG, "StartService");


        //голосовой сервис
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification noti = new NotificationCompat.Builder(this)

                .setContentTitle("Сколько время?")
                .setContentText("Распознавание голоса включено")
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(aBitmap)
                .build();
        //не позволит вытеснить его из памяти
        int myID = 1201;
        // Id 1201 differs from the 1200 used by Service1, so the two foreground notifications stay
        // separate.
        startForeground(myID, noti);

        Log.d(LOG, "Serv2Create");

        // Screen on and off actions reach only receivers registered in code, so the filter is
        // built here rather than declared statically.
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(LOG, "Serv2Receive");


                sPref = context.getSharedPreferences("MyPref", MODE_PRIVATE);
                String savedText = sPref.getString(APP_PREFERENCES_NAME, "");

                //если запущено то...
                String action = intent.getAction();
// The flag check wraps both branches, so with the flag off a Service1 that is already running is
// not stopped when the screen turns on.
if (savedText.equals("on")) {
    if (action.equals(ON_ACTION)) {

        /**
         * экран включен - останавливаем голосовой сервис
         */
        Intent intrat = new Intent(context.getApplicationContext(), Service1.class);
        stopService(intrat);

    } else if (action.equals(OFF_ACTION)) {
        // экран выключен - запускаем голосовой сервис
        Intent intrat = new Intent(context.getApplicationContext(), Service1.class);
        // Starting an already running Service1 calls its onStartCommand again, which tears down
        // and rebuilds its recognizer and speech engine and resets its timer and wake lock.
        startService(intrat);

    }
}
            }
        };

        IntentFilter intFilt = new IntentFilter(ON_ACTION);
        intFilt.addAction(OFF_ACTION);
        registerReceiver(br, intFilt);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
