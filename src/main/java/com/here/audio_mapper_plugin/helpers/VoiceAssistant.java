/*
 * Wraps an Android TextToSpeech instance that setEngine creates, and reports its asynchronous init
 * result to a VoiceAssistantInterface listener as either onTTSInitialised or a
 * VoiceAssistantErrors value. checkAndUpdateTTSEngine later compares the system default engine
 * with the one recorded at init, and rebuilds the instance when they differ. Rate and pitch are
 * static, so every instance shares them, and they reach the engine only when setEngine builds it.
 */
package com.here.audio_mapper_plugin.helpers;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.here.audio_mapper_plugin.AudioFocusManager;
import com.here.audio_mapper_plugin.interfaces.VoiceAssistantInterface;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

public class VoiceAssistant {
    private static final String TAG = VoiceAssistant.class.getName();
    public static final int LANG_AVAILABLE = TextToSpeech.LANG_AVAILABLE;
    public static final int LANG_COUNTRY_AVAILABLE = TextToSpeech.LANG_COUNTRY_AVAILABLE;
    public static final int LANG_COUNTRY_VAR_AVAILABLE = TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
    private VoiceAssistantInterface listener;
    private TextToSpeech textToSpeech;
    private String currentTTSEngine;
    /**
     * Static and shared by all instances, as is speechRate; a change reaches the engine only on
     * the next setEngine.
     */
    private static float speechPitch = 1;

    private static float speechRate = 1;

    public VoiceAssistant(Context context, VoiceAssistantInterface listener) {
        this.listener = listener;
        // Null selects the system default engine; textToSpeech must exist before any other method
        // runs, because they all dereference it.
        setEngine(context, null);
    }

    private final TextToSpeech.OnInitListener onInitListener = status -> {
        if (status == TextToSpeech.SUCCESS) {
            // The recorded engine is the system default at init time, even when setEngine was
            // given a specific engine name.
            currentTTSEngine = getDefaultEngine();
            if (currentTTSEngine == null) {
                if(listener != null){
                    listener.onError(VoiceAssistantErrors.NO_TTS_ENGINE);
                }
            }else{
                if(listener != null) {
                    listener.onTTSInitialised(this);
                }
            }
        } else {
            if(listener != null) {
                listener.onError(VoiceAssistantErrors.ERROR_INITIALISING_TTS_ENGINE);
            }
        }
    };

    private Locale stringToLocale(String locale) {
        // Expects a BCP 47 tag such as "en-US", the same form getLanguages returns.
        return Locale.forLanguageTag(locale);
    }

    /**
     * A missing default reports NO_TTS_ENGINE, and no recorded engine rebuilds with the default. A
     * different default rebuilds with that engine, while an unchanged one reports initialised at
     * once without rebuilding. Each rebuild reports again through onInitListener.
     */
    public void checkAndUpdateTTSEngine(Context context) {
        final String newEngine = getDefaultEngine();
        if (newEngine == null) {
            if(listener != null){
                listener.onError(VoiceAssistantErrors.NO_TTS_ENGINE);
            }

        }else{
            if (currentTTSEngine == null) {
                setEngine(context, null);
            } else if (!newEngine.equals(currentTTSEngine)) {
                setEngine(context, newEngine);
            }else if (this.listener != null) {
                this.listener.onTTSInitialised(this);
            }
        }
    }

    public String getDefaultEngine() {
        return textToSpeech.getDefaultEngine();
    }

    public ArrayList<String> getEngines() {
        ArrayList<String> list = new ArrayList<>();
        // Any failure is logged and the engines collected so far are returned, so callers get a
        // list, possibly empty, rather than an exception.
        try {
            for (TextToSpeech.EngineInfo engineInfo : textToSpeech.getEngines()) {
                list.add(engineInfo.name);
            }
        } catch (Exception e) {
            Log.d(TAG, "getEngines: " + e.getMessage());
        }
        return list;
    }

    public ArrayList<String> getLanguages() {
        ArrayList<String> list = new ArrayList<>();
        // Only MissingResourceException and NullPointerException are caught, for example when
        // getAvailableLanguages returns null; the list built so far is returned.
        try {
            for (Locale locale : textToSpeech.getAvailableLanguages()) {
                list.add(locale.toLanguageTag());
            }
        } catch (MissingResourceException | NullPointerException e) {
            Log.d(TAG, "getLanguages: " + e.getMessage());
        }
        return list;
    }


    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    public boolean isLanguageAvailable(String locale) {
        final int result = textToSpeech.isLanguageAvailable(stringToLocale(locale));

        // Any of the three availability levels counts, so a language supported without the
        // requested country still returns true.
        return result == LANG_AVAILABLE ||
                result == LANG_COUNTRY_AVAILABLE ||
                result == LANG_COUNTRY_VAR_AVAILABLE;
    }

    public boolean setCurrentLanguage(String locale) {
        final int result = textToSpeech.setLanguage(stringToLocale(locale));

        // Stricter than isLanguageAvailable: only an exact language-and-country match returns
        // true, so LANG_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE give false.
        return result == LANG_COUNTRY_AVAILABLE;
    }

    /**
     * Shuts down the previous engine and replaces it; the new instance's result arrives through
     * onInitListener.
     */
    public void setEngine(Context context, String engineToUse) {
        // The previous engine is released before its reference is overwritten.
        if (textToSpeech != null) textToSpeech.shutdown();
        if (engineToUse != null) {
            textToSpeech = new TextToSpeech(context, onInitListener, engineToUse);
        } else {
            textToSpeech = new TextToSpeech(context, onInitListener);
        }
        // Applies the static rate and pitch, and the shared playback audio attributes, to the new
        // instance.
        textToSpeech.setSpeechRate(speechRate);
        textToSpeech.setPitch(speechPitch);
        textToSpeech.setAudioAttributes(AudioFocusManager.getPlaybackAttributes());
    }

    /**
     * Stored only; takes effect at the next setEngine.
     */
    public void setSpeechPitch(float pitch) {
        speechPitch = pitch;
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
    }

    public float getSpeechRate() {
        return speechRate;
    }
}
