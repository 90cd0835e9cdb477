package edu.cmu.pocketsphinx;

/**
 * Stand-in for pocketsphinx's RecognitionListener: how the recognizer hands on what it heard.
 */
public interface RecognitionListener {
    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);
}
