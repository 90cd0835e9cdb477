/*
 * Robolectric tests of the new-message push. A broadcast shaped as GCM sends it reaches
 * GcmBroadcastReceiver through the manifest. The app then looks up the sender's name through the
 * VkApi server and starts Service1 with "name" and "message" extras. A sender the server does not
 * know starts nothing, and with no network the app shows "No internet" and starts nothing.
 */
package edu.cmu.VK_Voice_Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** New-message push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Background tasks run in place, so the VK name lookup finishes inside push.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Delivers a push as GCM does: a broadcast that the manifest routes to GcmBroadcastReceiver. */
    private void push(String uid, String text) {
        // The category is the app's package name, which is how GCM addresses its broadcasts.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("uid", uid).putExtra("text", text));
        // Runs the receiver and whatever it posted before the test checks the started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushStartsReadingWithSenderNameFromVk() {
        push("42", "Привет, как дела?");

        Intent reading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Service1.class.getName(), reading.getComponent().getClassName());
        assertEquals("Петров Иван", reading.getStringExtra("name"));
        assertEquals("Привет, как дела?", reading.getStringExtra("message"));
    }

    @Test
    public void pushFromUserVkDoesNotKnowStartsNothing() {
        push("999", "Привет");

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void pushWithoutNetworkSaysNoInternet() {
        // A null active network is what ConnectivityManager reports when there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        push("42", "Привет");

        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
