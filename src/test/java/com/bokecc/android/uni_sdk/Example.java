/*
 * Runnable walkthroughs that print results instead of asserting them. page drives one component
 * through a whole session: autoplay load, seek, speed, definition switch, pause, stop and an
 * unknown video id, printing every event and callback result as JSON. idSupplier starts
 * IdSupplierImpl and prints the support answer and the four identifiers.
 */
package com.bokecc.android.uni_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bun.miitmdid.c.d.IdSupplierImpl;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void page() throws Exception {
        CCTextureView view = (CCTextureView) new UniSDKInstance(RuntimeEnvironment.getApplication(),
                (type, params) -> System.out.println("event " + type + " " + JSON.toJSONString(params)))
                .createComponent("cc-texture-view");
        view.getHostView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        Map<String, Object> info = new HashMap<>();
        // Each play-info key is read from a system property of the same name, defaulting to
        // ocean01 for the video and demo for the rest.
        for (String key : new String[] {"videoId", "userId", "apiKey", "verificationCode"}) {
            info.put(key, System.getProperty(key, key.equals("videoId") ? "ocean01" : "demo"));
        }
        view.setAutoPlay(true);
        view.isAutoPlay(print("isAutoPlay"));
        view.setVideoPlayInfo(info, null);
        idle(3);
        view.isPlaying(print("isPlaying"));
        view.getCurrentPosition(print("getCurrentPosition"));
        view.getDuration(print("getDuration"));
        // Autoplay left the position at 3 s; from 60 s at speed 2, two seconds of idle move it to
        // 64.
        view.seekTo(60);
        view.setSpeed(2);
        idle(2);
        view.getCurrentPosition(print("getCurrentPosition"));
        view.getDefinitions(print("getDefinitions"));
        view.setDefinition(Map.of("quality", 20));
        idle(1);
        view.getVideoTitle(print("getVideoTitle"));
        view.getVideoSize(print("getVideoSize"));
        view.getMediaType(print("getMediaType"));
        view.pause();
        view.isPlaying(print("isPlaying"));
        view.stop();
        // start after stop is refused, and its -38 error prints at the next idle, along with the
        // unknown video's 404.
        view.start();
        info.put("videoId", "unknown");
        view.setVideoPlayInfo(info, null);
        idle(0);
        view.destroy();
    }

    @Test
    public void idSupplier() {
        // Throws UnsatisfiedLinkError unless idsupplier is on java.library.path.
        System.loadLibrary("idsupplier");
        IdSupplierImpl supplier = new IdSupplierImpl(RuntimeEnvironment.getApplication());
        supplier.a((supported, s) -> System.out.println("onSupport supported=" + supported + " supplier=" + (s == supplier)));
        System.out.println("OAID=" + supplier.getOAID() + " AAID=" + supplier.getAAID()
                + " VAID=" + supplier.getVAID() + " UDID=" + supplier.getUDID());
        supplier.shutDown();
    }

    private static UniJSCallback print(String method) {
        return data -> System.out.println(method + " -> " + JSON.toJSONString(data));
    }

    /**
     * Unlike the helper in CCTextureViewTest, this one counts in seconds.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
