/*
 * Packs an integer kind and up to three untyped arguments into one Runnable, so a single class can
 * carry many different deferred calls to a handler or executor. run switches on kind and casts
 * first, second and third back to the types that branch expects. It then either does the work
 * inline or passes the values to a static method, in most branches in the order first, third,
 * second. MainThreadResult posts kind 0 to call a channel method on the main thread, and the JSON
 * constructor always produces kind 20. Any kind outside 0 to 28 falls through to the Firestore
 * call in the else branch.
 */
package app.channel

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.G0_2
import androidx.fragment.app.e_2
import androidx.fragment.app.n_2
import androidx.fragment.app.u0_2

import apps.AppInstance

import bridge.ListenerBridge
import bridge.ListenerHandler
import bridge.Logs
import bridge.ProxyHandler
import bridge.QueryBridge
import bridge.Request

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.model.Document
import com.google.firebase.firestore.model.DocumentKey
import com.google.firebase.firestore.model.MaybeDocument
import com.google.firebase.firestore.util.AsyncQueue
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.tiktok.appevents.TTAppEventLogger

import emoji.BackgroundLoader
import emoji.FontLoader
import emoji.ForwardingCallback

import events.EventsPlugin

import guard.SafeGuard

import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore

import java.io.Serializable
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor

import loading.ConfigFactory
import loading.LoadCallback

import org.json.JSONObject

import registry.Registration
import registry.RegistrationCallback
import registry.RegistrationRequest

import subscription.StreamSubscription

class DispatchTask : Runnable {

    /**
     * Selects the branch in run; the three slots below only have a meaning together with it.
     */
    val kind: Int
    /**
     * Untyped slots that each branch casts back, so the caller must put exactly the types that
     * branch expects in each one.
     */
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(first: Any?, second: Any?, third: Serializable?, kind: Int) {
        // Kotlin picks this overload over the next one when the third argument's static type is
        // Serializable, because it is the more specific match; the arguments are stored in first,
        // second, third in the order given.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Used when the third argument is not statically Serializable: the second argument goes into
     * third and the third into second. For example, invokeOnMain passes (this, method, arguments,
     * 0) with arguments typed Any?, so method lands in third and arguments in second, which is how
     * kind 0 reads them back.
     */
    constructor(first: Any?, third: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.third = third
        this.second = second
    }

    /**
     * Always sets kind 20 and stores the tag in third, so run calls TTAppEventLogger.h with tag,
     * json and params in the order this constructor received them.
     */
    constructor(tag: String, json: JSONObject, params: JSONObject) : super() {
        this.kind = 20
        this.first = json
        this.second = params
        this.third = tag
    }

    /**
     * Every branch casts without checking, so a slot that holds another type, or null where a
     * non-null cast is used, makes run throw instead of skipping the work.
     */
    override fun run() {
        when (kind) {
            21 -> {
                val emojiCallback = first as BackgroundLoader
                val loaderCallback = third as LoadCallback
                // The executor comes from second because this task was built with the slots
                // swapped by the second constructor.
                val executorService = second as ThreadPoolExecutor
                try {
                    // A null config is turned into an exception below, so a missing provider takes
                    // the same failure path as errors thrown by create or load.
                    val fontRequestEmojiCompatConfig =
                        ConfigFactory.create(emojiCallback.source)
                    if (fontRequestEmojiCompatConfig != null) {
                        val loader =
                            fontRequestEmojiCompatConfig.loader as FontLoader
                        // The executor is assigned under the loader's own lock, so code that takes
                        // the same lock sees the new value.
                        synchronized(loader.lock) {
                            loader.executor = executorService
                        }
                        val executor: Executor = executorService
                        val callback =
                            ForwardingCallback(loaderCallback, executor)
                        fontRequestEmojiCompatConfig.loader.load(
                            callback
                        )
                        // On success the executor stays running; only the catch below shuts it
                        // down.
                        return
                    }
                    throw RuntimeException(
                        "EmojiCompat font provider not available on this device."
                    )
                } catch (e: Throwable) {
                    // Every throwable, including the missing-provider exception, reaches the
                    // callback first, and only then is the executor shut down.
                    loaderCallback.onFailed(e)
                    executorService.shutdown()
                }
            }

            22 -> {
                // Kinds 22 to 28 hand their slots straight to plugin methods in the order first,
                // third, second, with nullable casts so that null slots pass through.
                FlutterFirebaseAuthUser.r(
                    first as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp?,
                    third as GeneratedAndroidFirebaseAuth.Result<Void?>?,
                    second as Boolean?
                )
            }

            23 -> {
                FlutterFirebaseCorePlugin.d(
                    first as FlutterFirebaseCorePlugin?,
                    third as AppInstance?, second as TaskCompletionSource<Any?>?
                )
            }

            24 -> {
                FlutterFirebaseCrashlyticsPlugin.a(
                    first as FlutterFirebaseCrashlyticsPlugin?,
                    third as TaskCompletionSource<Void?>?, second as AppInstance?
                )
            }

            25 -> {
                FirebaseRemoteConfigPlugin.d(
                    first as MutableMap<String, Any>?,
                    third as FirebaseRemoteConfig?,
                    second as TaskCompletionSource<Void?>?
                )
            }

            26 -> {
                FirebaseRemoteConfigPlugin.b(
                    first as FirebaseRemoteConfigPlugin?,
                    third as AppInstance?, second as TaskCompletionSource<Any?>?
                )
            }

            27 -> {
                FlutterFirebaseFirestorePlugin.i(
                    first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
                    third as MutableList<String>?,
                    second as GeneratedAndroidFirebaseFirestore.Result<MutableList<String>?>?
                )
            }

            28 -> {
                FlutterFirebaseFirestorePlugin.b(
                    first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
                    third as GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest?,
                    second as GeneratedAndroidFirebaseFirestore.Result<Void?>?
                )
            }

            0 -> {
                // first must be the MainThreadResult that posted this task. third holds the method
                // name and second the arguments, and a null callback is passed, so no reply from
                // the other side is observed here.
                val methodChannel = (first as MainThreadResult).delegateChannel
                methodChannel.invokeMethod(third as String, second, null)
            }

            1 -> {
                // Sets the registration's name from third. An entry is stored under the request's
                // key, and the registry marked dirty, only when entry() is non-null.
                val callback = first as RegistrationCallback
                val registration = callback.holder.target as Registration
                registration.name = third as String?
                val request = second as RegistrationRequest
                val executor = request.entry()
                val registry = registration.registry
                if (executor != null) {
                    val threadPoolExecutor = registry.store.entries
                    val threadPoolExecutor1 = request.key()
                    threadPoolExecutor.map.put(threadPoolExecutor1, executor)
                    registry.dirty = true
                }
                // refresh runs whether or not an entry was stored.
                registry.refresh()
            }

            2 -> {
                // Teardown order: cancel the subscription, end and clear the stream's sink if one
                // exists, detach the channel's stream handler, then drop the subscription from the
                // plugin's map under the key in third.
                val streamSubscription = first as StreamSubscription
                streamSubscription.cancel()
                val stream = streamSubscription.stream
                val sink = stream.sink
                if (sink != null) {
                    sink.endOfStream()
                    // Clearing the sink after endOfStream means a second teardown of the same
                    // stream skips the endOfStream call.
                    stream.sink = null
                }
                stream.channel.setStreamHandler(null)
                val plugin = second as EventsPlugin
                plugin.subscriptions.remove(third as String?)
            }

            3 -> {
                // third holds the error code and second the message; when the global sink is null,
                // nothing is sent.
                val globalEvents = (first as EventsPlugin).globalEvents
                val code = third as String?
                val message = second as String?
                globalEvents.sink?.error(code, message, null)
            }

            4 -> {
                val bridge = first as ListenerBridge
                val request = third as Request
                val callback = second as Runnable
                // A crash flag for the whole class skips the call entirely, while the per-bridge
                // flag below only skips reading the client.
                if (SafeGuard.isCrashing(ListenerBridge::class.java)) return
                try {
                    // The listener interface is implemented through a dynamic proxy
                    val listenerClass = bridge.listenerClass
                    val listener = Proxy.newProxyInstance(
                        listenerClass.classLoader, arrayOf<Class<*>>(listenerClass),
                        ListenerHandler(bridge, request, callback)
                    )
                    // If the client cannot be read, it stays null and the query method is still
                    // invoked, with a null client.
                    var client: Any? = null
                    if (!SafeGuard.isCrashing(bridge)) {
                        try {
                            client = bridge.client
                        } catch (localThrowable: Throwable) {
                            SafeGuard.handle(bridge, localThrowable)
                        }
                    }
                    // Calls the bridge's query method reflectively with the raw request value and
                    // the proxy listener.
                    Logs.call(
                        bridge.clientClass, bridge.queryMethod,
                        client, request.value, listener
                    )
                } catch (localThrowable: Throwable) {
                    // Failures in building the proxy or in the query call are recorded against the
                    // class, not the single bridge.
                    SafeGuard.handle(ListenerBridge::class.java, localThrowable)
                }
            }

            5 -> {
                // Follows the same flow as kind 4, except that the proxy handler receives the
                // request and callback as an array together with 1, and the query takes built
                // parameters instead of the raw value.
                val bridge = first as QueryBridge
                val items = third as Request
                val callback = second as Runnable
                if (SafeGuard.isCrashing(QueryBridge::class.java)) return
                try {
                    val listenerClass = bridge.listenerClass
                    val listener = Proxy.newProxyInstance(
                        listenerClass.classLoader, arrayOf<Class<*>>(listenerClass),
                        ProxyHandler(
                            bridge, arrayOf<Any?>(items, callback), 1
                        )
                    )
                    var client: Any? = null
                    if (!SafeGuard.isCrashing(bridge)) {
                        try {
                            client = bridge.client
                        } catch (localThrowable: Throwable) {
                            SafeGuard.handle(bridge, localThrowable)
                        }
                    }
                    // Query parameters are assembled reflectively: new builder, set value, build
                    val builderClass = bridge.builderClass
                    // If any builder step throws, params stays null and the query is still made
                    // with null params.
                    var params: Any? = null
                    if (!SafeGuard.isCrashing(bridge)) {
                        try {
                            // newBuilder is called with no receiver object; its result then flows
                            // through setValue and build in that order.
                            val builder = Logs.call(bridge.paramsClass, bridge.newBuilderMethod, null)
                            val configured = Logs.call(builderClass, bridge.setValueMethod, builder, items.value)
                            params = Logs.call(builderClass, bridge.buildMethod, configured)
                        } catch (localThrowable: Throwable) {
                            SafeGuard.handle(bridge, localThrowable)
                        }
                    }
                    Logs.call(
                        bridge.clientClass, bridge.queryMethod,
                        client, params, listener
                    )
                } catch (localThrowable: Throwable) {
                    SafeGuard.handle(QueryBridge::class.java, localThrowable)
                }
            }

            // The view in third finishes its transition in the container before the follow-up call
            // on second.
            6 -> {
                (first as ViewGroup).endViewTransition(third as View?)
                (second as e_2).c.a_3.c(second as e_2)
            }

            // The o flag of second decides which fragment's enter-transition callback is read: the
            // one from third when it is set, otherwise the one from first.
            7 -> {
                val inFragment = (first as G0_2).c
                val outFragment = (third as G0_2).c
                val transitionImpl = u0_2.a
                val transitionController = second as n_2
                if (transitionController.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }

            // Kinds 8 to 19 do no work of their own; each passes its three slots to one static
            // method, again as first, third, second.
            8 -> {
                CrashlyticsCore.i(
                    first as CrashlyticsCore,
                    third as Throwable,
                    second as MutableMap<String, String>
                )
            }

            9 -> {
                AsyncEventListener.a(
                    first as AsyncEventListener<Any?>,
                    second, third as FirebaseFirestoreException
                )
            }

            10 -> {
                FirestoreClient.c(
                    first as FirestoreClient,
                    third as BundleReader,
                    second as LoadBundleTask
                )
            }

            11 -> {
                FirestoreClient.e(
                    first as FirestoreClient,
                    third as List<MaybeDocument>,
                    second as TaskCompletionSource<MutableMap<DocumentKey?, Document?>?>
                )
            }

            12 -> {
                FirestoreClient.i(
                    first as FirestoreClient,
                    third as String,
                    second as TaskCompletionSource<Void?>
                )
            }

            13 -> {
                AsyncQueue.b(
                    first as Runnable, third as Array<Throwable>,
                    second as Semaphore
                )
            }

            14 -> {
                AsyncQueue.c(
                    first as Callable<Unit>,
                    third as Executor, second as TaskCompletionSource<Unit>
                )
            }

            15 -> {
                SessionManager.a(
                    first as SessionManager, third as Context,
                    second as PerfSession
                )
            }

            // Kinds 16, 17 and 18 share the receiver in first and the process state in second;
            // only the metric type in third and the target method differ.
            16 -> {
                TransportManager.f(
                    first as TransportManager, third as GaugeMetric,
                    second as ApplicationProcessState
                )
            }

            17 -> {
                TransportManager.c(
                    first as TransportManager, third as TraceMetric,
                    second as ApplicationProcessState
                )
            }

            18 -> {
                TransportManager.d(
                    first as TransportManager,
                    third as NetworkRequestMetric, second as ApplicationProcessState
                )
            }

            19 -> {
                // The casts here are all nullable, so null slots are passed on to the callee.
                ConfigGetParameterHandler.a(
                    first as BiConsumer<String?, ConfigContainer?>?,
                    third as String?, second as ConfigContainer?
                )
            }

            20 -> {
                // Here the tag in third comes first, followed by json and params, matching the
                // JSON constructor.
                TTAppEventLogger.h(
                    third as String?,
                    first as JSONObject, second as JSONObject
                )
            }

            else -> {
                // Reached for any kind not listed above, such as a negative value or one above 28,
                // so an unlisted kind runs this Firestore call rather than doing nothing.
                FlutterFirebaseFirestorePlugin.o(
                    first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
                    third as String?, second as GeneratedAndroidFirebaseFirestore.Result<Void?>?
                )
            }
        }
    }
}
