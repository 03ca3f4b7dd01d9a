/*
 * Plays one audio file at a time through a single shared MediaPlayer and routes the sound to the
 * speaker, the earpiece or a wired headset. play resets the player and binds prepared, completion
 * and error listeners that report to the current AudioPalyCallBack, then prepares asynchronously.
 * Each play also registers the proximity sensor listener and a headset broadcast receiver;
 * release, or a failed setDataSource, unregisters them. While audio plays, proximity readings
 * switch between speaker and earpiece unless headset mode is set, and headset broadcasts switch to
 * headset mode, resume playback or pause it. All of these paths share currentMode, isPause,
 * filePath and callback.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ctrip.implus.lib.callback.AudioPalyCallBack;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

import ctrip.android.imlib.sdk.utils.LogUtils;

import java.io.IOException;

public class IMPlusPlayerManager implements SensorEventListener {
    private Context context;
    /**
     * Set only by pause and cleared by resume, play and release, so resume restarts only a pause
     * made through pause(), never a stopped or finished player.
     */
    private boolean isPause = false;

    private static IMPlusPlayerManager playerManager;
    /**
     * Written only by the change methods and the headset receiver. While it is MODE_HEADSET,
     * changeToSpeakerMode, changeToEarpieceMode and proximity readings change nothing.
     */
    private int currentMode = MODE_SPEAKER;
    public static final int MODE_SPEAKER = 0;
    public static final int MODE_HEADSET = 1;
    public static final int MODE_EARPIECE = 2;

    private SensorManager sensorManager;
    private Sensor sensor;
    private HeadsetReceiver receiver;

    private MediaPlayer mediaPlayer;
    /**
     * Path of the latest play call, compared with the next path to spot a repeated request for the
     * file already playing.
     */
    private String filePath;

    private AudioManager audioManager;
    /**
     * The MediaPlayer listeners read this field when an event fires, so each event goes to
     * whichever callback is current at that moment, not the one passed when the listener was made.
     */
    private AudioPalyCallBack callback;

    private IMPlusPlayerManager(Context context) {
        // The application context is kept because the singleton outlives any screen; the headset
        // receiver is registered on it too.
        this.context = context.getApplicationContext();
        initMediaPlayer();
        initAudioManager();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Creates the shared instance on the first call; the context passed to any later call is
     * ignored.
     */
    public static IMPlusPlayerManager getInstance(Context context) {
        if (playerManager == null) {
            synchronized (IMPlusPlayerManager.class) {
                playerManager = new IMPlusPlayerManager(context);
            }
        }
        return playerManager;
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //播放音量可调
    }

    private void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The "play_speaker" preference, true when unset, picks the starting route: speakerphone
        // on, or speakerphone off in communication mode for the earpiece. The same preference
        // gates proximity switching in onSensorChanged.
        boolean playSpeaker = (boolean) SharedPreferencesUtils.get(context, "play_speaker", true);
        if (playSpeaker) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * 播放音频文件
     */
    public void play(String path, final AudioPalyCallBack playCallback) {
        // The same path is already playing, so only the callback is swapped and told onPrepared;
        // playback goes on from its current position without restarting.
        if (mediaPlayer != null &&
                mediaPlayer.isPlaying() &&
                TextUtils.equals(filePath, path)) { //同一文件正在播放
            this.callback = playCallback;
            if (this.callback != null) {
                this.callback.onPrepared();
            }
            return;
        }

        filePath = path;
        isPause = false;

        // The old callback gets onStop before it is replaced, so whatever it drives can reset even
        // if its file had already finished.
        if (this.callback != null) {
            this.callback.onStop(); //停止上一个
        }

        this.callback = playCallback; //回调

        try {
            register();

            if (mediaPlayer == null) {
                initMediaPlayer();
            } else {
                // reset puts the player back in the idle state that setDataSource needs; after
                // release the field is null and a new player is made instead.
                mediaPlayer.reset(); //恢复未初始化状态
            }
            mediaPlayer.setDataSource(context, Uri.parse(path));

            //准备成功播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onPrepared();
                    }
                    // The callback hears onPrepared before start, so it is told just before the
                    // sound begins.
                    mediaPlayer.start();
                }
            });

            //播放完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    // The earpiece may have been chosen by the proximity sensor, so at the end the
                    // route goes back to headset or speaker and the audio mode to normal.
                    resetPlayMode(); //恢复之前正确的播放模式
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            });

            //错误停止播放
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (callback != null) {
                        callback.onError();
                    }
                    mediaPlayer.reset(); //恢复为未初始化的状态
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    return false;
                }
            });
            // Prepared only once the listeners are set: play may run off the player's looper, as
            // after a download, and the prepared event must not fire before its listener is set.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // An IOException from setDataSource is printed, the callback gets onError, and sensor
            // and receiver are unregistered.
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
            unregister();
        }
    }


    public boolean isPause() {
        return isPause;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Acts only while audio is playing, so calling it when nothing plays leaves isPause false
        // and sends no callback.
        if (mediaPlayer != null && isPlaying()) {
            isPause = true;
            mediaPlayer.pause();

            if (callback != null) {
                callback.onPause();
            }
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // start continues from the position where pause stopped.
        if (mediaPlayer != null && isPause) {
            isPause = false;
            mediaPlayer.start();

            if (callback != null) {
                callback.onResume();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mediaPlayer != null) {
            // The player is reset, released and nulled so the next play builds a fresh one;
            // unregister then drops the sensor listener and the receiver.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }
        unregister();
    }

    /**
     * 获取当前播放模式
     *
     * @return int
     */
    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * 切换到听筒模式
     */
    public void changeToEarpieceMode() {
        // Turning the speakerphone off in communication mode (in-call mode before Honeycomb) sends
        // playback to the earpiece. The request is ignored while headset mode is set.
        if (playerManager.getCurrentMode() != MODE_HEADSET) { //有耳机插入设备，不让使用
            currentMode = MODE_EARPIECE;
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    /**
     * 切换到耳机模式
     */
    public void changeToHeadsetMode() {
        // No condition here: headset mode is always taken, with the speakerphone off and the
        // normal mode so the headset gets the sound.
        currentMode = MODE_HEADSET;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 切换到扬声器模式
     */
    public void changeToSpeakerMode() {
        if (playerManager.getCurrentMode() != MODE_HEADSET) { //有耳机插入设备，不让使用
            currentMode = MODE_SPEAKER;
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * 重置播放模式
     */
    public void resetPlayMode() {
        // Chooses the route from whether a wired headset is reported as connected.
        if (audioManager.isWiredHeadsetOn()) {
            changeToHeadsetMode();
        } else {
            changeToSpeakerMode();
        }
    }

    /**
     * 增大音量
     */
    public void raiseVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Raises the level one step and shows the system volume UI. At the top, for example
        // current 15 of max 15, no call is made.
        if (currentVolume < maxVolume) {
            //增加音量
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 降低音量
     */
    public void lowerVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Lowers the level one step and shows the system volume UI; at level 0 nothing happens.
        if (currentVolume > 0) {
            //降低音量
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Leaves the player stopped; the next play resets it. If stop throws
        // IllegalStateException, the stack trace is printed and the callback is not told.
        if (mediaPlayer != null && isPlaying()) {
            try {
                mediaPlayer.stop();
                if (callback != null) {
                    callback.onStop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置播放回调函数
     *
     * @param callback Callback
     */
    public void setCallback(AudioPalyCallBack callback) {
        this.callback = callback;
    }

    /**
     * 获取当前播放进度
     *
     * @return int
     */
    public int getCurrentPlayPosition() {
        int nDuration = 0;
        if (mediaPlayer != null) {
            try {
                // The position in milliseconds becomes whole seconds, rounded up: 1500 ms gives 2,
                // 3000 ms gives 3 and 0 ms gives 0. Any exception leaves the result at 0.
                nDuration = (int) Math.ceil(mediaPlayer.getCurrentPosition() / 1000.0);
            } catch (Exception e) {

            }
        }
        return nDuration;
    }

    /**
     * 将播放进度调整到制定的位置
     *
     * @param newProgress int，新的播放位置
     */
    public void seekToProgress(int newProgress) {
        // seekTo takes milliseconds, while getCurrentPlayPosition reports seconds. Seeking happens
        // only while audio is playing.
        if (mediaPlayer != null && isPlaying()) {
            try {
                mediaPlayer.seekTo(newProgress);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否正在播放
     *
     * @return boolean
     */
    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    private void register() {
        // Registration happens on every play. Sensor and receiver from an earlier play are removed
        // first.
        unregister();
        // The proximity readings arrive at onSensorChanged at the normal rate.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // 通过广播来注册
        receiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG); //监听设备插入和拔出耳机
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY); //拔出耳机
        // One receiver handles both the plug and the becoming-noisy actions.
        context.registerReceiver(receiver, filter);
    }

    /**
     * 取消注册监听传感器
     */
    private void unregister() {
        try {
            sensorManager.unregisterListener(this);
            // Both calls share one try, so an exception from unregisterReceiver, as when no
            // receiver has been registered yet on the first play, is logged and ignored.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.d("error when unregister", e != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Proximity readings are ignored in headset mode, when the preference turns the speaker
        // off, and whenever nothing is playing.
        if (playerManager.getCurrentMode() == MODE_HEADSET) return; //如果耳机插入，不需要切换播放模式
        boolean playSpeaker = (boolean) SharedPreferencesUtils.get(context, "play_speaker", true);
        if (!playSpeaker) return; //当前无喇叭可切换

        if (playerManager.isPlaying()) { //仅在播放时根据距离传感器调节播放模式
            float value = event.values[0];

            // Far counts only when the reading equals the sensor's maximum range exactly. With a
            // range of 5.0, a reading of 5.0 means speaker and 0.0 means earpiece.
            if (value == sensor.getMaximumRange()) { //当前为远场，喇叭模式
                L.d("onSensorChanged, value1 = " + value + "-getMaximumRange-" + sensor.getMaximumRange());
            } else { //当前为近场
                L.d("onSensorChanged, value2 = " + value + "-getMaximumRange-" + sensor.getMaximumRange());
            }

            if (playerManager.isPlaying()) { //正在播放
                if (value == sensor.getMaximumRange()) { //当前为远场，喇叭模式
                    // Far away: the speaker is chosen. Near the ear: the earpiece is chosen, so
                    // playback moves there while the phone is held up.
                    playerManager.changeToSpeakerMode();
                } else { //当前为近场
                    playerManager.changeToEarpieceMode();
                }
            } else {
                if (value == sensor.getMaximumRange()) { //当前为远场，喇叭模式
                    playerManager.changeToSpeakerMode();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /* 监听耳机插入和拔出 */
    class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG: //插入或拔出耳机
                    // A "state" of 1 means plugged and 0 means unplugged; a missing extra counts
                    // as 0, that is unplugged.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) { //插入
                        L.d("headset insert");
                        playerManager.changeToHeadsetMode();
                    } else if (state == 0) { //拔出
                        if (playerManager.getCurrentMode() == MODE_HEADSET) {
                            // currentMode is cleared first because changeToSpeakerMode does
                            // nothing while the mode is still MODE_HEADSET.
                            playerManager.currentMode = MODE_SPEAKER;
                            playerManager.changeToSpeakerMode();
                        }
                        //恢复暂停的播放
                        playerManager.resume();
                        if (playerManager.isPlaying()) {
                            L.d("music play resume");
                        }
                    }
                    break;

                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    LogUtils.d("android.media.AUDIO_BECOMING_NOISY");
                    L.d("headset pull out");
                    //暂停播放
                    playerManager.pause();
                    if (playerManager.isPause()) {
                        L.d("music play pause");
                    }
                    playerManager.changeToSpeakerMode();
                    break;
            }
        }
    }
}
