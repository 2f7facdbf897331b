package com.here.app.wego.host

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.startup.AppInitializer
import com.here.app.wego.MainActivity
import com.samsung.android.sdk.accessory.SimulatedWatch
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration

/**
 * Runs the app on its Android host (Robolectric) and plays the absent Flutter UI: one step a line,
 * printing each reply and every message that native code sends to Dart.
 *
 * Steps:
 * - `phone [<uri>]` opens the app as the launcher does (MainActivity through onResume), with the uri
 *   as the intent's data when given; `phone close` closes it.
 * - `call <channel> <method> [json arguments]`: a method-channel call from Dart.
 * - `send <channel> [json list]`: a message on a message (pigeon) channel. A JSON object
 *   {"#<type>": value} stands for a value of a pigeon codec's own type.
 * - `answer <channel> <method> <json>`: what Dart replies when native calls that method (on a
 *   pigeon channel the method is `-` and the json is the whole reply, e.g. `[null]`).
 * - `wait <ms>`: lets the main looper, its clock and background work run.
 * - `notifications`: lists the posted notifications and the services running in the foreground.
 * - `tap <notification id> [action label]`: fires the notification's intent, or its action's.
 * - `watch <command>`: the simulated watch sends a command to the app; each message that the watch
 *   receives is printed.
 * The phone's own steps (SD card, Bluetooth device, memory warning) are in PhoneSteps.kt; its speech
 * engine and media player (PhoneAudio.kt) print each text spoken and each sound played.
 * As Android does, the host starts and stops the services the app asks for and delivers the
 * activity intents it starts (MainActivity's to the open activity); other activities are printed.
 * Lines starting with `#` and blank lines are skipped.
 */
class Host(private val out: (String) -> Unit = ::println) {
    /** Every line printed so far (the phone's audio prints from its own threads too). */
    val lines: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    /**
     * Keyed by channel and method; pigeon channels use "-" as the method.
     */
    private val answers = mutableMapOf<Pair<String, String>, Any?>()
    private var phone: ActivityController<MainActivity>? = null
    /**
     * Kept in start order, so `notifications` lists services in the order they started.
     */
    private val services = linkedMapOf<String, ServiceController<out Service>>()
    private var startId = 0
    private var volumeStream: Int? = null
    private val stepHandlers = mutableMapOf<String, (String) -> Unit>()

    /** Run by finish() before the phone closes (the car's part sets it). */
    var onFinish: () -> Unit = {}

    init {
        // Clearing the cache keeps an engine from an earlier Host in the same JVM from being
        // reused.
        FlutterEngineCache.getInstance().clear()
        // Services the app binds are created and connected, as Android does.
        System.setProperty("robolectric.bindRealServices", "true")
        // As Android does when the process starts, the manifest's content providers are created
        // (on a fresh androidx.startup, as a new process has).
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // Installed from a file, as on a phone with no store: no installer is recorded.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setInstallSourceInfo("com.here.app.wego", null, null)
        // Everything native code sends to Dart comes to fromNative until finish clears this.
        DartExecutor.defaultDartSide = DartExecutor.DartSide { channel, message, reply -> fromNative(channel, message, reply) }
        SpeechEngine.install()
        // Set so the phone's audio prints to this host.
        running = this
        step("phone") { phone(it) }
        step("call") { call(it) }
        step("send") { send(it) }
        step("answer") { answer(it) }
        step("wait") { waitFor(it.trim().toLong()) }
        step("notifications") { notifications() }
        step("tap") { tap(it) }
        step("watch") { SimulatedWatch.sendCommand(it) }
        SimulatedWatch.setListener { print("watch: received $it") }
        addPhoneSteps()
        addCarSteps()
    }

    /** Adds a step (the car's are in CarSteps.kt). */
    fun step(name: String, handler: (String) -> Unit) {
        // A later step with the same name replaces the earlier handler.
        stepHandlers[name] = handler
    }

    fun print(line: String) {
        lines.add(line)
        out(line)
    }

    fun runAll(text: String) = text.lines().forEach { run(it) }

    fun run(line: String) {
        val step = line.trim()
        if (step.isEmpty() || step.startsWith("#")) return
        print("> $step")
        // The first word names the step; the rest, possibly empty, is its argument, so a bare
        // `car` passes "".
        val name = step.substringBefore(' ')
        val handler = stepHandlers[name] ?: throw IllegalArgumentException("Unknown step: $name")
        handler(step.substringAfter(' ', ""))
        // Idling after each step prints its effects before the next line runs.
        idle()
        // Printed only when the activity's volume stream changes; closing the phone resets it.
        activity?.volumeControlStream?.takeIf { it != volumeStream }?.let {
            volumeStream = it
            print("phone: volume keys control ${STREAMS[it] ?: "stream $it"} volume")
        }
    }

    /** Closes what is still open, as the user leaving the app does. */
    fun finish() {
        // Runs first, so the car session ends before the phone closes.
        onFinish()
        phone?.let {
            closePhone()
            // The process goes to the background once the last activity has stopped a while.
            waitFor(1000)
        }
        // After finish, native messages no longer reach this host.
        DartExecutor.defaultDartSide = null
        running = null
    }

    val engine: FlutterEngine?
        get() = FlutterEngineCache.getInstance().get("wego_service_engine")

    val messenger: BinaryMessenger
        get() = engine?.dartExecutor ?: throw IllegalStateException("No engine yet: open the app first")

    val activity: MainActivity?
        get() = phone?.get()

    private fun phone(argument: String) {
        if (argument == "close") {
            closePhone()
            return
        }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.here.app.wego", MainActivity::class.java.name)
        if (argument.isNotEmpty()) intent.data = Uri.parse(argument)
        // setup runs the activity through create, start and resume.
        phone = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        print("phone: MainActivity resumed")
    }

    private fun closePhone() {
        phone?.pause()?.stop()?.destroy()
        phone = null
        volumeStream = null
        // The engine is looked up after destroy, showing whether the cached engine outlived the
        // activity.
        print("phone: MainActivity destroyed, engine ${if (engine == null) "destroyed" else "kept"}")
    }

    /** A method call from Dart; returns the printed reply. */
    fun call(channel: String, method: String, arguments: Any?): String {
        // The reply may arrive during the send or only while idling; none after idling prints "no
        // reply".
        var replied: String? = null
        val message = StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, arguments))
        (messenger as DartExecutor).sendFromDart(channel, message) { reply ->
            replied = describeEnvelope(reply)
            if (replied != null) print("$method: $replied")
        }
        idle()
        if (replied == null) {
            replied = "no reply"
            print("$method: no reply")
        }
        return replied!!
    }

    private fun call(argument: String) {
        // At most three parts, so spaces inside the JSON arguments are kept: `call ch m {"a": 1}`.
        val parts = argument.split(' ', limit = 3)
        call(parts[0], parts[1], parts.getOrNull(2)?.let { parseJson(it) })
    }

    private fun describeEnvelope(reply: ByteBuffer?): String? {
        // A null reply means no handler took the method, which the method channel reports as not
        // implemented.
        if (reply == null) return "not implemented"
        return try {
            "success ${toJson(StandardMethodCodec.INSTANCE.decodeEnvelope(reply))}"
        } catch (e: StandardMethodCodec.FlutterException) {
            "error ${e.code} ${e.message} ${toJson(e.details)}"
        }
    }

    /** A message from Dart on a message channel; returns the printed reply. */
    fun send(channel: String, message: Any?): String {
        var replied: String? = null
        (messenger as DartExecutor).sendFromDart(channel, HostCodec.encodeMessage(message)) { reply ->
            replied = "reply ${toJson(HostCodec.decodeMessage(reply))}"
            print(replied!!)
        }
        idle()
        if (replied == null) {
            replied = "no reply"
            print(replied!!)
        }
        return replied!!
    }

    private fun send(argument: String) {
        val channel = argument.substringBefore(' ')
        // A missing or blank argument sends a null message.
        send(channel, argument.substringAfter(' ', "").takeIf { it.isNotBlank() }?.let { parseJson(it) })
    }

    private fun answer(argument: String) {
        val parts = argument.split(' ', limit = 3)
        // The JSON part is required. JSON null stores null, which still counts as an answer.
        answers[parts[0] to parts[1]] = parseJson(parts[2])
    }

    /** What native code sent to Dart, printed; Dart answers as the `answer` steps say. */
    private fun fromNative(channel: String, message: ByteBuffer?, reply: BinaryMessenger.BinaryReply) {
        // The method-call decode reads a duplicate, so a failed attempt leaves the buffer's
        // position for the message decode below.
        val call = try {
            message?.let { StandardMethodCodec.INSTANCE.decodeMethodCall(it.duplicate()) }
        } catch (e: RuntimeException) {
            null
        }
        // Pigeon channels are always treated as messages, even when their bytes decode as a method
        // call.
        if (call != null && !channel.startsWith("dev.flutter.pigeon.")) {
            print("dart <- $channel ${call.method} ${toJson(call.arguments)}")
            val key = channel to call.method
            // Without an answer the reply is null, which Dart reads as not implemented.
            reply.reply(if (key in answers) StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answers[key]) else null)
        } else {
            print("dart <- $channel ${toJson(message?.let { HostCodec.decodeMessage(it) })}")
            val key = channel to "-"
            // Without an answer a pigeon call gets [null], a one-element list holding null.
            reply.reply(HostCodec.encodeMessage(if (key in answers) answers[key] else listOf(null)))
        }
    }

    fun idle() {
        // Each round handles one event: a stopped service first, then a started service, then a
        // started activity. The looper is idled again because handling can queue more; the loop
        // ends when nothing is pending.
        shadowOf(Looper.getMainLooper()).idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            app.nextStoppedService?.also { stopped ->
                // Stopping a service that does not run does nothing, as on Android.
                services.remove(stopped.component?.className)?.let { running ->
                    running.destroy()
                    print("system: stopped ${stopped.component?.shortClassName}")
                }
            } ?: app.nextStartedService?.let { started ->
                val name = started.component!!.className
                // Robolectric lists a bind among the started services; GearService is only bound or started with an action.
                if (started.action == null && name == "com.here.app.wego.gear.GearService") return@let print("system: bound ${started.component?.shortClassName}")
                @Suppress("UNCHECKED_CAST")
                val controller = services.getOrPut(name) {
                    Robolectric.buildService(Class.forName(name) as Class<Service>, started).create()
                }
                // startId counts starts across all services: the third start of any service gets
                // 3.
                controller.withIntent(started).startCommand(0, ++startId)
                print("system: started ${started.component?.shortClassName} ${started.action ?: ""}")
            } ?: app.nextStartedActivity?.let { started ->
                val main = phone
                // Intents for MainActivity go to the open activity through onNewIntent; without an
                // open phone they are only printed.
                if (started.component?.className == MainActivity::class.java.name && main != null) {
                    main.newIntent(started)
                    print("system: MainActivity got ${started.action}")
                } else {
                    print("system: started activity ${started.action ?: started.component?.className} ${started.data ?: ""}")
                }
            } ?: break
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private val notificationManager: NotificationManager
        get() = RuntimeEnvironment.getApplication()
            .getSystemService(NotificationManager::class.java)!!

    private fun notifications() {
        notificationManager.activeNotifications.forEach { posted ->
            val notification = posted.notification
            val ongoing = notification.flags and Notification.FLAG_ONGOING_EVENT != 0
            val actions = notification.actions?.joinToString(",") { it.title } ?: ""
            print(
                "notification ${posted.id} channel=${notification.channelId} " +
                    "title=${notification.extras.getCharSequence(Notification.EXTRA_TITLE)} " +
                    "text=${notification.extras.getCharSequence(Notification.EXTRA_TEXT)} " +
                    "actions=[$actions] ongoing=$ongoing"
            )
        }
        services.forEach { (name, controller) ->
            val service = shadowOf(controller.get())
            // Printed only when a foreground notification was posted and foreground was not
            // stopped since.
            if (service.lastForegroundNotification != null && !service.isForegroundStopped) {
                print("foreground service ${name.substringAfterLast('.')} notification ${service.lastForegroundNotificationId}")
            }
        }
    }

    private fun tap(argument: String) {
        // The id is the first word; without a label the content intent fires.
        val id = argument.substringBefore(' ').toInt()
        val label = argument.substringAfter(' ', "")
        val posted = notificationManager.activeNotifications.firstOrNull { it.id == id }
            ?: return print("tap: no notification $id")
        val notification = posted.notification
        val intent: PendingIntent = if (label.isEmpty()) {
            notification.contentIntent
        } else {
            // The label must match an action's title exactly; an unknown label throws.
            notification.actions.first { it.title.toString() == label }.actionIntent
        }
        intent.send()
        // As the system does, a tap on an auto-cancel notification (not on an action) removes it,
        // unless a foreground service holds it.
        if (label.isEmpty() && notification.flags and Notification.FLAG_AUTO_CANCEL != 0 &&
            notification.flags and Notification.FLAG_FOREGROUND_SERVICE == 0
        ) {
            notificationManager.cancel(posted.tag, id)
        }
    }

    fun waitFor(ms: Long) {
        // Time advances in chunks of at most 10 ms, each after a real 2 ms sleep so background
        // threads can progress. For example, 25 ms runs 10, 10 and 5 ms of looper time with 6 ms
        // of real sleep.
        var left = ms
        while (left > 0) {
            val chunk = minOf(left, 10)
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(chunk))
            left -= chunk
        }
    }

    /** The standard codec, with pigeon codecs' own types read and written as {"#type": value}. */
    object HostCodec : StandardMessageCodec() {
        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
            // Type codes 128 and up belong to pigeon codecs: a byte 0x81 reads as {"#129": value}.
            val code = type.toInt() and 0xff
            return if (code >= 128) mapOf("#$code" to readValue(buffer)) else super.readValueOfType(type, buffer)
        }

        override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
            // Only a map whose single key is a String like "#129" is written as a custom type: the
            // type byte, then the value. Any other map is written as a plain map.
            val custom = (value as? Map<*, *>)?.keys?.singleOrNull() as? String
            if (custom != null && custom.matches(Regex("#\\d+"))) {
                // OutputStream.write keeps the low 8 bits, so "#129" writes the byte 0x81.
                stream.write(custom.substring(1).toInt())
                writeValue(stream, value[custom])
            } else {
                super.writeValue(stream, value)
            }
        }
    }

    companion object {
        /** The host that prints what the phone's audio plays. */
        var running: Host? = null
        private val STREAMS = mapOf(AudioManager.STREAM_MUSIC to "music", AudioManager.STREAM_VOICE_CALL to "voice call")

        /**
         * Only the first JSON value in the text is read.
         */
        fun parseJson(text: String): Any? = fromJson(JSONTokener(text).nextValue())

        /**
         * Objects become maps, arrays lists, and JSON null becomes null. Numbers stay as the
         * tokener gives them (Integer, Long or Double).
         */
        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }

        /**
         * Map keys are printed as strings; primitive arrays print as lists and byte arrays only as
         * their size.
         */
        fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is String -> JSONObject.quote(value)
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { "${toJson(it.key.toString())}:${toJson(it.value)}" }
            is List<*> -> value.joinToString(",", "[", "]") { toJson(it) }
            is ByteArray -> "bytes(${value.size})"
            is IntArray -> value.toList().toString()
            is LongArray -> value.toList().toString()
            is DoubleArray -> value.toList().toString()
            else -> value.toString()
        }
    }
}
