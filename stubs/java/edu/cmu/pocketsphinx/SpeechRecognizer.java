package edu.cmu.pocketsphinx;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for pocketsphinx's SpeechRecognizer, a native decoder listening to the
 * microphone: it keeps the names of its searches and whether it listens, and decodes nothing.
 * What the microphone hears reaches the listener through its RecognitionListener methods.
 */
public class SpeechRecognizer {
    private final Set<String> searches = new HashSet<String>();
    private String search;

    /**
     * Drops the listener, whereas pocketsphinx calls it with every hypothesis it decodes.
     */
    public void addListener(RecognitionListener listener) {
    }

    public void addGrammarSearch(String name, File file) {
        searches.add(name);
    }

    public boolean startListening(String searchName) {
        if (!searches.contains(searchName)) {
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
