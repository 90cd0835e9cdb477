package edu.cmu.VK_Voice_Reader;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Голосовое чтение сообщений ВК при выключенном экране:
 * по команде "проверить" произносится имя отправителя,
 * по команде "прочитать" - текст сообщения.
 */
public class Service1 extends Service implements
        RecognitionListener,
        TextToSpeech.OnInitListener,
        SoundPool.OnLoadCompleteListener {


    private static final String LOG = "myLogs";

    //sound manage
    final String LOG_TAG = "myLogs";
    final int MAX_STREAMS = 5;

    //звуки
    int soundIdSignal;
    int soundIdExplosion;

    // SoundPool
    SoundPool sp;


    //pocketsphinx
    private static final String COMMANDS_SEARCH = "commands";
    SpeechRecognizer recognizer;

    //tts
    TextToSpeech tts;

    //вк
    String name;
    String message;
    public String proverka;

    //будильник
    PendingIntent pen;
    AlarmManager alarmManager;

    //wake lock
    PowerManager.WakeLock wl;
    PowerManager pm;

    //уведомл
    NotificationManager nm;
    BroadcastReceiver br;

    HashMap<Integer, String> arr;
    HashMap<Integer, String> arr2;

    public String otv;

    @Override
    public void onCreate() {
        super.onCreate();

        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(this);

        soundIdSignal = sp.load(this, R.raw.zvuk, 1);

        // будильник через минуту шлет широковещательный "OFFVK"
        Intent i = new Intent("OFFVK");
        // Request code 0 and the same "OFFVK" action give a matching PendingIntent, so cancel(pen)
        // in onStartCommand also removes the alarm set here.
        pen = PendingIntent.getBroadcast(this, 0, i, 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC does not wake the device. The broadcast is due 1000 * 60 = 60000 ms from now.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
                + (1000 * 60), pen);

        tts = new TextToSpeech(this, this);
        tts.setLanguage(Locale.US);
    }

    public class AsyncSay extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            say(params[0]);
            return null;
        }
    }

    public class AsyncSayMessage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            sayMessage(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs once sayMessage() returns, which is when the text has been queued, not
            // when speaking ends, so listening can stop while the message is still playing.
            recognizer.stop();
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {


        /**
         * останавливаем прежние tts и распознаватель,
         * снимаем будильник и ставим его заново на минуту
         */
        if (tts != null) {
            // This runs on every start request, so the engines from onCreate or a previous start
            // are shut down before new ones are built below.
            tts.stop();
            tts.shutdown();
        }
        if (recognizer != null) {
            recognizer.stop();
            recognizer = null;
        }

//снимаем будильник
        alarmManager.cancel(pen);

        // getStringExtra returns null for a missing extra. Each start also resets the command
        // state to "on", which re-enables the check command.
        name = intent.getStringExtra("name");
        message = intent.getStringExtra("message");

//устанавливаем состояние на «включено»
        proverka = "on";

//не даем процессору уснуть
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial lock keeps the CPU running after the screen goes off, so recognition
        // continues. The previous start's lock is released here, the last one in onDestroy.
        if (wl != null) {
            wl.release();
        }
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        wl.acquire();

//снова устанавливаем будильник на 1 минуту
        Intent i = new Intent("OFFVK");
        pen = PendingIntent.getBroadcast(this, 0, i, 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
                + (1000 * 60), pen);

        BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.question);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification noti = new NotificationCompat.Builder(this)
                .build();
        // This differs from Service2's 1201, so both foreground notifications can be shown at
        // once.
        int myID = 1200;
        //не позволит вытеснить его из памяти
        startForeground(myID, noti);



        arr = new HashMap<Integer, String>();
        arr.put(0, " ноль ");
        arr.put(1, " один ");
        arr.put(2, " два ");
        arr.put(3, " три ");
        arr.put(4, " четыре ");
        arr.put(5, " пять ");
        arr.put(6, " шесть ");
        arr.put(7, " семь ");
        arr.put(8, " восемь ");
        arr.put(9, " девять ");



        //инициализ tts

        tts = new TextToSpeech(this, this);
        tts.setLanguage(Locale.US);


        //блок pocketsphinx
        File assetDir;
        try {
            // The models must be on disk before the recognizer is built. A sync failure aborts the
            // start with an unchecked exception.
            assetDir = Assets.syncAssets(getApplicationContext());
        } catch (IOException e) {
            throw new RuntimeException("failed to synchronize assets", e);
        }

        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetDir, "models/hmm/msu_ru_nsh.cd_cont_1000_8gau_16000"))
                .setDictionary(new File(assetDir, "models/libs/jni"))
                .setKeywordThreshold(1e-5f)
                .getRecognizer();
        recognizer.addListener(this);

        // грамматика для поиска команд
        File commandsGrammar = new File(assetDir, "models/libs/fold");
        // The grammar is registered under COMMANDS_SEARCH, and switchSearch must be called with
        // the same name.
        recognizer.addGrammarSearch(COMMANDS_SEARCH, commandsGrammar);
        sp.play(soundIdSignal, 1, 1, 0, 0, 1);

        //запускаем прослушивание
        switchSearch(COMMANDS_SEARCH);

        // After a kill the system starts the service again with the same sender and message.
        return START_REDELIVER_INTENT;
    }


    /**
     * Destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG, "onDestroyBegin");

        recognizer.stop();
        sp.release();
        if (tts != null) {
            tts.stop();
            tts.shutdown();


        }

        if (wl != null) {
            wl.release();
            wl = null;
        }


    }


    /**
     * привязка не поддерживается, сервис останавливает себя
     */
    @Override
    public IBinder onBind(Intent intent) {
        stopSelf();
        return null;
    }

    public void onInit(int status) {


    }


    @Override
    public void onBeginningOfSpeech() {
    }

    /**
     * We stop recognizer here to get a final result
     */
    @Override
    public void onEndOfSpeech() {
        switchSearch(COMMANDS_SEARCH);
    }


    /**
     * "проверить" произносит имя отправителя,
     * затем "прочитать" произносит сообщение
     * @param hypothesis
     */

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        //проверяем состояние
        String text = hypothesis.getHypstr();
        String checkWord = "проверить";
        String readWord = "прочитать";
        String stateOn = "on";
        String stateOk = "ok";


        // In state "on" the check command is accepted and moves the state to "ok". In "ok" the
        // read command is accepted and moves it to "ok2". In "ok2" both branches stay off until
        // the next start.
        if (text.contains(checkWord) && proverka.equals(stateOn))
        {
            new AsyncSay().execute(name);
            proverka = "ok";
            // Restarting the search discards the words heard so far, so later partial results
            // start from new speech.
            switchSearch(COMMANDS_SEARCH);
        }

        // This is checked after the first branch in the same call. One hypothesis holding both
        // words therefore queues the name and then the message, and the message's QUEUE_FLUSH can
        // cut the name off.
        if ((text.contains(readWord) && proverka.equals(stateOk))) {

            new AsyncSayMessage().execute(message);
            proverka = "ok2";
        }

    }

    /**
     * получение финального результата:
     * текущая минута и распознанный текст
     * рассылаются широковещательно
     */
    @Override
    public void onResult(Hypothesis hypothesis) {

        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);


        String text = hypothesis.getHypstr();
        // The minute is not zero-padded. At 14:07 with "прочитать" heard, the extra is "7
        // прочитать".
        String result = minute + " " + text;

        // Receivers get the line under action "SENDSTR", extra "key".
        Intent intra = new Intent("SENDSTR");
        intra.putExtra("key", result);//пишем в интент результат
        sendBroadcast(intra);


    }

    private void switchSearch(String searchName) {

        recognizer.stop();
        recognizer.startListening(searchName);


    }


    /**
     * This strips every space and hyphen, so "8 999-12" becomes "899912".
     */
    public String zamena(String term) {
        // убираем пробелы и дефисы

        return term.replaceAll(" ", "").replaceAll("-", "");

    }

    public void say(String sender) {
        // With a null name the spoken text ends in "null", which follows from Java string
        // concatenation. QUEUE_FLUSH drops anything still queued or being spoken.
        tts.speak("Сообщение от пользователя " + sender, TextToSpeech.QUEUE_FLUSH, null);
    }


    public void sayMessage(String text) {

        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {


    }
}
