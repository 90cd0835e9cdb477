/*
 * Robolectric tests of the reading path. Service1, started with a sender and a message, plays a
 * sound, sets an "OFFVK" alarm one minute ahead, holds a wake lock and runs in the foreground. It
 * speaks the sender after "проверить" and the message after "прочитать". The "MyPref2"/"Status2"
 * switch decides whether the minute alarm stops reading. The "MyPref"/"Status" switch decides
 * whether screen-off and boot start anything. ActivitySpeech and ServTimer are checked through the
 * broadcasts and service starts they make.
 */
package edu.cmu.VK_Voice_Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.RecognizerIntent;

import edu.cmu.pocketsphinx.Hypothesis;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

/** Voice reading, stop after a minute, screen watch, boot, speech, timer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Background tasks run in place, so their results are ready when each step returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This initializer reads app, so it must stay declared after app, because field initializers
     * run in textual order.
     */
    private final Intent start = new Intent(app, Service1.class)
            .putExtra("name", "Петров Иван").putExtra("message", "Привет");

    private ServiceController<Service1> startReading() {
        // Builds Service1 and delivers the start intent with flags 0 and start id 1.
        return Robolectric.buildService(Service1.class, start).create().startCommand(0, 1);
    }

    private void hear(Service1 service, String words) {
        // The words are handed straight to the listener method, as the recognizer would hand them.
        service.onPartialResult(new Hypothesis(words));
        // Runs what the service posted to the main looper in response to the words.
        idle();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        // getAllStartedServices does not consume entries, unlike getNextStartedService.
        // getShortClassName gives names relative to the package, such as ".Service1".
        for (Intent started : shadowApp.getAllStartedServices()) {
            names.add(started.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void readsSenderOnCheckThenMessageOnRead() {
        ServiceController<Service1> controller = startReading();
        Service1 service = controller.get();
        assertTrue(shadowOf(service.sp).wasResourcePlayed(R.raw.zvuk));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(service.alarmManager).peekNextScheduledAlarm();
        // The trigger is 60000 ms ahead. The 2000 ms tolerance covers the time between scheduling
        // and this check.
        assertEquals(60_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2_000);
        assertEquals("OFFVK", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The most recently created wake lock is the one the start acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // A second message while reading: a restart after a kill gets it again, and the first lock is let go.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 2));
        assertFalse(lock.isHeld());
        lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // 1200 is the foreground notification id Service1 uses. Service2 uses 1201.
        assertEquals(1200, shadowOf(service).getLastForegroundNotificationId());

        // "прочитать" before "проверить" speaks nothing. The sender must be announced before the
        // message can be read.
        hear(service, "прочитать");
        assertNull(shadowOf(service.tts).getLastSpokenText());
        hear(service, "проверить");
        assertEquals("Сообщение от пользователя Петров Иван", shadowOf(service.tts).getLastSpokenText());
        hear(service, "прочитать");
        assertEquals("Привет", shadowOf(service.tts).getLastSpokenText());

        // A final result, unlike a partial one, goes out as a "SENDSTR" broadcast. Its "key" extra
        // is one or two digits, a space, and the words heard.
        service.onResult(new Hypothesis("прочитать"));
        List<Intent> sent = shadowApp.getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("SENDSTR", result.getAction());
        assertTrue(result.getStringExtra("key").matches("\\d{1,2} прочитать"));

        // Destroying the service releases the current wake lock and shuts down text-to-speech.
        controller.destroy();
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service.tts).isShutdown());
    }

    @Test
    public void minuteAlarmStopsReadingOnlyWhileSwitchedOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With "Status2" unset, the fired alarm binds nothing.
        startReading();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());

        // With "Status2" set to "on", the same alarm leads to exactly one binding.
        app.getSharedPreferences("MyPref2", 0).edit().putString("Status2", "on").commit();
        Service1 service = startReading().get();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(1, shadowApp.getBoundServiceConnections().size());

        // The bind asks for "ONService1", which the manifest gives to Service1; binding stops it.
        Intent bind = new Intent("ONService1").setPackage(app.getPackageName());
        assertEquals(Service1.class.getName(),
                app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        service.onBind(bind);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void screenOffStartsReadingAndScreenOnStopsItWhileSwitchedOn() {
        Service2 watch = Robolectric.buildService(Service2.class).create().get();
        assertEquals(1201, shadowOf(watch).getLastForegroundNotificationId());

        // With "MyPref"/"Status" unset, screen-off starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(startedServices().isEmpty());

        app.getSharedPreferences("MyPref", 0).edit().putString("Status", "on").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Only Service1 has been started across both screen-off broadcasts.
        assertEquals(Arrays.asList(".Service1"), startedServices());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(Service1.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsScreenWatchOnlyWhenSwitchedOn() {
        // With the switch unset, boot starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(startedServices().isEmpty());

        app.getSharedPreferences("MyPref", 0).edit().putString("Status", "on").commit();
        app.sendBroadcast(new Intent("ONOFF"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Arrays.asList(".Service2"), startedServices());
    }

    @Test
    public void speechResultIsBroadcastInsideThePackage() {
        ActivitySpeech speech = Robolectric.buildActivity(ActivitySpeech.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(speech).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        // 55 is the request code ActivitySpeech uses to ask Android for speech recognition.
        assertEquals(55, ask.requestCode);

        // Two candidates are returned. The asserts below show that only the first one is
        // broadcast.
        shadowOf(speech).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("сколько время", "сколько"))));

        Intent answer = shadowApp.getBroadcastIntents().get(0);
        assertEquals("OTVET", answer.getAction());
        // The package is set explicitly, so only this app can receive the answer.
        assertEquals(app.getPackageName(), answer.getPackage());
        assertEquals("сколько время", answer.getStringExtra("map"));
        assertTrue(speech.isFinishing());
    }

    @Test
    public void timerRestartsReadingWithSenderAndTextThenStopsIt() {
        // ServTimer takes the sender as "nomer1" and the text as "telo1", and hands them to
        // Service1 as "name" and "message".
        Intent timed = new Intent(app, ServTimer.class)
                .putExtra("nomer1", "Петров Иван").putExtra("telo1", "Привет");

        ServTimer timer = Robolectric.buildService(ServTimer.class, timed).create().startCommand(0, 1).get();

        Intent reading = shadowApp.getNextStartedService();
        assertEquals(Service1.class.getName(), reading.getComponent().getClassName());
        assertEquals("Петров Иван", reading.getStringExtra("name"));
        assertEquals("Привет", reading.getStringExtra("message"));
        // Discards the stop recorded during the start, so the next checks see only what the minute
        // brings.
        shadowApp.getNextStoppedService();
        // The start returns at once; the minute passes on the main looper.
        assertNull(shadowApp.getNextStoppedService());
        // Advances the main looper by 60 s, which runs the delayed stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Service1.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(timer).isStoppedBySelf());
    }
}
