/*
 * Bridges Flutter calls to a HEREAudioMapper speech and audio player and sends its events back to
 * Flutter. Each call that carries a Pigeon result callback goes through suspendableCall, which
 * holds it in pendingMethodCalls until the mapper reports through onTTSEngineInitialised or
 * onError, then runs it or answers it with an engine error. Mapper events are posted to the main
 * looper and forwarded through the generated Flutter API, with Flutter's replies discarded.
 * onAttachedToEngine must run first: it registers the call handler, creates the mapper and a
 * single-thread executor, and starts deleting cached files whose names contain the mapper's file
 * prefix.
 */
package com.here.audio_mapper_plugin;

import callbacks.SuspendableCall;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.here.audio_mapper_plugin.helpers.HEREAudioMapperError;
import com.here.audio_mapper_plugin.interfaces.HEREAudioMapperInterface;
import com.here.audio_mapper_plugin.platformchannels.pigeons.AudioMapperPluginPigeonG;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the Flutter plugin, activity listener, mapper event listener, audio focus listener and
 * Pigeon native API handler, so this one instance is handed to each of those registrations.
 */
public class AudioMapperPlugin implements FlutterPlugin, ActivityAware, HEREAudioMapperInterface, AudioFocusManagerInterface, AudioMapperPluginPigeonG.AudioMapperPluginNativeApi {

    /**
     * Created in onAttachedToEngine and set to null in onDetachedFromEngine; every direct or
     * queued call dereferences it when it runs.
     */
    private HEREAudioMapper hereAudioMapper;
    /**
     * Held only between activity attach and detach, which is why the volume stream methods check
     * it for null.
     */
    private Activity  activity;
    private AudioMapperPluginPigeonG.AudioMapperPluginFlutterApi audioMapperPluginFlutterApi;
    private boolean cleanUpTaskExecuted = false;
    /**
     * Together with errorWhileInitialisingTTSEngine this gives three states: both false means
     * calls are queued; isTtsInitialized true with the error flag clear means calls run; the error
     * flag set means only calls marked as allowed before initialisation run.
     */
    private boolean isTtsInitialized = false;
    private boolean errorWhileInitialisingTTSEngine = false;
    /**
     * Holds runnables that re-enter suspendableCall with their original arguments; they are
     * removed from index 0, so they run in arrival order.
     */
    private final ArrayList<Runnable> pendingMethodCalls = new ArrayList<>();
    /**
     * Bound to the main looper so every event sent to Flutter is posted to the platform thread,
     * which the Flutter messenger expects.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Single-thread executor created in onAttachedToEngine; the cleanup task shuts it down after
     * its delete loop, and dispose stops it if that has not happened.
     */
    ExecutorService fileCleanUpExecutor;

    /**
     * Cleanup old files if task already executed return
     *
     * @param context - app context required to get cache directory
     */
    private void cleanUpStaleAudioFiles(Context context) {
        if (cleanUpTaskExecuted)
            return;
        executeCleanUpTask(context);
    }

    /**
     * cleanup old files in background thread
     *
     * @param context - app context required to get cache directory
     */
    private void executeCleanUpTask(Context context) {
        // Runs on the executor so listing and deleting cache files stays off the caller's thread;
        // the context is the application context passed from onAttachedToEngine.
        fileCleanUpExecutor.execute(() -> {
            File cacheDir = context.getCacheDir();
            String fileNamePrefix = HEREAudioMapper.FILE_NAME_PREFIX;
            if (cacheDir.exists()) {
                // listFiles returns null when the directory cannot be listed, and the task then
                // returns before reaching the shutdown below.
                File[] files = cacheDir.listFiles();
                if (files == null)
                    return;
                for (File file : files) {
                    // Matching uses contains rather than startsWith, so a file name carrying the
                    // prefix anywhere in it is deleted.
                    if (file.getName().contains(fileNamePrefix)) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            Log.d("Here_Audio_Mapper", "Failed to delete cache file");
                        }
                    }
                }
                // Called from inside the running task: shutdown lets this task finish but makes
                // the executor refuse later tasks, so dispose then finds it already shut down.
                fileCleanUpExecutor.shutdown();
            }
        });
    }



  
    /**
     * @param result                    callback notified when the call succeeds or fails
     * @param isCalledBeforeTTSInitialise flag to check if method call is allowed before TTS engine initialise
     * @param call                      supplies the value passed to the callback; returns null for
     *                                  methods that don't return anything
     */
    private void suspendableCall(Object result, boolean isCalledBeforeTTSInitialise, SuspendableCall call) {
        // Wraps the work so the callback is answered with the value call.get returns or with the
        // thrown Throwable; it is built first but runs only if the state checks below let it
        // through.
        Runnable runCall = () -> {
            try {// always run in try catch block
                Object value = call.get();
                // The branch follows the callback's runtime type: VoidResult drops the value while
                // NullableResult and Result pass it on, so the null returned by void lambdas is
                // harmless.
                if (result instanceof AudioMapperPluginPigeonG.VoidResult) {
                    ((AudioMapperPluginPigeonG.VoidResult) result).success();
                } else if (result instanceof AudioMapperPluginPigeonG.NullableResult) {
                    ((AudioMapperPluginPigeonG.NullableResult) result).success(value);
                } else if (result instanceof AudioMapperPluginPigeonG.Result) {
                    ((AudioMapperPluginPigeonG.Result) result).success(value);
                } else {
                    // This throw lands in the catch below, whose branches test the same three
                    // types, so a callback of any other type receives neither success nor error.
                    throw new IllegalArgumentException(
                            "Unsupported result type: " + result.getClass());
                }
            } catch (Throwable t) {
                // Any Throwable from call.get or from a success callback goes to the matching
                // error method, which carries it back to Flutter.
                if (result instanceof AudioMapperPluginPigeonG.VoidResult) {
                    ((AudioMapperPluginPigeonG.VoidResult) result).error(t);
                } else if (result instanceof AudioMapperPluginPigeonG.NullableResult) {
                    ((AudioMapperPluginPigeonG.NullableResult) result).error(t);
                } else if (result instanceof AudioMapperPluginPigeonG.Result) {
                    ((AudioMapperPluginPigeonG.Result) result).error(t);
                }
            }
        };

        // Calls that arrive before the engine reports either success or failure are queued in
        // arrival order, and their result callbacks are held until onTTSEngineInitialised or
        // onError drains the queue; each queued call then takes the checks below again. The
        // isCalledBeforeTTSInitialise flag does not exempt a call from this queueing.
        if (!isTtsInitialized && !errorWhileInitialisingTTSEngine) {// if this method is being called before engine initialisation
            // The stored runnable calls suspendableCall again rather than runCall, so when drained
            // the flags are checked afresh and the call either runs or gets the engine error.
            pendingMethodCalls.add(() -> suspendableCall(result, isCalledBeforeTTSInitialise, call)); //store the call to run once the engine starts or fails
            return;
        }
        // Example: after onError reports NO_TTS_ENGINE, setLanguage (flag false) is answered here
        // with PIGEON_TTS_ENGINE_ERROR, while setEngine (flag true) falls through and calls
        // hereAudioMapper.setEngine.
        if (errorWhileInitialisingTTSEngine && !isCalledBeforeTTSInitialise) {// don't allow method calls if engine not initialised
            String message = "could not start TTS engine";
            String code = "PIGEON_TTS_ENGINE_ERROR";
            // The null third argument leaves the error details empty, so Flutter receives only the
            // code and message.
            AudioMapperPluginPigeonG.FlutterError error = new AudioMapperPluginPigeonG.FlutterError(code, message, null);
            if (result instanceof AudioMapperPluginPigeonG.VoidResult) {
                ((AudioMapperPluginPigeonG.VoidResult) result).error(error);
            } else if (result instanceof AudioMapperPluginPigeonG.NullableResult) {
                ((AudioMapperPluginPigeonG.NullableResult) result).error(error);
            } else if (result instanceof AudioMapperPluginPigeonG.Result) {
                ((AudioMapperPluginPigeonG.Result) result).error(error);
            }
            return;

        }
        // Runs synchronously on the calling thread; the result is not re-posted through the
        // handler.
        runCall.run();//run the function if everything is good
    }

    @Override
    public void checkAndRefreshTTSEngine(@NonNull AudioMapperPluginPigeonG.VoidResult result) {
        // Passing true lets this run even after an engine initialisation failure, though it is
        // still queued until the engine reports either way.
        suspendableCall(result, true, () -> {
            hereAudioMapper.checkAndUpdateTTSEngine();
            return null;
        });
    }

  
    @Override
    public void dispose(@NonNull AudioMapperPluginPigeonG.VoidResult result) {
        // Marked false, so dispose waits in the queue until the engine reports and, after an
        // initialisation failure, is answered with the engine error without touching the executor.
        suspendableCall(result, false, () -> {
            // The check skips a second shutdown when the cleanup task already shut the executor
            // down; shutdownNow tries to interrupt a cleanup still in progress.
            if (!fileCleanUpExecutor.isShutdown()) {
                fileCleanUpExecutor.shutdownNow();
            }
            return null;
        });
    }

    @Override
    public void endNavigation(@NonNull Boolean generate, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.endNavigation(generate);
            return null;
        });
    }

   

    @Override
    public void getDefaultEngine(@NonNull AudioMapperPluginPigeonG.NullableResult<String> result) {
        // NullableResult lets the mapper's answer reach Flutter as null.
        suspendableCall(result, false, () -> hereAudioMapper.getDefaultEngine());
    }

    @Override
    public void getEngines(@NonNull AudioMapperPluginPigeonG.Result<List<String>> result) {
        suspendableCall(result, false, () -> hereAudioMapper.getEngines());
    }

    @Override
    public void getLanguages(@NonNull AudioMapperPluginPigeonG.Result<List<String>> result) {
        suspendableCall(result, false, () -> hereAudioMapper.getSupportedLanguages());
    }

    @Override
    public void isLanguageAvailable(@NonNull String language, @NonNull AudioMapperPluginPigeonG.Result<Boolean> result) {
        suspendableCall(result, false, () -> hereAudioMapper.isLanguageAvailable(language));
    }

    @Override
    public void notifyAzimuth(@NonNull Double azimuth, @NonNull Boolean isFinal, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            // The Double azimuth is narrowed to float before reaching the mapper.
            hereAudioMapper.updatePanning(azimuth.floatValue(), isFinal);
            return null;
        });
    }


    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Routes the hardware volume keys to the media stream while this activity is attached;
        // setVolumeControlStreamComm can later switch them to the voice call stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registers on the static AudioFocusManager so it can reach this plugin's
        // AudioFocusManagerInterface methods.
        AudioFocusManager.setListener(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // A failure at any step is only logged and leaves later fields unset; for example, if
        // setup throws, the executor is never created and no cleanup runs.
        try {
            Context context = flutterPluginBinding.getApplicationContext();
            // Registers this object for incoming Pigeon calls before the mapper exists; calls that
            // arrive now are queued by suspendableCall because neither flag is set yet.
            AudioMapperPluginPigeonG.AudioMapperPluginNativeApi.setUp(flutterPluginBinding.getBinaryMessenger(), this);
            audioMapperPluginFlutterApi = new AudioMapperPluginPigeonG.AudioMapperPluginFlutterApi(flutterPluginBinding.getBinaryMessenger());
            hereAudioMapper = new HEREAudioMapper(context);
            // The listener is set before setup so any engine event raised by setup finds it in
            // place.
            hereAudioMapper.setListener(this);
            hereAudioMapper.setup();
            // Created just before the cleanup that submits work to it.
            fileCleanUpExecutor = Executors.newSingleThreadExecutor();
            cleanUpStaleAudioFiles(context);
        } catch (Exception e) {
            Log.d(AudioMapperPlugin.class.getSimpleName(), "Exception e: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onComplete(@NonNull HEREAudioMapper hereAudioMapper) {
        // Posted to the main looper before calling the Flutter API; the empty VoidResult discards
        // Flutter's reply and any delivery error, as in the other event methods.
        handler.post(() -> audioMapperPluginFlutterApi.onComplete(new AudioMapperPluginPigeonG.VoidResult() {
            @Override
            public void success() {
            }

            @Override
            public void error(@NonNull Throwable error) {

            }
        }));
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
        // Clearing the static listener stops AudioFocusManager from reaching this plugin after
        // detach.
        AudioFocusManager.setListener(null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, then
        // onReattachedToActivityForConfigChanges reattaches through onAttachedToActivity.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the listener first stops the mapper from calling back into this plugin once the
        // reference is dropped.
        hereAudioMapper.setListener(null);//always remove listener
        hereAudioMapper = null;
    }

    @Override
    public void onError(@NonNull HEREAudioMapper hereAudioMapper, HEREAudioMapperError error) {
        // Only the two initialisation errors change call handling; playback errors are forwarded
        // without touching the flags or the queue.
        switch (error) {
            case ERROR_INITIALISING_TTS_ENGINE:
            case NO_TTS_ENGINE:
                // The flag makes queued and later calls take the error path unless they are
                // allowed before initialisation, so every queued call is answered here.
                errorWhileInitialisingTTSEngine = true;
                // The flag must be set before this loop: with it still false, each drained
                // runnable would pass the first check again and add itself back, so the loop would
                // never end.
                while (!pendingMethodCalls.isEmpty()) {// answer all pending calls
                    pendingMethodCalls.remove(0).run();
                }
                // Flutter learns of the failure only through this posted event; the error value
                // itself is not sent.
                handler.post(() -> audioMapperPluginFlutterApi.onTTSInitialisationFailed(new AudioMapperPluginPigeonG.VoidResult() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void error(@NonNull Throwable error) {

                    }
                }));
                break;
            case UNKNOWN:
            case UNABLE_TO_PLAY_AUDIO:
                // UNKNOWN and UNABLE_TO_PLAY_AUDIO map to the same argument-free onError event, so
                // Flutter cannot tell them apart.
                handler.post(() -> audioMapperPluginFlutterApi.onError(new AudioMapperPluginPigeonG.VoidResult() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void error(@NonNull Throwable error) {

                    }
                }));
                break;
        }
    }

    @Override
    public void onPlaybackFinish(@NonNull HEREAudioMapper hereAudioMapper) {
        handler.post(() -> audioMapperPluginFlutterApi.onPlaybackFinish(new AudioMapperPluginPigeonG.VoidResult() {
            @Override
            public void success() {
            }

            @Override
            public void error(@NonNull Throwable error) {

            }
        }));
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onSpatialAudioSynthesizatorDone(@NonNull HEREAudioMapper hereAudioMapper, long id) {
        // The synthesis id is passed through unchanged as Flutter's only argument besides the
        // reply callback.
        handler.post(() -> audioMapperPluginFlutterApi.onSpatialAudioSynthesizatorDone(id, new AudioMapperPluginPigeonG.VoidResult() {
            @Override
            public void success() {
            }

            @Override
            public void error(@NonNull Throwable error) {

            }
        }));
    }

    @Override
    public void onStart(@NonNull HEREAudioMapper hereAudioMapper) {
        handler.post(() -> audioMapperPluginFlutterApi.onStart(new AudioMapperPluginPigeonG.VoidResult() {
            @Override
            public void success() {
            }

            @Override
            public void error(@NonNull Throwable error) {

            }
        }));
    }

    @Override
    public void onTTSEngineInitialised(@NonNull HEREAudioMapper audioMapper) {
        // Clearing the flag lets a later successful start undo an earlier failure, so calls marked
        // false run again instead of getting the engine error.
        errorWhileInitialisingTTSEngine = false;//clean error flag
        handler.post(() -> audioMapperPluginFlutterApi.onEngineInitialised(new AudioMapperPluginPigeonG.VoidResult() {
            @Override
            public void success() {

            }

            @Override
            public void error(@NonNull Throwable error) {

            }
        }));
        // Must be set before the drain: otherwise each drained runnable would see neither flag
        // set, queue itself again and keep the loop running forever.
        isTtsInitialized = true;
        while (!pendingMethodCalls.isEmpty()) {// run all pending calls
            // Queued calls run here synchronously in arrival order on the thread that delivered
            // this callback, while the onEngineInitialised event goes through the handler.
            pendingMethodCalls.remove(0).run();
        }
    }

    @Override
    public void play(@Nullable String orderId, @NonNull String milestoneId, @Nullable Double triggerDistance, @NonNull String text, @Nullable Boolean allowInterrupt, @Nullable Double speechRate, @Nullable Boolean useSpatialAudio, @NonNull AudioMapperPluginPigeonG.Result<Boolean> result) {
        // A null speechRate is forwarded as null rather than a default rate and a non-null one is
        // narrowed to float; the mapper's Boolean return answers the call.
        suspendableCall(result, false, () -> hereAudioMapper.play(
                text,
                speechRate != null ? speechRate.floatValue() : null,
                allowInterrupt
        ));
    }

    @Override
    public void playAlert(@NonNull String message, @NonNull Boolean isWarning, @Nullable Double triggerDistance, @Nullable Boolean allowInterrupt, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.playAlertManeuver(message, isWarning);
            return null;
        });
    }

    @Override
    public void playAudioAlert(@NonNull AudioMapperPluginPigeonG.AudioAlertType audioAlertType, @NonNull Boolean resetFlagAfterPlay, @NonNull Boolean allowInterrupt, @NonNull AudioMapperPluginPigeonG.Result<Boolean> result) {
        // Marked true, so this audio alert still runs after an engine initialisation failure, once
        // the queue has been drained.
        suspendableCall(result, true, () -> hereAudioMapper.playAudioFromResource(audioAlertType, resetFlagAfterPlay, allowInterrupt));
    }

    @Override
    public void playVoiceOverBluetooth(@NonNull Boolean shouldPlayOverBluetooth, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.playVoiceOverBluetooth(shouldPlayOverBluetooth);
            return null;
        });
    }

    @Override
    public void setAudioQueue(@NonNull Boolean shouldUseAudioQueue, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.setAudioQueue(shouldUseAudioQueue);
            return null;
        });
    }

    @Override
    public void setEngine(@NonNull String engine, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        // Marked true, so an engine can still be set after an initialisation failure.
        suspendableCall(result, true, () -> {
            hereAudioMapper.setEngine(engine);
            return null;
        });
    }

    @Override
    public void setLanguage(@NonNull String id, @NonNull AudioMapperPluginPigeonG.Result<Boolean> result) {
        suspendableCall(result, false, () -> hereAudioMapper.setCurrentLanguage(id));
    }

    @Override
    public void setPlayBeepOnCall(@NonNull Boolean play, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        // Marked true, like setEngine and playAudioAlert, so the beep setting can change even when
        // the engine failed.
        suspendableCall(result, true, () -> {
            hereAudioMapper.enablePlayBeepOnCall(play);
            return null;
        });
    }

    @Override
    public void setSpatialAudio(@NonNull Boolean shouldPlaySpatialAudio, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.enableSpatialAudio(shouldPlaySpatialAudio);
            return null;
        });
    }

    @Override
    public void setSpeechPitch(@NonNull Double pitch, @NonNull AudioMapperPluginPigeonG.Result<Boolean> result) {
        // Converted to float; the mapper's Boolean return answers Flutter, as in setSpeechRate.
        suspendableCall(result, false, () -> hereAudioMapper.setSpeechPitch(pitch.floatValue()));
    }

    @Override
    public void setSpeechRate(@NonNull Double rate, @NonNull AudioMapperPluginPigeonG.Result<Boolean> result) {
        suspendableCall(result, false, () -> hereAudioMapper.setSpeechRate(rate.floatValue()));
    }

    @Override
    public void setVoiceGuidanceVolumeType(@NonNull AudioMapperPluginPigeonG.AudioMapperVolumeType audioMapperVolumeType, @NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            // The enum constant's name is sent in lower case, so the mapper receives a string
            // rather than the Pigeon enum.
            hereAudioMapper.setVoiceGuidanceVolumeType(audioMapperVolumeType.name().toLowerCase());
            return null;
        });
    }

    @Override
    public void setVolumeControlStreamComm() {
        // Does nothing while no activity is attached, so a stream switch requested between
        // activities is dropped.
        if (activity != null)
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void setVolumeControlStreamMusic() {
        if (activity != null)
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void startNavigation(@NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.startNavigation();
            return null;
        });
    }

    @Override
    public void stopPlayback(@NonNull AudioMapperPluginPigeonG.VoidResult result) {
        suspendableCall(result, false, () -> {
            hereAudioMapper.stopPlayback();
            return null;
        });
    }
}
