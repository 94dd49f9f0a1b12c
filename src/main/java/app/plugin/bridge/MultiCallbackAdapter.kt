/*
 * A single adapter implements many unrelated callback interfaces, and each override forwards the
 * call to whatever object was stored in filterBox. Where one interface serves several targets, the
 * integer provider picks the branch. Every override casts filterBox to the type its own callback
 * expects, so an instance only works through the interfaces that match the object it was built
 * with. The longest paths are onFileReady and onPurchasesUpdated. onFileReady parses a weights
 * file into a RuleSet and then hands each rule entry to a download or a local-file callback.
 * onPurchasesUpdated turns billing results into JSON events sent to the main thread. No mutable
 * state is kept; each call reads only the two constructor values.
 */
package app.plugin.bridge

import app.channel.MainThreadResult
import app.channel.PurchaseHandlerState
import audio.AudioState
import codec.Candidate
import codec.EventCallback
import codec.SessionUtils
import components.Handler2
import components.Input
import container.Listener
import deferred.Result
import deferred.ResultListener
import download.AsyncDownloader
import download.DownloadListener
import encoding.Encodings
import extractor.Layer
import extractor.Mixer
import extractor.MixerListener
import extractor.StreamInfo
import features.Subscriber
import format.ConfigEntry
import format.Setting
import frames.FrameParams
import instrument.UrlParser
import logging.Logs
import mediastate.ChannelState
import mediautil.Callback
import mediautil.MathUtils
import mediautil.RenderTarget
import model.ModelLoader
import model.ResponseCodes
import model.RuleEntry
import model.RuleSet
import model.Weights
import sei.ChannelData
import sessions.SessionEvent
import sessions.SessionEventHolder
import shield.SafeGuard
import source.Provider
import strings.StringFormatter
import transport.Observer

import android.media.AudioRecord
import android.util.Log
import android.view.View

import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.CrashlyticsRegistrar
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.storage.StorageRegistrar

import io.flutter.embedding.android.KeyChannelResponder
import io.flutter.embedding.android.KeyboardManager
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.concurrent.CountDownLatch

import org.json.JSONException
import org.json.JSONObject

/**
 * Both properties are fixed at construction. A mismatched filterBox shows up only later, as a
 * ClassCastException when a callback runs.
 */
class MultiCallbackAdapter(@JvmField val filterBox: Any?, @JvmField val provider: Int) : Callback,
    PurchasesUpdatedListener, InAppMessageResponseListener, Listener, EventCallback, Subscriber,
    MethodChannel.MethodCallHandler, ViewUtils.ViewVisitor, Observer, DownloadListener, MixerListener, Handler2,
    ResultListener, Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, KeyEventChannel.EventResponseHandler {

    /**
     * Only state is kept and becomes filterBox; tag, source, error and flag are dropped. Provider
     * 2 is the value that sends invoke to its ChannelState branch.
     */
    constructor(tag: ConstructorTag?, source: Provider?, state: ChannelState?, error: IOException?, flag: Boolean) :
        this(state, 2)

    /**
     * The tag argument only selects this overload; filterBox and provider pass through unchanged.
     */
    constructor(tag: ConstructorTag?, filterBox: Any?, provider: Int) : this(filterBox, provider)

    override fun onResult(result: Result?) {
        // Only 18 and 19 have their own branches, so every other provider value, 0 included, falls
        // through to the credentials provider.
        when (provider) {
            18 -> {
                CrashlyticsNativeComponentDeferredProxy.b(filterBox as CrashlyticsNativeComponentDeferredProxy?, result)
                return
            }
            19 -> {
                RemoteConfigDeferredProxy.a(filterBox as CrashlyticsRemoteConfigListener?, result)
                return
            }
            else -> {
                FirebaseAuthCredentialsProvider.b(filterBox as FirebaseAuthCredentialsProvider?, result)
                return
            }
        }
    }

    override fun apply(value: Any?): Any? {
        // A value that is not a SessionEvent fails here with ClassCastException before anything is
        // encoded.
        val event = value as SessionEvent
        val encoded = SessionEventHolder.encoder.encode(event)
        Log.d("EventGDTLogger", "Session Event Type: SESSION_START")
        return encoded.toByteArray(Encodings.charset)
    }

    /**
     * Scores a candidate against the ConfigEntry in filterBox, returning only 1 or 0.
     */
    override fun score(value: Any?): Int {
        val candidate = value as Candidate
        val entry = filterBox as ConfigEntry
        val key = entry.key
        val name = candidate.name
        // Because && short-circuits, matches(entry, false) runs only after the name has equalled
        // either the entry key or its alternate key.
        return if ((name == key || name == SessionUtils.alternateKey(entry)) && candidate.matches(entry, false)) 1 else 0
    }

    /**
     * Works in three stages: parse the file into named weights, rename keys through
     * RuleSet.keyMapping, and build one RuleSet. That RuleSet is then shared by a callback for
     * every RuleEntry in filterBox; a null at any stage skips all entries.
     */
    override fun onFileReady(file: File) {
        val ruleSets = filterBox as ArrayList<RuleEntry>
        // File layout: 4-byte little-endian JSON length, JSON of name -> shape, then the float data of each entry
        val weights: HashMap<String, Weights>? = run parse@{
            // While SafeGuard blocks ModelLoader, parsing is skipped, weights stays null and no
            // rule entry is processed.
            if (!SafeGuard.isBlocked(ModelLoader::class.java)) {
                try {
                    val inputStream: InputStream = FileInputStream(file)
                    // The count from available() is used as the size of the whole file, which is
                    // read into memory in one go.
                    val arrayOffset = inputStream.available()
                    val dataInputStream = DataInputStream(inputStream)
                    val len = ByteArray(arrayOffset)
                    dataInputStream.readFully(len)
                    dataInputStream.close()
                    // Files shorter than the 4-byte header give null.
                    if (arrayOffset >= 4) {
                        val byteBuffer = ByteBuffer.wrap(len, 0, 4)
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val buf = byteBuffer.int
                        // The float data starts right after the JSON. For example, a header value
                        // of 20 puts the JSON at bytes 4 to 23 and the first float block at byte
                        // 24.
                        var offset = buf + 4
                        // A file too short to hold the declared JSON gives null.
                        if (arrayOffset >= offset) {
                            val str = String(len, 4, buf, Encodings.charset)
                            val obj = JSONObject(str)
                            val names = obj.names()
                            val length = names.length()
                            val weightsArray = arrayOfNulls<String>(length)
                            for (i in 0 until length) {
                                weightsArray[i] = names.getString(i)
                            }
                            // Float blocks are read in ascending name order, not JSON order. With
                            // keys "b" and "a", the block right after the JSON belongs to "a".
                            if (length > 1) {
                                Arrays.sort(weightsArray)
                            }
                            val map = HashMap<String, Weights>()
                            for (i in 0 until length) {
                                val key = weightsArray[i]
                                if (key != null) {
                                    val array = obj.getJSONArray(key)
                                    val shapeLength = array.length()
                                    val shapeArray = IntArray(shapeLength)
                                    // count is the product of the shape dimensions: shape [2, 3]
                                    // gives 6 floats, or 24 bytes, while an empty shape gives 1
                                    // float.
                                    var count = 1
                                    for (j in 0 until shapeLength) {
                                        shapeArray[j] = array.getInt(j)
                                        count *= shapeArray[j]
                                    }
                                    val size = count * 4
                                    val end = offset + size
                                    // One entry overrunning the file discards the whole map,
                                    // including entries already read.
                                    if (end > arrayOffset) {
                                        return@parse null
                                    }
                                    val dataBuffer = ByteBuffer.wrap(len, offset, size)
                                    dataBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                    val entryWeights = Weights(shapeArray)
                                    // asFloatBuffer takes the little-endian order set just above,
                                    // so the floats are decoded with that order.
                                    dataBuffer.asFloatBuffer().get(entryWeights.data, 0, count)
                                    map[key] = entryWeights
                                    offset = end
                                }
                            }
                            return@parse map
                        }
                    }
                } catch (exception: Exception) {
                } catch (e: Throwable) {
                    SafeGuard.report(ModelLoader::class.java, e)
                }
            }
            null
        }
        // Names missing from the mapping keep their own key. When the mapping is blocked or fails
        // to load, every name is kept as is.
        val renamed: HashMap<String, Weights>? = run remap@{
            if (weights == null) {
                return@remap null
            }
            val map = HashMap<String, Weights>()
            val mapping: Map<*, *>?
            if (!SafeGuard.isBlocked(RuleSet::class.java)) {
                mapping = try {
                    RuleSet.keyMapping
                } catch (th: Throwable) {
                    SafeGuard.report(RuleSet::class.java, th)
                    null
                }
            } else {
                mapping = null
            }
            for ((name, value) in weights) {
                var key: String = name
                if (mapping != null && mapping.containsKey(name)) {
                    // A name that maps to null makes the whole renamed map null, which skips every
                    // rule entry.
                    key = mapping[name] as String? ?: return@remap null
                }
                // If two names map to the same key, the one iterated last wins, and HashMap
                // iteration order is not defined.
                map[key] = value
            }
            map
        }
        // Any exception from the RuleSet constructor is turned into null, so no entry is
        // processed.
        val ruleSet: RuleSet? = if (renamed != null) {
            try {
                RuleSet(renamed)
            } catch (exception: Exception) {
                null
            }
        } else {
            null
        }
        if (ruleSet != null) {
            for (entry in ruleSets) {
                // The local file name comes from the entry's name and version, so a new version
                // looks for a different file.
                val fileName = StringFormatter.concat(StringBuilder().append(entry.name).append('_'), entry.version, "_rule")
                // Each entry gets its own callback, but all of them share the one RuleSet built
                // above.
                val callback = RuleCallback(10, entry, ruleSet)
                val arrayFilePath = File(ModelLoader.directory(), fileName)
                val url = entry.url
                // A download starts only when the entry has a url and the file is not there yet.
                // Otherwise the callback is invoked directly, even for an entry with no url whose
                // file is missing.
                if (url != null && !arrayFilePath.exists()) {
                    AsyncDownloader(url, arrayFilePath, callback).execute()
                    continue
                }
                callback.onFileReady(arrayFilePath)
            }
        }
    }

    override fun create(input: Input?): Any? {
        // Provider 17 chooses the Crashlytics registrar; any other value uses the storage
        // registrar.
        when (provider) {
            17 -> {
                return CrashlyticsRegistrar.a(filterBox as CrashlyticsRegistrar?, input as ComponentScope?)
            }
            else -> {
                return StorageRegistrar.a(filterBox as StorageRegistrar?, input as ComponentScope?)
            }
        }
    }

    override fun renderSlot(j: Long, renderTarget: RenderTarget?) {
        // The layer array is passed straight from ChannelData to Mixer.consume without copying.
        Mixer.consume(j, renderTarget, (filterBox as ChannelData).layers as Array<Layer>?)
    }

    override fun toSampleIndex(j: Long): Long {
        val info = filterBox as StreamInfo
        // Converts a time in millionths of a second to a sample index. For example, j = 500000 at
        // 44100 Hz gives 22050, which is then clamped to the range 0 to totalSamples - 1. The
        // multiplication happens before the division.
        return MathUtils.clamp(j * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }

    /**
     * Does nothing when z is false. Parse failures are swallowed, and a line is written only when
     * both primary and secondary are present.
     */
    override fun logIfEnabled(z: Boolean) {
        val path = filterBox as String?
        if (z) {
            try {
                val parsed = UrlParser(path)
                if (parsed.primary != null && parsed.secondary != null) {
                    Logs.write(parsed.name, parsed.toString())
                }
            } catch (exception: Exception) {
            }
        }
    }

    override fun invoke(obj: Any?) {
        val target = obj as FrameTarget
        // Provider 0 shifts the target by the frame offsets, for example x = 10 with offsetX = 5
        // gives 15. Provider 1 assigns the Setting, and any other value copies the channel's
        // current state.
        when (provider) {
            0 -> {
                val params = filterBox as FrameParams
                target.x += params.offsetX
                target.y += params.offsetY
                return
            }
            1 -> {
                target.setting = filterBox as Setting?
                return
            }
            else -> {
                target.state = (filterBox as ChannelState).current
                return
            }
        }
    }

    override fun onFrameworkResponse(isEventHandled: Boolean) {
        KeyChannelResponder.a(filterBox as KeyboardManager.Responder.OnKeyEventHandledCallback?, isEventHandled)
    }

    override fun onInAppMessageResponse(inAppMessageResult: InAppMessageResult) {
        // Only the response code is forwarded, posted to the main thread under
        // "on-in-app-message".
        val responseCode: Int = inAppMessageResult.responseCode
        (filterBox as MainThreadResult).invokeOnMain("on-in-app-message", responseCode)
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // Only "getSampleRate" is answered, with the rate of the AudioRecord held in AudioState;
        // every other method name gets notImplemented.
        if (methodCall.method == "getSampleRate") {
            val audioRecord: AudioRecord = (filterBox as AudioState).audioRecord
            result.success(audioRecord.sampleRate)
        } else {
            result.notImplemented()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val state = filterBox as PurchaseHandlerState
        try {
            // In the Play Billing library, 0 is the OK response code, so any other value is
            // reported as "purchase-error". The payload carries both the raw code and the code and
            // message from ResponseCodes.describe.
            if (billingResult.responseCode != 0) {
                val payload = JSONObject()
                payload.put("responseCode", billingResult.responseCode)
                payload.put("debugMessage", billingResult.debugMessage)
                val errorInfo = ResponseCodes.describe(billingResult.responseCode)
                payload.put("code", errorInfo.code)
                payload.put("message", errorInfo.message)
                // Each branch requires mainResult to be set; if it is null, !! throws a
                // NullPointerException.
                state.mainResult!!.invokeOnMain("purchase-error", payload.toString())
            } else if (purchases != null) {
                // Only the first purchase is reported
                for (purchase in purchases) {
                    val payload = JSONObject()
                    // Only the first product id of the purchase is sent.
                    payload.put("productId", purchase.products[0])
                    payload.put("transactionId", purchase.orderId)
                    payload.put("transactionDate", purchase.purchaseTime)
                    payload.put("transactionReceipt", purchase.originalJson)
                    payload.put("purchaseToken", purchase.purchaseToken)
                    payload.put("dataAndroid", purchase.originalJson)
                    payload.put("signatureAndroid", purchase.signature)
                    payload.put("purchaseStateAndroid", purchase.purchaseState)
                    payload.put("autoRenewingAndroid", purchase.isAutoRenewing)
                    payload.put("isAcknowledgedAndroid", purchase.isAcknowledged)
                    payload.put("packageNameAndroid", purchase.packageName)
                    payload.put("developerPayloadAndroid", purchase.developerPayload)
                    val accountIdentifiers: AccountIdentifiers? = purchase.accountIdentifiers
                    if (accountIdentifiers != null) {
                        // The two account fields are added only when the purchase carries account
                        // identifiers.
                        payload.put("obfuscatedAccountIdAndroid", accountIdentifiers.obfuscatedAccountId)
                        payload.put("obfuscatedProfileIdAndroid", accountIdentifiers.obfuscatedProfileId)
                    }
                    state.mainResult!!.invokeOnMain("purchase-updated", payload.toString())
                    break
                }
            } else {
                // A success code with a null purchase list is still reported as an error, using a
                // fixed message.
                val payload = JSONObject()
                payload.put("responseCode", billingResult.responseCode)
                payload.put("debugMessage", billingResult.debugMessage)
                payload.put("code", ResponseCodes.describe(billingResult.responseCode).code)
                payload.put("message", "purchases returns null.")
                state.mainResult!!.invokeOnMain("purchase-error", payload.toString())
            }
        } catch (exception: JSONException) {
            // When building the JSON fails, only the exception message is sent, without the
            // response code fields.
            state.mainResult!!.invokeOnMain("purchase-error", exception.message)
        }
    }

    override fun run(view: View): Boolean {
        // The class array in filterBox and the visited view are passed on to ViewUtils.b, and its
        // result is returned unchanged.
        return ViewUtils.b(filterBox as Array<Class<*>>?, view)
    }

    override fun then(obj: Any?): Task<Any?> {
        // The success continuation passes the fetch response held in filterBox and the incoming
        // ConfigContainer to ConfigFetchHandler.b.
        return ConfigFetchHandler.b(filterBox as ConfigFetchHandler.FetchResponse?, obj as ConfigContainer?) as Task<Any?>
    }

    override fun then(task: Task<Any?>): Any? {
        // Providers 20, 21, 22, 23 and 25 each have a branch. Every other value, 24 included, goes
        // to FirebaseRemoteConfig, with filterBox cast to a Task.
        when (provider) {
            20 -> {
                return SessionReportingCoordinator.b(filterBox as SessionReportingCoordinator?, task)
            }
            21 -> {
                return Utils.a(filterBox as CountDownLatch?, task)
            }
            22 -> {
                return CrashlyticsWorker.d(filterBox as Runnable?, task)
            }
            23 -> {
                return CrashlyticsWorker.e(filterBox as SuccessContinuation<*, *>?, task)
            }
            25 -> {
                return Transaction.a(filterBox as Transaction?, task)
            }
            else -> {
                return FirebaseRemoteConfig.e(filterBox as Task<*>?, task)
            }
        }
    }
}
