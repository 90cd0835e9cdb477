/*
 * Empty service whose onBind returns null, so no client can bind to it.
 */
package edu.cmu.VK_Voice_Reader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service3 extends Service {

    public Service3() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
