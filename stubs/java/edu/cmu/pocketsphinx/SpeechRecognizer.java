package edu.cmu.pocketsphinx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for pocketsphinx's SpeechRecognizer, a native decoder listening to the
 * microphone: it keeps the listeners and searches and whether it listens, and decodes nothing.
 * What the microphone hears reaches the listeners through their RecognitionListener methods.
 */
public class SpeechRecognizer {
    private final List<RecognitionListener> listeners = new ArrayList<RecognitionListener>();
    private final Map<String, File> searches = new HashMap<String, File>();
    private String search;

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addGrammarSearch(String name, File file) {
        searches.put(name, file);
    }

    public boolean startListening(String searchName) {
        if (!searches.containsKey(searchName)) {
            throw new IllegalArgumentException("no search " + searchName);
        }
        search = searchName;
        return true;
    }

    public boolean stop() {
        boolean listening = search != null;
        search = null;
        return listening;
    }
}
