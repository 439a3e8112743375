/*
 * Plays short spoken prompts for liveness-detection actions through one shared MediaPlayer.
 * getRawResId maps a detection type to a raw sound resource, and playRawResource loads that sound
 * and starts it asynchronously. playDetectionPrompt queues a prompt to start only when the current
 * sound finishes. release frees the player for good; after it, playRawResource does nothing
 * because it checks for a null player.
 */
package com.lx.bluecollar.face;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lx.bluecollar.R;
import com.megvii.livenessdetection.Detector;

public class DetectionSoundPlayer {
    private Context context;
    public MediaPlayer mediaPlayer;
    public DetectionSoundPlayer(Context mContext) {
        context = mContext;
        mediaPlayer = new MediaPlayer();
    }

    public void release() {
        context = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void reset(){
        if(mediaPlayer != null ){
            mediaPlayer.reset();
        }
    }

    /**
     * Plays nothing now: it installs a one-shot completion listener, so the prompt follows
     * whatever is playing. The listener clears itself after starting the prompt, so the prompt's
     * own completion does not replay it.
     */
    public void playDetectionPrompt(final Detector.DetectionType detectiontype) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playRawResource(getRawResId(detectiontype));
                DetectionSoundPlayer.this.mediaPlayer.setOnCompletionListener(null);
            }
        });
    }

    public void playRawResource(int rawId) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            try {
                // The reset above returns the player to idle, which setDataSource requires. An id
                // of -1 from getRawResId makes this call throw, and the catch below only prints
                // it.
                AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawId);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // Preparing asynchronously keeps the caller's thread free; playback starts from
                // onPrepared once the source is ready.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getRawResId(Detector.DetectionType detectionType){
        // Stays -1 for any type not listed. POS_YAW_LEFT, POS_YAW_RIGHT and POS_YAW all share one
        // sound.
        int resID = -1;
        switch (detectionType){
            case POS_PITCH:
                resID = R.raw.meglive_pitch_down;
                break;
            case POS_YAW_LEFT:
            case POS_YAW_RIGHT:
            case POS_YAW:
                resID = R.raw.meglive_yaw;
                break;
            case MOUTH:
                resID = R.raw.meglive_mouth_open;
                break;
            case BLINK:
                resID = R.raw.meglive_eye_blink;
                break;
            default:
                break;
        }

        return resID;
    }
}
