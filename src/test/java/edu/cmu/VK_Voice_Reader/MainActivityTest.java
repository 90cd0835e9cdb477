/*
 * Robolectric tests of MainActivity. Each test saves a VK token, builds the activity through its
 * full lifecycle, clicks one of its views, and checks the switch preference, the icon, toasts, the
 * started activity and the VK calls the VkApi server printed. setUp makes background tasks run in
 * place, and vkCalls idles the main looper, so every call and posted callback has finished before
 * the asserts run. Each test uses its own token string, so a printed call can only come from that
 * test.
 */
package edu.cmu.VK_Voice_Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;

import com.android.vending.billing.BillingStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Main screen, switch on, switch off, help, support the project, log out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric gives each test a fresh application, so preferences written in one test are gone
     * in the next.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The on/off switch: key "Status2" holds "on" or "off". Tests write "on" before open, so the
     * activity starts switched on.
     */
    private final SharedPreferences status = app.getSharedPreferences("MyPref2", 0);
    /**
     * Where the activity caches the GCM registration id under PROPERTY_REG_ID, together with
     * "appVersion".
     */
    private final SharedPreferences gcm = app.getSharedPreferences("MainActivity", 0);

    @Before
    public void setUp() {
        // The app's background tasks run in place, so each VK API call is answered before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The token must be saved before setup() runs the lifecycle, because the activity sends it in
     * its VK calls. The user id is always "42".
     */
    private MainActivity open(String accessToken) {
        new VK().saveToken(accessToken, "42", app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Gives the resource id the icon's drawable was made from, to compare with R.drawable.play or
     * R.drawable.stop.
     */
    private static int icon(MainActivity main) {
        return shadowOf(main.iw1.getDrawable()).getCreatedFromResId();
    }

    /** Runs the action and gives what the VK API stand-in printed meanwhile. */
    private static String vkCalls(Runnable action) {
        // The real stdout is kept and put back in finally, so a failing action cannot leave later
        // tests writing into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends each println into the buffer at once. UTF-8 on both ends keeps non-ASCII
        // text intact when it is read back.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
            // Runs what the action posted to the main looper while stdout is still captured, so
            // calls made from callbacks are printed too.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void iconShowsStatusAndBillingIsBound() {
        // With no "Status2" stored, the activity shows the play icon.
        assertEquals(R.drawable.play, icon(open("token-main")));

        // commit writes at once, so the activity opened on the next line reads "on".
        status.edit().putString("Status2", "on").commit();
        MainActivity main = open("token-main");

        assertEquals(R.drawable.stop, icon(main));
        // Shows that the activity bound its billing connection while it started.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(main.mServiceConn));
    }

    @Test
    public void switchOnRegistersNewGcmIdAndSwitchOffUnregistersIt() {
        MainActivity main = open("token-switch-on");

        // The first click switches on, because the switch starts unset.
        String on = vkCalls(() -> main.iw1.performClick());

        // GoogleCloudMessaging.register returns a new random "gcm-" id, so the test reads the id
        // the activity cached instead of expecting a fixed one.
        String regId = gcm.getString(MainActivity.PROPERTY_REG_ID, null);
        assertEquals(1, gcm.getInt("appVersion", 0));
        assertEquals("on", status.getString("Status2", null));
        assertEquals(R.drawable.stop, icon(main));
        assertEquals("Программа включена", ShadowToast.getTextOfLatestToast());
        // The captured output is passed as the assert message, so a failure shows every call that
        // was made.
        assertTrue(on, on.contains("account.registerDevice")
                && on.contains("{token-switch-on=[" + regId + "]}"));

        // A second click on the same icon switches off again.
        String off = vkCalls(() -> main.iw1.performClick());

        assertEquals("off", status.getString("Status2", null));
        assertEquals(R.drawable.play, icon(main));
        assertEquals("Программа выключена", ShadowToast.getTextOfLatestToast());
        assertTrue(off, off.contains("account.unregisterDevice") && off.contains("token-switch-on=[]"));
    }

    @Test
    public void switchOffWithNoCachedIdRegistersNothing() {
        // The switch is on, but no registration id is cached in the "MainActivity" preferences.
        status.edit().putString("Status2", "on").commit();
        MainActivity main = open("token-switch-off");

        String off = vkCalls(() -> main.iw1.performClick());

        assertEquals("off", status.getString("Status2", null));
        assertFalse(off, off.contains("account.registerDevice"));
    }

    @Test
    public void helpShowsDialog() {
        open("token-help").findViewById(R.id.help).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Справка", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("<<Прочитать>>"));
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void payLaunchesBuyIntentForTheProject() {
        // Registers BillingStore as the service for the Play billing bind intent, so the
        // activity's bindService connects within this process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingStore.BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"),
                new BillingStore(app));
        MainActivity main = open("token-pay");
        // Delivers the service connection, which Robolectric posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentSenderRequest buy = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, buy.requestCode);
        // The activity keeps the PendingIntent that BillingStore returned as BUY_INTENT. Its saved
        // intent carries the sku the activity asked for.
        assertEquals(main.pendingIntent.getIntentSender(), buy.intentSender);
        assertEquals("help_this_project",
                shadowOf(main.pendingIntent).getSavedIntent().getStringExtra("sku"));
    }

    @Test
    public void payWithoutBillingLaunchesNothing() {
        // No service is registered for the billing intent here, so the pay click has no buy intent
        // to launch.
        MainActivity main = open("token-pay");
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void logOutUnregistersForgetsTokenAndReturnsToLogin() {
        // The switch, a cached GCM id and a VK cookie are all set, so the test can see log out
        // clear each of them.
        status.edit().putString("Status2", "on").commit();
        gcm.edit().putString(MainActivity.PROPERTY_REG_ID, "gcm-logout").putInt("appVersion", 1).commit();
        CookieManager.getInstance().setCookie("https://vk.com", "remixsid=1");
        MainActivity main = open("token-logout");

        String calls = vkCalls(() -> main.findViewById(R.id.logout).performClick());

        // Unregistering sends the saved access token and the cached GCM id.
        assertTrue(calls, calls.contains("account.unregisterDevice {access_token=token-logout, token=gcm-logout}"));
        assertEquals("off", status.getString("Status2", null));
        // checkToken returning false shows the saved token is gone.
        assertFalse(new VK().checkToken(app));
        assertNull(CookieManager.getInstance().getCookie("https://vk.com"));
        assertEquals(Login2Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
