/*
 * Wraps a DRM-protected video player in a uni-app component that script code drives through the
 * annotated methods and hears back from through fired events. Creating the host view initializes
 * the SDK, starts the shared DRM server, builds and wires the player, and returns a TextureView
 * that hands its Surface to the player once it becomes available. A script then calls
 * setVideoPlayInfo to load and prepare a video, and uses the control and query methods, which work
 * in whole seconds at the script boundary. Player callbacks and every log line become events on
 * the component, and destroy releases the player and gives up this instance's claim on the DRM
 * server.
 */
package com.bokecc.android.uni_sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bokecc.common.utils.Tools;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.bokecc.sdk.mobile.play.InitializeManager;
import com.bokecc.sdk.mobile.play.MediaMode;
import com.bokecc.sdk.mobile.play.OnDreamWinErrorListener;
import com.bokecc.sdk.mobile.play.OnPlayModeListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CCTextureView extends UniComponent<TextureView> implements TextureView.SurfaceTextureListener {

    private final String TAG = "CCTextureView";

    /**
     * The DRM server is static and shared by every instance. Each instance starts it and records
     * its port, and destroying the last living instance stops it.
     */
    private static DRMServer drmServer;
    /**
     * Counts the live instances that have called startDRMServer, so destroy knows when the last
     * one is gone.
     */
    private static int drmServerUsers;
    /**
     * The port read after this instance started the server; it stays 0 if the start threw, and
     * setVideoPlayInfo passes it to the player.
     */
    private int drmServerPort;
    private DWIjkMediaPlayer player;
    private float volume = 0.5f;
    /**
     * Set only in onSurfaceTextureAvailable, so it is null until the TextureView has produced its
     * SurfaceTexture.
     */
    private Surface playSurface;

    public CCTextureView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected TextureView initComponentHostView(Context context) {
        // The steps run in order: the SDK is initialized before the DRM server and player are
        // created, so the DRM port already exists when setVideoPlayInfo reads it. The video
        // Surface arrives later through the listener callbacks, not here.
        InitializeManager.getInstance(context).initialize();
        startDRMServer();
        initPlayer();
        fireEvent("onCCViewInit");
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        return textureView;
    }

    public void startDRMServer() {
        if (drmServer == null) {
            drmServer = new DRMServer();
            drmServer.setRequestRetryCount(20);
        }
        // The counter goes up before start(), so an instance whose start throws is still counted,
        // which matches the unconditional decrement in destroy.
        drmServerUsers++;
        try {
            drmServer.start();
            drmServerPort = drmServer.getPort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        player = new DWIjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                fireEvent("onPrepared");
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only the buffering start and end codes become events; every other info code is
                // ignored, and returning false reports the info as not handled.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    fireEvent("onBufferingStart");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    fireEvent("onBufferingEnd");
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                // getDuration is in milliseconds, so the duration is first turned into whole
                // seconds and then scaled by the buffered percentage. For example, percent 40 of a
                // 250000 ms video gives 250 s and 40*250/100 = 100, which is sent as the string
                // "100".
                long duration = player.getDuration() / 1000;
                int bufferDur = (int) (percent * duration / 100);
                log(TAG, "onBufferingUpdate?percent=" + percent + "&duration=" + duration + "&bufferDur=" + bufferDur);

                Map<String, Object> event = new HashMap<>();
                Map<String, String> params = new HashMap<>();
                params.put("duration", bufferDur + "");
                event.put("detail", params);
                fireEvent("onBufferingUpdate", event);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                long duration = player.getDuration();
                long curPosition = player.getCurrentPosition();
                // Completion is only reported when the playhead is within one second of the end.
                // With a duration of 60000 and a position of 58500 the gap is 1500, so no event is
                // fired.
                long disTime = Math.abs(curPosition - duration);
                log(TAG, "onCompletion?duration=" + duration + "&curPosition=" + curPosition);
                if (disTime > 1000) {
                    return;
                }
                fireEvent("onCompletion");
            }
        });
        player.setOnDreamWinErrorListener(new OnDreamWinErrorListener() {
            @Override
            public void onPlayError(final HuodeException e) {
                // The error is re-posted to the main looper so the event is fired from the main
                // thread, whatever thread the player reports from.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        log(TAG, "onPlayError?e=" + e.getErrorCode());
                        Map<String, String> errorCodeMap = new HashMap<>();
                        errorCodeMap.put("errorCode", e.getErrorCode() + "");
                        Map<String, Object> event = new HashMap<>();
                        event.put("detail", errorCodeMap);
                        fireEvent("onPlayError", event);
                    }
                });
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                log(TAG, "onError?i=" + what + "&i1=" + extra);
                Map<String, String> errorCodeMap = new HashMap<>();
                // Only what is forwarded as the error code, under the same onPlayError event and
                // detail shape as SDK errors; extra is only logged.
                errorCodeMap.put("errorCode", what + "");
                Map<String, Object> event = new HashMap<>();
                event.put("detail", errorCodeMap);
                fireEvent("onPlayError", event);
                return false;
            }
        });

        player.setDefaultPlayMode(MediaMode.VIDEOAUDIO, new OnPlayModeListener() {
            @Override
            public void onPlayMode(MediaMode mediaMode) {

            }
        });
        player.setHideAnswerSheet(false);
        player.setCustomId("HIHA2019");
    }


    /**
     * 设置媒体数据，字典类型：
     * videoId 回放id，userId 用户id，apiKey，verificationCode 验证码
     */
    @UniJSMethod(
            uiThread = true
    )
    public void setVideoPlayInfo(Map map, UniJSCallback callback) {
        // Every value is cast to String, so a non-string entry throws ClassCastException, which is
        // not caught here.
        String videoId = (String) map.get("videoId");
        String userId = (String) map.get("userId");
        String apiKey = (String) map.get("apiKey");
        String code = (String) map.get("verificationCode");
        log(TAG, "setVideoPlayInfo&videoId=" + videoId);
        // The order matters: the DRM port and play info are set first, then the current Surface
        // (still null if the texture isn't ready yet, in which case onSurfaceTextureAvailable
        // attaches it later). The DRM server's local-play state is reset before prepareAsync,
        // whose completion arrives as onPrepared.
        player.setDRMServerPort(this.drmServerPort);
        player.setVideoPlayInfo(videoId, userId, apiKey, code, mUniSDKInstance.getContext());
        player.setSurface(this.playSurface);
        drmServer.resetLocalPlay();
        player.prepareAsync();
    }

    @UniJSMethod(
            uiThread = true
    )
    public void start() {
        log(TAG, "start");
        // start() is skipped while the player is already playing.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public void pause() {
        log(TAG, "pause");
        if (player != null) {
            player.pause();
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public void stop() {
        log(TAG, "stop");
        if (player != null) {
            // reset follows stop, so a new setVideoPlayInfo is needed before playing again.
            player.stop();
            player.reset();
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public void getDuration(UniJSCallback callback) {
        log(TAG, "getDuration");
        if (player != null) {
            // Returns whole seconds, truncated (for example 61999 ms gives 61), or -1 without a
            // player. invokeAndKeepAlive keeps the callback usable for later calls.
            callback.invokeAndKeepAlive(player.getDuration() / 1000);
        } else {
            callback.invokeAndKeepAlive(-1);
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public void getCurrentPosition(UniJSCallback callback) {
        log(TAG, "getCurrentPosition");
        if (player != null) {
            // Truncated to whole seconds, in the same unit as getDuration.
            long curPosition = player.getCurrentPosition() / 1000;
            log(TAG, "onBufferingUpdate?curPosition=" + curPosition);
            callback.invokeAndKeepAlive(curPosition);
        } else {
            callback.invokeAndKeepAlive(-1);
        }

    }

    @UniJSMethod(
            uiThread = true
    )
    public boolean isPlaying(UniJSCallback callback) {
        log(TAG, "isPlaying");
        if (player != null) {
            callback.invokeAndKeepAlive(player.isPlaying());
        } else {
            callback.invokeAndKeepAlive(false);
        }
        return false;
    }

    @UniJSMethod(
            uiThread = true
    )
    public void seekTo(long msec) {
        log(TAG, "seekTo?msec=" + msec);
        if (player != null) {
            // The argument is multiplied by 1000 before it reaches the player, so the script
            // passes seconds, the same unit that getDuration and getCurrentPosition return.
            player.seekTo(msec * 1000);
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public void setAutoPlay(boolean autoPlay) {
        log(TAG, "setAutoPlay?autoPlay=" + autoPlay);
        if (player != null) {
            player.setAutoPlay(autoPlay);
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public boolean isAutoPlay(UniJSCallback callback) {
        log(TAG, "isAutoPlay");
        if (player != null) {
            callback.invokeAndKeepAlive(player.isAutoPlay());
        } else {
            callback.invokeAndKeepAlive(false);
        }
        return false;
    }

    @UniJSMethod(
            uiThread = true
    )
    public void setDefinition(Map definitionParams) {
        try {
            log(TAG, "setDefinition?definition=" + definitionParams);
            if (this.player != null && definitionParams != null) {
                // A missing quality key gives null, whose unboxing throws NullPointerException,
                // and a non-Integer value throws ClassCastException. Both are caught below and
                // only printed. The player is reset before the definition changes.
                int quality = (Integer) definitionParams.get("quality");
                this.player.reset();
                this.player.setDefinition(this.getContext(), quality);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public void getDefinitions(UniJSCallback callback) {
        log(TAG, "getDefinitions");
        if (player != null) {
            Map<String, Integer> defMap = player.getDefinitions();
            if (defMap != null && defMap.size() > 0) {
                // Each definition map entry becomes an object whose quality is the map value and
                // whose desp is the key. A null or empty map, or no player, gives an empty string
                // instead of an array.
                JSONArray definitions = new JSONArray();

                Iterator<String> iterator = defMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Integer value = defMap.get(key);
                    JSONObject def = new JSONObject();
                    def.put("quality", value);
                    def.put("desp", key);
                    definitions.add(def);
                }
                callback.invokeAndKeepAlive(definitions);
                return;
            }
        }
        callback.invokeAndKeepAlive("");
    }

    @UniJSMethod(
            uiThread = true
    )
    public void setSpeed(float speed) {
        log(TAG, "setSpeed?speed=" + speed);
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @UniJSMethod(
            uiThread = true
    )
    public String getVideoTitle(UniJSCallback callback) {
        log(TAG, "getVideoTitle");
        if (player != null) {
            callback.invokeAndKeepAlive(player.getVideoTitle());
        } else {
            callback.invokeAndKeepAlive("");
        }
        return "";
    }

    @UniJSMethod(
            uiThread = true
    )
    public String getVideoSize(UniJSCallback callback) {
        log(TAG, "getVideoSize");
        if (player != null) {
            JSONObject size = new JSONObject();
            size.put("videoWidth", player.getVideoWidth());
            size.put("videoHeight", player.getVideoHeight());
            callback.invokeAndKeepAlive(size);
        } else {
            callback.invokeAndKeepAlive("");
        }
        return "";
    }

    @UniJSMethod(
            uiThread = true
    )
    public int getMediaType(UniJSCallback callback) {
        log(TAG, "getMediaType");
        if (player != null) {
            Map<String, Integer> defMap = player.getDefinitions();
            // Reports 1 when the player has any definitions and 2 when it has none, or an empty
            // string when there is no player.
            if (defMap != null && defMap.size() != 0) {
                callback.invokeAndKeepAlive(1);
            } else {
                callback.invokeAndKeepAlive(2);
            }
        } else {
            callback.invokeAndKeepAlive("");
        }
        return 0;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

    }

    @Override
    public void destroy() {
        super.destroy();
        // reset is called before release; the static DRM server is stopped after its last user.
        if (player != null) {
            // After reset and release this instance gives up its DRM claim; drmServerUsers is
            // decremented only while the shared server exists.
            player.reset();
            player.release();
        }
        if (CCTextureView.drmServer != null && --drmServerUsers == 0) {
            CCTextureView.drmServer.stop();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps each SurfaceTexture and is kept so that a later setVideoPlayInfo can
        // pass it to the player again.
        playSurface = new Surface(surfaceTexture);
        player.setSurface(playSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells TextureView to release the SurfaceTexture; its Surface is released here.
        playSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    private void log(String tag, String msg) {
        // Each message goes both to the native log, under the fixed TAG with tag and "?" in front,
        // and to script as an onLog event carrying tag and msg separately.
        Tools.log(TAG, tag + "?" + msg);
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("tag", tag);
        logMap.put("msg", msg);
        fireEvent("onLog", logMap);
    }
}
