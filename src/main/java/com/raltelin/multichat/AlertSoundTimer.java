/*
 * Plays a MediaPlayer for the span of an Android CountDownTimer: each tick calls start and the
 * finish calls stop.
 */
package com.raltelin.multichat;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

class AlertSoundTimer extends CountDownTimer {
    private final MediaPlayer player;

    AlertSoundTimer(long millisInFuture, long countDownInterval, MediaPlayer player) {
        super(millisInFuture, countDownInterval);
        this.player = player;
    }

    @Override
    public void onFinish() {
        // Any exception from the player, including one from a null player, is swallowed here and
        // in onTick.
        try {
            player.stop();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            player.start();
        } catch (Exception ex) {

        }
    }
}
