/*
 * Plays a local file or an http audio URL through one shared MediaPlayer, routing output to the
 * speaker, a wired headset or the earpiece. play registers a proximity-sensor listener and a
 * headset broadcast receiver, prepares the source asynchronously and starts playback in
 * onPrepared; on completion the route is reset from the wired-headset state. During playback,
 * proximity readings switch between speaker and earpiece unless headset mode is active. Headset
 * plug and becoming-noisy broadcasts change the mode and resume or pause playback. Only one
 * callback is held at a time. release frees the player and unregisters both listeners, and a later
 * play recreates the player.
 */
package ctrip.android.imlib.sdk.support.audio;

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

import ctrip.android.imlib.sdk.callback.IMAudioPalyCallBack;
import ctrip.android.imlib.sdk.utils.LogUtils;

import java.io.IOException;

/**
 * 音频播放工具类，实现SensorEventListener对距离传感器进行监听
 */
public class CTChatPlayerManager implements SensorEventListener{

    /**
     * Values held in currentMode; set only by the three changeTo methods.
     */
    public static final int MODE_SPEAKER = 0;
    public static final int MODE_HEADSET = 1;
    public static final int MODE_EARPIECE = 2;

    private Sensor sensor;
    private SensorManager sensorManager;
    private AudioManager audioManager;

    private MediaPlayer mediaPlayer;
    private Context context;

    private String filePath;
    private IMAudioPalyCallBack callback;
    private boolean isPause = false;


    private int currentMode = MODE_SPEAKER;

    private HeadsetReceiver receiver;

    private static CTChatPlayerManager playerManager;

    private CTChatPlayerManager(Context context){
        // The application context is kept, so the long-lived shared instance holds no Activity.
        this.context = context.getApplicationContext();

        initMediaPlayer();
        initAudioManager();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public static CTChatPlayerManager getInstance(Context context) {
        // Once the instance exists, the context passed to later calls is ignored.
        if (playerManager == null) {
            synchronized (CTChatPlayerManager.class) {
            	playerManager = new CTChatPlayerManager(context);
            }
        }
        return playerManager;
    }

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer(){
        mediaPlayer = new MediaPlayer();
        //设置播放的流媒体类型，通常是STREAM_MUSIC
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 初始化AudioManager
     */
    private void initAudioManager(){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The speaker route is on from construction, matching the MODE_SPEAKER default.
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 播放音频filePath，注意它可以是本地的也可以是http上的
     */
    public void play(String fp, IMAudioPalyCallBack cb){
        //防止重复的点击
        if(mediaPlayer != null && mediaPlayer.isPlaying()&&TextUtils.equals(filePath, fp)){
            callback = cb;
            if (callback != null) {
                callback.onPrepared();
            }
            return;
        }



        //重置mediaPlayer
        filePath = fp;
        // The previous callback is told onStop before it is replaced, so only the newest caller
        // gets further events.
        if(callback != null){
            callback.onStop();
        }
        callback = cb;

        try{
            // register unregisters first, so repeated play calls do not stack sensor listeners or
            // receivers.
            register();
            if(mediaPlayer == null){
                initMediaPlayer();
            }else{
                // reset returns a used player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
            }

            //设置要播放的文件
            mediaPlayer.setDataSource(context, Uri.parse(fp));
            // Playback starts only in onPrepared, so play returns before any sound begins.
            mediaPlayer.prepareAsync();

            //播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onPrepared();
                    }
                    //注：这才是音频开始播放的地方
                    mediaPlayer.start();
                }
            });

            //播放完成的事件处理
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    //在播放完毕被回调
                    resetPlayMode();
                    // After resetPlayMode picks the headset or speaker route, the audio mode is
                    // forced back to normal.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            });

            //发生错误时重置播放器
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (callback != null) {
                        callback.onError();
                    }
                    // reset puts the player back to idle so the next play can set a new source.
                    mediaPlayer.reset();
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    return false;
                }
            });

        }catch (IOException e){
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }
    }
    
    public boolean isPause() {
    	return isPause;
    }

    public void pause(){
        // Pauses only while playing and sets isPause, which is the only state resume accepts.
        if(mediaPlayer != null && isPlaying()){
        	isPause = true;
            mediaPlayer.pause();
            if (callback != null) {
            	callback.onPause();
            }
        }
    }

    public void resume(){
        // Resumes only after pause; the flag is cleared so a second resume does nothing.
        if (mediaPlayer != null && isPause) {
        	isPause = false;
            mediaPlayer.start();
            if (callback != null) {
                callback.onResume();;
            }
        }
    }

    /**
     * Listeners are unregistered even when the player is already null.
     */
    public void release(){
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }
        unregister();
    }

    public int getCurrentMode(){
        return currentMode;
    }

    public void changeToEarpieceMode(){
        currentMode = MODE_EARPIECE;
        audioManager.setSpeakerphoneOn(false);
        // API 11 and later use MODE_IN_COMMUNICATION, older versions MODE_IN_CALL; with
        // speakerphone off, sound goes to the earpiece.
        if (Build.VERSION.SDK_INT >= 11) {
            //android3.0引入的，代表通话状态
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            //通话模式
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    public void changeToHeadsetMode(){
        currentMode=MODE_HEADSET;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void changeToSpeakerMode(){
        currentMode=MODE_SPEAKER;
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void resetPlayMode(){
        // The wired-headset state alone decides between the headset and speaker routes.
        if(audioManager.isWiredHeadsetOn()){
            changeToHeadsetMode();
        }else{
            changeToSpeakerMode();
        }
    }

    public void raiseVolume(){
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // adjustStreamVolume moves one step; raising is skipped at the maximum and lowering is
        // skipped at 0.
        if(currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FX_FOCUS_NAVIGATION_UP);
        }
    }

    public void lowerVolume(){
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currentVolume > 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FX_FOCUS_NAVIGATION_UP);
        }
    }

    public void stop(){
        // Only an actively playing player is stopped; a paused one is left as it is.
        if(mediaPlayer != null && isPlaying()){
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

    public boolean isPlaying(){
        //也许突然被销毁了
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void register(){
        unregister();
        //距离传感器
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        receiver=new HeadsetReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The receiver is rebuilt on each register. Unregistering a missing or unregistered
        // receiver throws, which unregister catches and logs.
        context.registerReceiver(receiver, filter);
    }

    private void unregister(){
        try {
            sensorManager.unregisterListener(this);
            context.unregisterReceiver(receiver);
        } catch(Exception e) {
            LogUtils.d("error when unregister", e != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // In headset mode proximity readings are ignored, so the route stays on the headset.
        if(playerManager.getCurrentMode() == CTChatPlayerManager.MODE_HEADSET) {
            return;
        }
        //播放时才监听传感器
        if (playerManager.isPlaying()) {
            float value = event.values[0];
            if (value == sensor.getMaximumRange()) {
                LogUtils.d("远离距离感应器,传感器的值:" + value + "-getMaximumRange-" + sensor.getMaximumRange());
            } else {
                LogUtils.d("靠近距离感应器,传感器的值:" + value + "-getMaximumRange-" + sensor.getMaximumRange());
            }
            if (playerManager.isPlaying()) {
                // A reading equal to the sensor's maximum range means nothing is near, so the
                // speaker is used; any lower value selects the earpiece. Example: maximum 5.0 with
                // a reading of 0.0 switches to the earpiece.
                if (value == sensor.getMaximumRange()) {
                    playerManager.changeToSpeakerMode();
                } else {
                    playerManager.changeToEarpieceMode();
                }
            } else {
                if (value == sensor.getMaximumRange()) {
                    playerManager.changeToSpeakerMode();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 与耳机的插拔相关
     */
    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            switch(action){
                case Intent.ACTION_HEADSET_PLUG:
                    // state 1 means plugged in and 0 unplugged; a missing extra is read as 0.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        LogUtils.d("耳机已插入");
                        //播放模式切换为耳机模式
                        playerManager.changeToHeadsetMode();
                    } else if (state == 0) {
                        //恢复播放
                        playerManager.resume();
                        if (playerManager.isPlaying()) {
                            LogUtils.d("音乐恢复播放");
                        }
                    }
                    break;
                case android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    LogUtils.d(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    LogUtils.d("耳机已拔出");
                    //暂停播放
                    playerManager.pause();
                    if(playerManager.isPause()){
                        LogUtils.d("音乐已暂停");
                    }
                    //播放模式切换为扬声器模式
                    playerManager.changeToSpeakerMode();
                    break;
            }
        }
    }
}
