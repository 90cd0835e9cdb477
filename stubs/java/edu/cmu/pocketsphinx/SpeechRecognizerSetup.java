package edu.cmu.pocketsphinx;

import java.io.File;

/**
 * Plain stand-in for pocketsphinx's SpeechRecognizerSetup: it takes the decoder's settings, which
 * the stand-in recognizer has no use for, and gives a recognizer.
 */
public class SpeechRecognizerSetup {
    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        return this;
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return this;
    }

    public SpeechRecognizer getRecognizer() {
        return new SpeechRecognizer();
    }
}
