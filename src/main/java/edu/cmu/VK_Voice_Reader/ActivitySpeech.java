/*
 * Launches the system speech recognizer with a free-form language model as soon as the activity is
 * created; when recognition succeeds, it broadcasts the top result inside this app and closes
 * itself.
 */
package edu.cmu.VK_Voice_Reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class ActivitySpeech extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Request code 55 must match the check in onActivityResult, or the result is ignored.
		startActivityForResult(intent, 55);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 55 && resultCode == RESULT_OK) {
			ArrayList<String> list = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Pass the best recognition result on to whoever listens for "OTVET"
			Intent intent = new Intent("OTVET");
			// Limiting the broadcast to this package keeps the recognized text from reaching other
			// apps' receivers.
			intent.setPackage(getPackageName());
			intent.putExtra("map", list.get(0));
			sendBroadcast(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
