/*
 * Drives MainActivity's three channels under Robolectric as the Dart side would, through the
 * engine's DartExecutor, with a Reply catching each answer. Each test starts the activity from a
 * launch intent carrying a link, then checks one part. The parts are the started MyService and the
 * notImplemented fallbacks, the one-time initial link, music state and media keys, and the music
 * player chooser. The last two are the overlay-permission flow for the floating view and tiktok
 * logout with its error path.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.dalnovel.colorlightsflashing.tool.MyService;
import com.tiktok.TikTokBusinessSdk;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private Application app;

    @Before
    public void open() {
        // The data URI becomes intent.dataString, which onCreate saves as initialLink.
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("https://example.com/song?id=7"));
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Tests read the Reply right after send returns, with no looper idle, so each handler has to
     * answer during send.
     */
    private Reply call(String channel, String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    @Test
    public void startRegistersChannelsAndStartsBatteryService() {
        // MyService from onCreate is the first service the activity starts.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(call(MainActivity.MEDIA_CHANNEL, "unknown", null).notImplemented);
        // isMusicPlaying is answered on the media channel but not the link one, so the two
        // handlers differ by their second argument.
        assertTrue(call(MainActivity.LINK_CHANNEL, "isMusicPlaying", null).notImplemented);
        assertTrue(call(MainActivity.TIKTOK_CHANNEL, "unknown", null).notImplemented);
    }

    @Test
    public void initialLinkIsAnsweredOnceThenNull() {
        assertEquals("https://example.com/song?id=7", call(MainActivity.LINK_CHANNEL, "getInitialLink", null).value);
        // The second call still answers, but with null, because the first call used up the link.
        Reply second = call(MainActivity.LINK_CHANNEL, "getInitialLink", null);
        assertTrue(second.answered);
        assertNull(second.value);
    }

    @Test
    public void mediaMethodsReadAudioAndSendKeys() {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        assertEquals(false, call(MainActivity.MEDIA_CHANNEL, "isMusicPlaying", null).value);
        // isMusicPlaying follows the audio manager's music-active state, false until it is set.
        audio.setIsMusicActive(true);
        assertEquals(true, call(MainActivity.MEDIA_CHANNEL, "isMusicPlaying", null).value);

        String[] methods = {"playMedia", "nextMedia", "previousMedia", "pauseMedia"};
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE};
        // Each call sends one key-down event, so the i-th call is the i-th dispatched key; the two
        // arrays must stay in the same order.
        for (int i = 0; i < methods.length; i++) {
            assertEquals(true, call(MainActivity.MEDIA_CHANNEL, methods[i], null).value);
            KeyEvent sent = audio.getDispatchedMediaKeyEvents().get(i);
            assertEquals(KeyEvent.ACTION_DOWN, sent.getAction());
            assertEquals(keys[i], sent.getKeyCode());
        }
    }

    @Test
    public void openMusicPlayersShowsChooserWithTitle() {
        // The chooser title comes from the title argument of the call.
        assertEquals(true, call(MainActivity.MEDIA_CHANNEL, "openMusicPlayers", Collections.singletonMap("title", "Play with")).value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Play with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The wrapped intent picks music apps through its selector's category, not a category of
        // its own.
        Intent selector = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getSelector();
        assertTrue(selector.hasCategory(Intent.CATEGORY_APP_MUSIC));
    }

    @Test
    public void floatingViewAsksForOverlayPermissionThenStartsAndStops() {
        shadowOf(app).clearStartedServices();
        // Without overlay permission the call answers false. It opens the overlay settings page
        // for this package with the activity's request code and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, call(MainActivity.MEDIA_CHANNEL, "openFloatingView", null).value);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.intent.getDataString());
        assertEquals(activity.getOverlayPermissionRequestCode(), asked.requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        // The user allows overlays on the settings page and comes back.
        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_CANCELED still starts the service, because onActivityResult looks only at the
        // request code and the current permission.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once overlays are allowed, the call starts the service directly and answers true.
        assertEquals(true, call(MainActivity.MEDIA_CHANNEL, "openFloatingView", null).value);
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // hideFloatingView stops the same service class.
        assertEquals(true, call(MainActivity.MEDIA_CHANNEL, "hideFloatingView", null).value);
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tiktokLogoutAnswersOrReportsTheError() {
        // With the SDK working, logout answers a fixed success string.
        assertEquals("TikTok SDK logout!", call(MainActivity.TIKTOK_CHANNEL, "logout", null).value);

        // The static mock lasts only for the try block, so the real SDK comes back afterwards.
        try (MockedStatic<TikTokBusinessSdk> sdk = Mockito.mockStatic(TikTokBusinessSdk.class)) {
            // The handler must catch the SDK's exception and answer an error with the exception
            // message appended, neither letting it escape nor answering notImplemented.
            sdk.when(TikTokBusinessSdk::logout).thenThrow(new IllegalStateException("not initialized"));
            Reply failed = call(MainActivity.TIKTOK_CHANNEL, "logout", null);
            assertEquals("TikTok Error", failed.errorCode);
            assertEquals("Error TikTok SDK: not initialized", failed.errorMessage);
            assertFalse(failed.notImplemented);
        }
    }
}
