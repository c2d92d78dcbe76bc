/*
 * Robolectric tests of the cc-texture-view component, driven the way a page would drive it. Each
 * test builds the component through the stub host, hands it a 640 × 360 surface and calls its
 * JavaScript methods. Every event the component fires lands in the events map, keyed by type, so a
 * test can check which events arrived, in which order and with which last params. The stub player
 * posts its callbacks to the main looper, which Robolectric runs only when idle advances it, so
 * prepared, error and position changes show only after an idle. Reflection reads the component's
 * player and DRM port fields directly.
 */
package com.bokecc.android.uni_sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CCTextureViewTest {

    /** Each event type the page received, in the order first fired, with its last params. */
    private final Map<String, Map<String, Object>> events = new LinkedHashMap<>();
    private CCTextureView view;

    /**
     * Creates the component as the host would for its tag, then reports a 640 × 360 surface; the
     * first test checks that this hands the player a Surface. The last test calls this again by
     * hand to hold a second live view.
     */
    @Before
    public void create() throws Exception {
        view = (CCTextureView) new UniSDKInstance(RuntimeEnvironment.getApplication(), events::put).createComponent("cc-texture-view");
        view.getHostView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    /**
     * Tears down only the view the field holds last, so a view replaced by a second create() must
     * be destroyed by the test itself.
     */
    @After
    public void destroy() {
        view.destroy();
    }

    /**
     * The stub player's prepare is posted to the main looper, so idle(0) runs it and the prepared
     * or error events are in place when this returns.
     */
    private void load(String videoId) {
        view.setVideoPlayInfo(Map.of("videoId", videoId), null);
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then, including the
     * player's once-a-second ticks; 0 runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Turns a callback-style getter into a plain value: the lambda stores whatever the component
     * passes, so this returns null if the component has not called back before the method returns.
     */
    private static Object value(Consumer<UniJSCallback> method) {
        Object[] value = new Object[1];
        method.accept(data -> value[0] = data);
        return value[0];
    }

    /**
     * Reads one key of the detail map in an event type's last params; it throws
     * NullPointerException if that type never fired.
     */
    private Object detail(String type, String key) {
        return ((Map<?, ?>) events.get(type).get("detail")).get(key);
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * is not found here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The port is read again on each call, because a DRM server started anew may bind a different
     * free port; a closed server gives ConnectException.
     */
    private Socket connectToDrm() throws Exception {
        return new Socket(InetAddress.getLoopbackAddress(), (Integer) field(view, "drmServerPort"));
    }

    /**
     * The view being its own SurfaceTextureListener and the player's non-null surface together
     * show that the texture reached the player.
     */
    @Test
    public void createListensOnLoopbackAndDrawsToTheSurface() throws Exception {
        assertTrue(events.containsKey("onCCViewInit"));
        assertSame(view, view.getHostView().getSurfaceTextureListener());
        connectToDrm().close();
        assertNotNull(field(field(view, "player"), "surface"));
    }

    /**
     * ocean01 is in the video JSON, so one log is followed by onPrepared; an empty id fails with
     * 400 before any lookup and an unknown id fails with 404, the stub player's HuodeException
     * codes.
     */
    @Test
    public void loadLogsThenPreparesOrEndsInPlayError() {
        load("ocean01");
        assertEquals(List.of("onCCViewInit", "onLog", "onPrepared"), List.copyOf(events.keySet()));
        assertEquals(Map.of("tag", "CCTextureView", "msg", "setVideoPlayInfo&videoId=ocean01"), events.get("onLog"));
        load("");
        assertEquals("400", detail("onPlayError", "errorCode"));
        load("nothing");
        assertEquals("404", detail("onPlayError", "errorCode"));
    }

    /**
     * Here 3.5 s at speed 1 reads as 3 s, and the clock holds through 5 s of pause. After a seek
     * to 90 s at speed 2, 2 s of looper time add 4 s, giving 94. At 94 s the stub buffers 30 s
     * ahead: (94000 + 30000) × 100 / 300000 = 41 percent, and 41 % of 300 s is the 123 checked.
     * The seek's buffering start and end are the fifth and sixth event types to appear.
     */
    @Test
    public void positionMovesOnlyWhilePlayingAndBuffers() {
        load("ocean01");
        view.start();
        idle(3500);
        assertEquals(true, value(view::isPlaying));
        assertEquals(3L, value(view::getCurrentPosition));
        assertEquals(300L, value(view::getDuration));
        view.pause();
        idle(5000);
        assertEquals(false, value(view::isPlaying));
        view.seekTo(90);
        view.setSpeed(2);
        view.start();
        idle(2000);
        assertEquals(94L, value(view::getCurrentPosition));
        assertEquals("123", detail("onBufferingUpdate", "duration"));
        assertEquals(List.of("onBufferingStart", "onBufferingEnd"), List.copyOf(events.keySet()).subList(4, 6));
    }

    /**
     * stop clears the stub's prepared flag, so the next start is refused and a -38 error is
     * posted, which idle(0) delivers as onPlayError; only a new load lets start work.
     */
    @Test
    public void stoppedVideoMustBeLoadedAgain() {
        load("ocean01");
        view.start();
        view.stop();
        view.start();
        idle(0);
        assertEquals(false, value(view::isPlaying));
        assertEquals("-38", detail("onPlayError", "errorCode"));
        load("ocean01");
        view.start();
        assertEquals(true, value(view::isPlaying));
    }

    /**
     * With autoPlay set before loading, the stub player starts itself right after onPrepared, so
     * no start() call is needed.
     */
    @Test
    public void autoPlayStartsALoadedVideo() {
        view.setAutoPlay(true);
        assertEquals("setAutoPlay?autoPlay=true", events.get("onLog").get("msg"));
        assertEquals(true, value(view::isAutoPlay));
        load("ocean01");
        assertEquals(true, value(view::isPlaying));
    }

    /**
     * With no quality chosen, the stub takes the first definition, SD, hence 640 × 360. talk02 has
     * no definitions, so it is prepared as audio, gives an empty string instead of a list, and
     * reports media type 2.
     */
    @Test
    public void definitionsAndAboutTheVideo() {
        load("ocean01");
        assertEquals("[{\"desp\":\"SD\",\"quality\":10},{\"desp\":\"HD\",\"quality\":20}]", value(view::getDefinitions).toString());
        assertEquals("Ocean tour", value(view::getVideoTitle));
        assertEquals("{\"videoWidth\":640,\"videoHeight\":360}", value(view::getVideoSize).toString());
        assertEquals(1, value(view::getMediaType));
        load("talk02");
        assertEquals("", value(view::getDefinitions));
        assertEquals(2, value(view::getMediaType));
    }

    /**
     * A quality given as the string "20", or none at all, leaves playback running; the integer 20
     * stops play at once and prepares again, and after the idle the size is the HD definition's
     * 1280 × 720.
     */
    @Test
    public void switchDefinitionOnlyForAnIntegerQuality() {
        load("ocean01");
        view.start();
        view.setDefinition(Map.of("quality", "20"));
        view.setDefinition(new HashMap<>());
        assertEquals(true, value(view::isPlaying));
        view.setDefinition(Map.of("quality", 20));
        assertEquals(false, value(view::isPlaying));
        idle(0);
        assertEquals("{\"videoWidth\":1280,\"videoHeight\":720}", value(view::getVideoSize).toString());
    }

    /**
     * Calling the player's completion listener at position 0 fires no event, so a completion far
     * from the end is dropped; 9 s of ticks reach clip03's end, and the stub's own completion gets
     * through.
     */
    @Test
    public void completionOnlyNearTheEnd() throws Exception {
        load("clip03");
        view.start();
        ((IMediaPlayer.OnCompletionListener) field(field(view, "player"), "onCompletion")).onCompletion(null);
        assertFalse(events.containsKey("onCompletion"));
        idle(9000);
        assertTrue(events.containsKey("onCompletion"));
    }

    /**
     * Activity pause, resume and destroy run first. A second view then keeps the DRM server up
     * while the first view is destroyed. Destroying the second view, the last one alive, closes
     * the port, and a new view opens it again.
     */
    @Test
    public void destroyReleasesAndTheLastStopsTheDrmServer() throws Exception {
        load("ocean01");
        view.start();
        view.onActivityPause();
        view.onActivityResume();
        view.onActivityDestroy();
        CCTextureView first = view;
        create();
        first.destroy();
        assertEquals(false, value(first::isPlaying));
        connectToDrm().close();
        view.destroy();
        assertThrows(ConnectException.class, this::connectToDrm);
        create();
        connectToDrm().close();
    }
}
