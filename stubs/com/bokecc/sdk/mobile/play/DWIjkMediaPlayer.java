// Stand-in for the player SDK's player and its video service, the JSON file that the system
// property cc.videos names (stubs/videos.json by default). Nothing is decoded or drawn: the position
// follows the main looper's clock times the speed, and callbacks reach listeners on that looper.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bokecc.sdk.mobile.exception.HuodeException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DWIjkMediaPlayer implements IMediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnDreamWinErrorListener onDreamWinError;
    private OnPlayModeListener onPlayMode;
    private MediaMode playMode;
    private boolean prepared, playing, autoPlay;
    private String videoId;
    private int quality;
    private Surface surface;
    private JSONObject video;
    private float speed = 1;
    private long position, positionAt;

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnDreamWinErrorListener(OnDreamWinErrorListener l) { onDreamWinError = l; }
    public void setHideAnswerSheet(boolean hide) { }
    public void setCustomId(String id) { }
    public void setDRMServerPort(int port) { }
    public void setSurface(Surface surface) { this.surface = surface; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public boolean isAutoPlay() { return autoPlay; }
    public boolean isPlaying() { return playing; }

    public void setDefaultPlayMode(MediaMode mode, OnPlayModeListener l) {
        playMode = mode;
        onPlayMode = l;
    }

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, String verificationCode, Context context) {
        this.videoId = videoId;
        stop();
        video = null;
        quality = 0;
    }

    public void prepareAsync() {
        handler.post(() -> {
            boolean noId = videoId == null || videoId.isEmpty();
            JSONObject found = noId ? null : videos().getJSONObject(videoId);
            if (found == null) {
                onDreamWinError.onPlayError(new HuodeException(noId ? 400 : 404, "no video " + videoId));
                return;
            }
            stop();
            video = found;
            prepared = true;
            onPlayMode.onPlayMode(definition() == null ? MediaMode.AUDIO : playMode);
            onPrepared.onPrepared(this);
            if (autoPlay) {
                start();
            }
        });
    }

    private static JSONObject videos() {
        try {
            return JSON.parseObject(Files.readString(Path.of(System.getProperty("cc.videos", "stubs/videos.json"))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chosen definition, else the first; null for audio or before a video is had. */
    private JSONObject definition() {
        JSONArray definitions = video == null ? new JSONArray() : video.getJSONArray("definitions");
        for (int i = 0; i < definitions.size(); i++) {
            if (definitions.getJSONObject(i).getIntValue("quality") == quality) {
                return definitions.getJSONObject(i);
            }
        }
        return definitions.isEmpty() ? null : definitions.getJSONObject(0);
    }

    private boolean isPrepared() {
        if (!prepared) {
            // -38: Android MediaPlayer's code for a call made in the wrong state.
            handler.post(() -> onError.onError(this, -38, 0));
        }
        return prepared;
    }

    /** The clock counts from here. */
    private void hold() {
        position = getCurrentPosition();
        positionAt = SystemClock.uptimeMillis();
    }

    public void start() {
        if (isPrepared() && !playing) {
            hold();
            playing = true;
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    /** Each second of play: the percentage buffered, 30 s ahead, or completion at the end. */
    private void tick() {
        if (playing && getCurrentPosition() >= getDuration()) {
            pause();
            onCompletion.onCompletion(this);
        } else if (playing) {
            onBufferingUpdate.onBufferingUpdate(this, (int) Math.min(100, (getCurrentPosition() + 30000) * 100 / getDuration()));
            handler.postDelayed(ticker, 1000);
        }
    }

    public void pause() {
        hold();
        playing = false;
    }

    public void seekTo(long msec) {
        if (isPrepared()) {
            hold();
            position = Math.max(0, Math.min(msec, getDuration()));
            handler.post(() -> onInfo.onInfo(this, MEDIA_INFO_BUFFERING_START, 0));
            handler.post(() -> onInfo.onInfo(this, MEDIA_INFO_BUFFERING_END, 0));
        }
    }

    public void stop() {
        playing = false;
        prepared = false;
        position = 0;
    }

    /** Returns to idle; the video stays, so that setDefinition can prepare it again. */
    public void reset() {
        stop();
    }

    /**
     * Release only resets and drops pending callbacks, so this stub can be prepared again
     * afterwards, whereas a released ijkplayer cannot be used again.
     */
    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public long getDuration() {
        return prepared ? video.getLongValue("duration") : 0;
    }

    public long getCurrentPosition() {
        long played = playing ? (long) ((SystemClock.uptimeMillis() - positionAt) * speed) : 0;
        return Math.min(getDuration(), position + played);
    }

    public void setSpeed(float speed) {
        hold();
        this.speed = speed;
    }

    public void setDefinition(Context context, int quality) {
        this.quality = quality;
        prepareAsync();
    }

    public Map<String, Integer> getDefinitions() {
        Map<String, Integer> definitions = new LinkedHashMap<>();
        if (video != null) {
            for (Object d : video.getJSONArray("definitions")) {
                definitions.put(((JSONObject) d).getString("desp"), ((JSONObject) d).getInteger("quality"));
            }
        }
        return definitions;
    }

    public String getVideoTitle() {
        return video == null ? "" : video.getString("title");
    }

    public int getVideoWidth() {
        return size("width");
    }

    public int getVideoHeight() {
        return size("height");
    }

    /** The current definition's width or height; 0 for audio. */
    private int size(String key) {
        JSONObject definition = definition();
        return definition == null ? 0 : definition.getIntValue(key);
    }
}
