// Stand-in for the Flutter engine's DartExecutor and its BinaryMessenger (the Flutter engine is a host
// program, not served). No Dart code runs: a caller plays the Dart side. It sends to the native
// handlers with sendFromDart and receives what native code sends to Dart through its DartSide.
// Messages cross as bytes; a channel with no handler gets an empty reply, as in Flutter.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final List<String> executedEntrypoints = new ArrayList<>();
    /** The Dart side that executors made from now on start with (set by whoever plays Dart). */
    public static volatile DartSide defaultDartSide;
    private volatile DartSide dartSide = defaultDartSide;
    private volatile boolean destroyed;

    /** Receives every message that native code sends to Dart. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        // Only the name is recorded and no Dart runs; a repeat call is recorded too, where Flutter
        // ignores one on an executor already running.
        executedEntrypoints.add(dartEntrypoint.dartEntrypointFunctionName);
    }

    public List<String> getExecutedEntrypoints() {
        return executedEntrypoints;
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Delivers a message from Dart to the native handler of the channel. */
    public void sendFromDart(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = destroyed ? null : handlers.get(channel);
        BinaryReply reply = callback == null ? r -> { } : r -> callback.reply(copy(r));
        if (handler == null) {
            reply.reply(null);
        } else {
            try {
                handler.onMessage(copy(message), reply);
            } catch (Exception e) {
                // As the engine does: an exception that escapes a handler is logged and answered empty.
                Log.e("DartExecutor", "Uncaught exception in binary message listener", e);
                reply.reply(null);
            }
        }
    }

    public void destroy() {
        destroyed = true;
        handlers.clear();
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        DartSide side = destroyed ? null : dartSide;
        // As in the engine, Dart's reply reaches native code later, on the platform (main) thread.
        BinaryReply reply = callback == null ? r -> { } : r -> {
            ByteBuffer answer = copy(r);
            new Handler(Looper.getMainLooper()).post(() -> callback.reply(answer));
        };
        if (side == null) {
            reply.reply(null);
        } else {
            side.onMessage(channel, copy(message), reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else if (!destroyed) {
            handlers.put(channel, handler);
        }
    }

    /** A message is the bytes before its position (or up to its limit when nothing was written past 0). */
    private static ByteBuffer copy(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        int length = message.position() > 0 ? message.position() : message.limit();
        ByteBuffer source = message.duplicate();
        source.position(0);
        source.limit(length);
        ByteBuffer copy = ByteBuffer.allocateDirect(length);
        copy.put(source);
        copy.flip();
        return copy;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
