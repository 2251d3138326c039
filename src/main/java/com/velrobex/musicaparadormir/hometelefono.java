/*
 * Plays sleep audio in one of three modes chosen by toggles: a chain of eight music tracks, a
 * looping bird sound or a looping rain sound, with optional sleep timers that end playback. Click
 * listeners set up in onCreate drive everything through shared fields: one MediaPlayer plus the
 * integer flags playState, selectedMode, trackIndex and trackReady. In music mode each track has
 * its own CountDownTimer whose first tick creates the player and whose finish calls playNextTrack,
 * so tracks follow one another. Start paths post a notification; stop paths cancel it, release the
 * player, cancel timers and reset the timer buttons.
 */
package com.velrobex.musicaparadormir;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * All state lives in fields. The CountDownTimers are built in field initializers, but their
 * callbacks read the view fields only when they fire, and those views are assigned in onCreate, so
 * no timer may be started before onCreate has run its findViewById calls.
 */
public class hometelefono extends AppCompatActivity {

    /**
     * Created by loadAds, which onCreate calls before attaching the listener that forwards
     * onAdClosed. The stop branches of the play button show it only when isLoaded reports true.
     */
    InterstitialAd interstitialAd;
    /**
     * Shows the title of the mode picked with the toggles and changes on every toggle click, while
     * nowPlayingText shows what is actually playing.
     */
    public TextView titleText;
    // 1 while the current track timer still has to start its audio
    int trackReady = 1;
    /**
     * The seven timer buttons form a single-choice group drawn by hand: the chosen one gets the
     * bgtimerselect background with #ff68c8c8 text, the others bgtimer with white text. Each click
     * handler and each sleep timer's onFinish rewrites all seven, so a new button has to be added
     * in every one of those places.
     */
    private Button infiniteButton;
    private Button tenMinuteButton;
    private Button twentyMinuteButton;
    private Button thirtyMinuteButton;
    private Button oneHourButton;
    private Button twoHoursButton;
    private Button threeHoursButton;
    /**
     * Entry 0 shows the app name and does nothing, entry 1 shares a link and entry 2 opens the
     * rating page, as handled by the listener in onCreate.
     */
    public Spinner menuSpinner;

    /**
     * Shows the deteneren text plus a hh:mm:ss countdown, the infinity sign after the infinite
     * button, the detenereninfi text after a stop, or finalizado when a sleep timer runs out.
     */
    public TextView timeText;
    /**
     * Shows the current track or ambient title; it is reset to the tiempodeoracion text whenever
     * playback stops or the track changes.
     */
    public TextView nowPlayingText;
    /**
     * Its icon is the only on-screen sign of playState: the stop icon is set when audio starts and
     * the play icon when it stops.
     */
    public ImageButton playButton;
    /**
     * Shown only while music mode plays, since only that mode has tracks to step through; the stop
     * paths and the bird and water toggles hide them again.
     */
    public ImageButton backButton;
    public ImageButton nextButton;
    /**
     * The three toggles behave as a radio group: each click handler checks its own toggle,
     * unchecks the other two and sets selectedMode to match.
     */
    public ToggleButton musicToggle;
    public ToggleButton birdToggle;
    public ToggleButton waterToggle;
    /**
     * Fetched in onCreate before any listener can use it; start paths post and stop paths cancel
     * under notificationId.
     */
    public NotificationManager notificationManager;
    /**
     * A single builder, created in onCreate, is reconfigured and built again by every start path
     * right before it is posted.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Id of the ongoing notification: every notify() call posts under it and every cancel() removes
     * it.
     */
    int notificationId = 1;
    // 0 = stopped, 1 = playing
    public int playState = 0;
    /**
     * 0 means no track has been chosen yet; 1 to 8 select trackOneTimer to trackEightTimer.
     * playNextTrack picks at random only from 0, and the stop paths leave the value untouched, so
     * a later start carries on after the last track played.
     */
    public int trackIndex = 0;
    // 1 = music, 2 = birds, 3 = water
    public int selectedMode = 1;
    /**
     * Null whenever no audio is loaded. Every method that creates a player overwrites this field,
     * so any earlier player has to be stopped and released before that happens.
     */
    public MediaPlayer mediaPlayer;

    /**
     * 601000 ms is ten minutes plus one second, with one tick per second. Like each sleep timer
     * below, it only shows the countdown and, when it finishes, ends playback in whatever mode is
     * active.
     */
    final CountDownTimer tenMinuteTimer = new CountDownTimer(601000, 1000) {
        public void onTick(long millisUntilFinished) {   //10 min
            // Rewrites the countdown every second; with 599500 ms left, formatTime truncates to
            // 599 s and the text ends in 00:09:59.
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        // Runs once when the countdown reaches zero whether or not anything is playing, so a sleep
        // timer chosen while stopped still ends with the finalizado text and the buttons reset.
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            // The null check is needed besides playState: in music mode the field can be null from
            // the moment a track timer starts until its first tick creates the player.
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // The track timers must be cancelled here. Otherwise the running one finishes later,
            // calls playNextTrack and starts music again after the sleep time has run out.
            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            // Puts all seven timer buttons back to the unselected look, so no sleep time appears
            // chosen after playback has ended.
            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            // Set last because the player check above must still see the old value 1 to stop and
            // release the player.
            playState = 0;
        }
    };

    /**
     * 1201000 ms, twenty minutes plus one second; its tick and finish behave exactly like the
     * ten-minute timer's.
     */
    final CountDownTimer twentyMinuteTimer = new CountDownTimer(1201000, 1000) { // 20 min 1201000
        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 1801000 ms, thirty minutes plus one second, with the same display and shutdown as the
     * ten-minute timer.
     */
    final CountDownTimer thirtyMinuteTimer = new CountDownTimer(1801000, 1000) { //30 min 1801000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 3601000 ms, one hour plus one second; formatTime renders that full length as 01:00:01.
     */
    final CountDownTimer oneHourTimer = new CountDownTimer(3601000, 1000) { // 60 min 3601000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 7201000 ms, two hours plus one second, with the same display and shutdown.
     */
    final CountDownTimer twoHourTimer = new CountDownTimer(7201000, 1000) { //120 min 7201000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 10801000 ms, three hours plus one second; it is the longest timer that one of the seven
     * buttons starts.
     */
    final CountDownTimer threeHourTimer = new CountDownTimer(10801000, 1000) { // 180 min 10801000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 18001000 ms, five hours plus one second. The play button's stop branches and the back key
     * cancel it together with the other sleep timers.
     */
    final CountDownTimer fiveHourTimer = new CountDownTimer(18001000, 1000) { // 300 min 18001000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 28801000 ms, eight hours plus one second, cancelled together with the others on every full
     * stop.
     */
    final CountDownTimer eightHourTimer = new CountDownTimer(28801000, 1000) { // 480 min 28801000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }
        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * 36001000 ms, ten hours plus one second; formatTime(36001000) gives 10:00:01.
     */
    final CountDownTimer tenHourTimer = new CountDownTimer(36001000, 1000) { // 600 min 36001000

        public void onTick(long millisUntilFinished) {
            timeText.setText(getText(R.string.deteneren) + " " + formatTime(millisUntilFinished));
        }

        public void onFinish() {
            notificationManager.cancel(notificationId);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.mipmap.play);
            timeText.setText(getText(R.string.finalizado));
            nowPlayingText.setText(getText(R.string.tiempodeoracion));
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            trackOneTimer.cancel();
            trackTwoTimer.cancel();
            trackThreeTimer.cancel();
            trackFourTimer.cancel();
            trackFiveTimer.cancel();
            trackSixTimer.cancel();
            trackSevenTimer.cancel();
            trackEightTimer.cancel();

            infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
            infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
            tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
            thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
            oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
            oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
            twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
            threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
            threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));

            playState = 0;
        }
    };

    /**
     * Turns milliseconds into hh:mm:ss using integer division, takes each field modulo 60 and pads
     * values below 10 with one zero. Example: 3725000 ms gives 3725 s, 62 min and 1 h; the
     * remainders are 5 s and 2 min, so the result is 01:02:05. Leftover milliseconds are dropped,
     * so 1999 ms shows as 00:00:01.
     */
    public String formatTime(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        // The remainders keep seconds and minutes between 0 and 59 once the larger units have been
        // counted from the totals.
        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 60;

        String secondsD = String.valueOf(seconds);
        String minutesD = String.valueOf(minutes);
        String hoursD = String.valueOf(hours);

        // Only one zero is added and only below 10, so each field has two digits while it stays
        // under 100.
        if (seconds < 10)
            secondsD = "0" + seconds;
        if (minutes < 10)
            minutesD = "0" + minutes;
        if (hours < 10)
            hoursD = "0" + hours;

        return hoursD + ":" + minutesD + ":" +secondsD;

    }


    /**
     * Asks whether to leave the app, naming the pressed key in the title. Yes ends the process;
     * No, or the back key because setCancelable(true), just closes the dialog. onKeyDown calls it
     * for the back key when no player exists.
     */
    void showExitDialog( String keyLabel ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("" + getText(R.string.deseasalir))
                .setCancelable(true)
                .setPositiveButton(getText(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The task is sent to the background and then this process is killed,
                        // which also ends any timers and player running in it.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                        finish();
                    }
                })
                .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        // The title is set on the built dialog and joins the presiono text with the label, for
        // example the atras text passed for the back key.
        dialog.setTitle(getText(R.string.presiono) + " " + keyLabel);
        dialog.show();
    }

    /**
     * Switches the sound to the bird recording: any current player is stopped and released, then a
     * looping player is created and started. It leaves playState to its callers, which either set
     * it to 1 afterwards (play button) or already hold it at 1 (bird toggle).
     */
    public void playBirds() {
        nowPlayingText.setText(getText(R.string.Tituldepajaro));
        trackReady = 1;
        // The old player goes first so only one MediaPlayer is held at a time; the new one takes
        // over the field right below.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            playButton.setImageResource(R.mipmap.play);
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.pajaros);
        // Looping keeps the sound running until a stop path or a sleep timer's finish ends it; no
        // track timer is involved in this mode.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        playButton.setImageResource(R.mipmap.stop);
    }

    /**
     * Works like playBirds but with the rain recording and title; used by the water toggle and the
     * water start branch of the play button.
     */
    public void playWater() {
        nowPlayingText.setText(getText(R.string.Tituldeagua));
        trackReady = 1;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            playButton.setImageResource(R.mipmap.play);
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.lluvia);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        playButton.setImageResource(R.mipmap.stop);
    }

    /**
     * Moves to the next track and starts its timer; the timer's first tick, not this method,
     * creates the player. From trackIndex 0 it picks a random start; otherwise it adds one and
     * wraps, so 3 becomes 4 and starts trackFourTimer, while 8 becomes 9 and then 1, starting
     * trackOneTimer. Called by the play button, the music toggle, the next button and every track
     * timer's finish.
     */
    public void playNextTrack() {
        Random random = new Random();
        if (trackIndex == 0) {
            // nextInt(8) returns 0 to 7, so adding 1 gives a track number from 1 to 8.
            trackIndex = random.nextInt(9-1)+1;
        }
        else {
            trackIndex++;
            if (trackIndex == 9) {
                trackIndex = 1;
            }
        }
        // Each branch shows the track's title and raises trackReady before starting the timer, so
        // that timer's first tick starts the audio.
        if (trackIndex == 1) {
            nowPlayingText.setText(getText(R.string.audiouno));
            trackReady = 1;
            trackOneTimer.start();
        }
        else if (trackIndex == 2) {
            nowPlayingText.setText(getText(R.string.audiodos));
            trackReady = 1;
            trackTwoTimer.start();
        }
        else if (trackIndex == 3) {
            nowPlayingText.setText(getText(R.string.audiotres));
            trackReady = 1;
            trackThreeTimer.start();
        }
        else if (trackIndex == 4) {
            nowPlayingText.setText(getText(R.string.audiocuatro));
            trackReady = 1;
            trackFourTimer.start();
        }
        else if (trackIndex == 5) {
            nowPlayingText.setText(getText(R.string.audiocinco));
            trackReady = 1;
            trackFiveTimer.start();
        }
        else if (trackIndex == 6) {
            nowPlayingText.setText(getText(R.string.audioseis));
            trackReady = 1;
            trackSixTimer.start();
        }
        else if (trackIndex == 7) {
            nowPlayingText.setText(getText(R.string.audiosiete));
            trackReady = 1;
            trackSevenTimer.start();
        }
        else if (trackIndex == 8) {
            nowPlayingText.setText(getText(R.string.audioocho));
            trackReady = 1;
            trackEightTimer.start();
        }
        else {
            nowPlayingText.setText(getText(R.string.errerderep));
            playButton.setImageResource(R.mipmap.play);
            playState = 0;
        }
    }

    /**
     * Steps back one track and starts its timer, with the same dispatch as playNextTrack. Anything
     * at or below 0 wraps to 8: from 1 the index becomes 0 and then 8, and from a fresh 0 it
     * becomes -1 and then 8. Unlike playNextTrack it never picks a track at random.
     */
    public void playPreviousTrack() {
        trackIndex--;
        if (trackIndex == 0 || trackIndex < 0) {
            trackIndex = 8;
        }

        if (trackIndex == 1) {
            nowPlayingText.setText(getText(R.string.audiouno));
            trackReady = 1;
            trackOneTimer.start();
        }
        else if (trackIndex == 2) {
            nowPlayingText.setText(getText(R.string.audiodos));
            trackReady = 1;
            trackTwoTimer.start();
        }
        else if (trackIndex == 3) {
            nowPlayingText.setText(getText(R.string.audiotres));
            trackReady = 1;
            trackThreeTimer.start();
        }
        else if (trackIndex == 4) {
            nowPlayingText.setText(getText(R.string.audiocuatro));
            trackReady = 1;
            trackFourTimer.start();
        }
        else if (trackIndex == 5) {
            nowPlayingText.setText(getText(R.string.audiocinco));
            trackReady = 1;
            trackFiveTimer.start();
        }
        else if (trackIndex == 6) {
            nowPlayingText.setText(getText(R.string.audioseis));
            trackReady = 1;
            trackSixTimer.start();
        }
        else if (trackIndex == 7) {
            nowPlayingText.setText(getText(R.string.audiosiete));
            trackReady = 1;
            trackSevenTimer.start();
        }
        else if (trackIndex == 8) {
            nowPlayingText.setText(getText(R.string.audioocho));
            trackReady = 1;
            trackEightTimer.start();
        }
        else {
            nowPlayingText.setText(getText(R.string.errerderep));
            playButton.setImageResource(R.mipmap.play);
            playState = 0;
        }
    }

    /**
     * The 633000 ms length sets how long this track plays: when it runs out, onFinish moves on to
     * the next track whatever the audio itself is doing. The eight track timers all follow this
     * pattern with their own lengths.
     */
    final CountDownTimer trackOneTimer = new CountDownTimer(633000, 1000) { // 10:33

        // trackReady makes the start a one-shot: the first tick after start, with trackReady at 1,
        // swaps in this track's audio and clears the flag, so the ticks for the rest of the timer
        // do nothing. Example: playNextTrack sets trackReady to 1 and starts the timer; the first
        // tick releases the previous player if playState is 1, calls playSleepOne, then sets
        // trackReady to 0.
        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    playButton.setImageResource(R.mipmap.play);
                    mediaPlayer = null;
                }
                // Audio is created only when no player is left: with playState 0 a non-null player
                // is not cleared above, and this track then starts no audio.
                if (mediaPlayer == null) {
                    playSleepOne();
                }
                // Has to follow the playSleepOne call, which sets trackReady back to 1; in the
                // other order the flag would stay at 1 and every tick would tear down and rebuild
                // the player.
                trackReady = 0;
            }
        }
        // Here the player is only stopped, not released or cleared; it stays in mediaPlayer until
        // the next track timer's first tick releases and replaces it, which that tick does only
        // when playState is 1.
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Starts track one's recording once, without looping, and shows the stop icon. It overwrites
     * mediaPlayer, so the caller must have released any earlier player; it also sets trackReady to
     * 1, which is why the calling tick clears the flag afterwards.
     */
    public void playSleepOne() { //633 segundos
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepuno);
        mediaPlayer.start();
    }

    /**
     * 1882000 ms, the longest track. Unlike track one, its onFinish releases and clears the
     * player, so the next timer's first tick finds mediaPlayer null and creates the new audio
     * directly.
     */
    final CountDownTimer trackTwoTimer = new CountDownTimer(1882000, 1000) { // 31:22

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    playButton.setImageResource(R.mipmap.play);
                    mediaPlayer = null;
                }
                if (mediaPlayer == null) {
                    playSleepTwo();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track two's recording, with the same contract as playSleepOne.
     */
    public void playSleepTwo() { //1882 segundos
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepdos);
        mediaPlayer.start();
    }

    /**
     * 606000 ms for track three; its onFinish, like track one's, only stops the player and leaves
     * the release to the next timer's first tick.
     */
    final CountDownTimer trackThreeTimer = new CountDownTimer(606000, 1000) { // 10:06

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    playButton.setImageResource(R.mipmap.play);
                    mediaPlayer = null;
                }
                if (mediaPlayer == null) {
                    playSleepThree();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track three's recording, with the same contract as playSleepOne.
     */
    public void playSleepThree() { //606 segundos
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleeptres);
        mediaPlayer.start();
    }

    /**
     * 624000 ms for track four; its tick, and its finish that releases and clears the player,
     * follow track two's pattern.
     */
    final CountDownTimer trackFourTimer = new CountDownTimer(624000, 1000) { // 10:24

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.mipmap.play);
                }
                if (mediaPlayer == null) {
                    playSleepFour();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track four's recording, with the same contract as playSleepOne.
     */
    public void playSleepFour() { //624 segundos
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepcuatro);
        mediaPlayer.start();
    }

    /**
     * 622000 ms for track five, following the same pattern as track four.
     */
    final CountDownTimer trackFiveTimer = new CountDownTimer(622000, 1000) { // 10:22

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.mipmap.play);
                }
                if (mediaPlayer == null) {
                    playSleepFive();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track five's recording, with the same contract as playSleepOne.
     */
    public void playSleepFive() { //622 segundos
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepcinco);
        mediaPlayer.start();
    }

    /**
     * 604000 ms for track six, following the same pattern as track four.
     */
    final CountDownTimer trackSixTimer = new CountDownTimer(604000, 1000) { // 10:04

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.mipmap.play);
                }
                if (mediaPlayer == null) {
                    playSleepSix();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track six's recording, with the same contract as playSleepOne.
     */
    public void playSleepSix() {
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepseis);
        mediaPlayer.start();
    }

    /**
     * 611000 ms for track seven, following the same pattern as track four.
     */
    final CountDownTimer trackSevenTimer = new CountDownTimer(611000, 1000) { // 10:11

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.mipmap.play);
                }
                if (mediaPlayer == null) {
                    playSleepSeven();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track seven's recording, with the same contract as playSleepOne.
     */
    public void playSleepSeven() {
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepsiete);
        mediaPlayer.start();
    }

    /**
     * 304000 ms, the shortest track at about half the length of most others; after it,
     * playNextTrack wraps the index from 8 back to 1.
     */
    final CountDownTimer trackEightTimer = new CountDownTimer(304000, 1000) { // 05:04

        public void onTick(long millisUntilFinished) {
            if (trackReady == 1) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setImageResource(R.mipmap.play);
                }
                if (mediaPlayer == null) {
                    playSleepEight();
                }
                trackReady = 0;
            }
        }
        public void onFinish() {
            if (playState == 1 && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.mipmap.play);
            }
            playNextTrack();
        }
    };

    /**
     * Track eight's recording, with the same contract as playSleepOne.
     */
    public void playSleepEight() {
        trackReady = 1;
        playButton.setImageResource(R.mipmap.stop);
        mediaPlayer = MediaPlayer.create(this, R.raw.sleepocho);
        mediaPlayer.start();
    }

    /**
     * Builds the screen and wires every listener; nothing plays until a click. Views are looked up
     * in stages, some after listeners that use them were registered, which works because those
     * listeners read the fields only on clicks after onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, goes full screen and keeps the screen on while this window is visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hometelefono);

        // The banner is loaded with a default request.
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        // loadAds has to come first because it creates interstitialAd, which the next call
        // dereferences.
        loadAds();
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                // Forwards to the activity's own onAdClosed once the interstitial is dismissed.
                hometelefono.this.onAdClosed();
            }
        });

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's tap and its action reopen this activity; FLAG_ACTIVITY_SINGLE_TOP
        // reuses the instance on top instead of stacking a new one. notificationId doubles as the
        // request code, and the intent is final so the click listeners can capture it.
        Intent notIntent = new Intent(this, hometelefono.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notIntent, 0);
        notificationBuilder = new NotificationCompat.Builder(this);

        musicToggle = findViewById(R.id.togglemusica);
        waterToggle = findViewById(R.id.toggleagua);
        birdToggle = findViewById(R.id.togglepajaro);
        titleText = findViewById(R.id.titulTV);

        titleText.setText(R.string.Tituldemusica);

        // The music toggle starts checked, matching the initial selectedMode of 1 and the title
        // set just above.
        musicToggle.setChecked(true);
        waterToggle.setChecked(false);
        birdToggle.setChecked(false);

        // Selects music mode. While playing, it stops the current audio and all track timers and
        // starts the track chain again, leaving any sleep timer running; while stopped, only the
        // selection changes and the next play press uses it.
        musicToggle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicToggle.setChecked(true);
                waterToggle.setChecked(false);
                birdToggle.setChecked(false);
                titleText.setText(R.string.Tituldemusica);
                selectedMode = 1;
                if (playState == 1) {
                    backButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    timeText.setText(getText(R.string.detenereninfi));
                    playButton.setImageResource(R.mipmap.play);
                    nowPlayingText.setText(getText(R.string.tiempodeoracion));
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;

                    // Cancelling every track timer before playNextTrack keeps a single track timer
                    // alive; a leftover one would reach its finish and start yet another track on
                    // top.
                    trackOneTimer.cancel();
                    trackTwoTimer.cancel();
                    trackThreeTimer.cancel();
                    trackFourTimer.cancel();
                    trackFiveTimer.cancel();
                    trackSixTimer.cancel();
                    trackSevenTimer.cancel();
                    trackEightTimer.cancel();

                    // The player was cleared above, so the track timer started next creates a new
                    // one on its first tick.
                    playState = 1;
                    backButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);

                    playNextTrack();

                    // The notification is rebuilt and posted under the same id, so it replaces the
                    // one already shown rather than adding a second. Its tap and its action both
                    // go through contentIntent.
                    NotificationCompat.BigTextStyle notStyle = new NotificationCompat.BigTextStyle();
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    notificationBuilder.setContentText(getString(R.string.regresar));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setColor(Color.argb(0, 98, 198, 199));
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    // This second setSmallIcon replaces the launcher icon set a few calls earlier;
                    // its second argument is the icon level.
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notificacion, 55);
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationBuilder.setLights(Color.argb(0, 98, 198, 199), 400, 400);
                    notificationBuilder.addAction(R.mipmap.playmini, getString(R.string.regresar), contentIntent);
                    notificationBuilder.setStyle(notStyle);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

            }
        });

        // Selects bird mode. While playing, it hides the track buttons, clears the player and the
        // track chain, reposts the notification and then starts the bird sound; any sleep timer
        // keeps running.
        birdToggle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicToggle.setChecked(false);
                waterToggle.setChecked(false);
                birdToggle.setChecked(true);
                titleText.setText(R.string.Tituldepajaro);
                selectedMode = 2;
                if (playState == 1) {
                    backButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    timeText.setText(getText(R.string.detenereninfi));
                    playButton.setImageResource(R.mipmap.play);
                    nowPlayingText.setText(getText(R.string.tiempodeoracion));
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;

                    // playBirds sets trackReady to 1, so a track timer left running would release
                    // the bird player on its next tick and start its own track, and its finish
                    // would call playNextTrack.
                    trackOneTimer.cancel();
                    trackTwoTimer.cancel();
                    trackThreeTimer.cancel();
                    trackFourTimer.cancel();
                    trackFiveTimer.cancel();
                    trackSixTimer.cancel();
                    trackSevenTimer.cancel();
                    trackEightTimer.cancel();

                    playState = 1;

                    NotificationCompat.BigTextStyle notStyle = new NotificationCompat.BigTextStyle();
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    notificationBuilder.setContentText(getString(R.string.regresar));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setColor(Color.argb(0, 98, 198, 199));
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notificacion, 55);
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationBuilder.setLights(Color.argb(0, 98, 198, 199), 400, 400);
                    notificationBuilder.addAction(R.mipmap.playmini, getString(R.string.regresar), contentIntent);
                    notificationBuilder.setStyle(notStyle);
                    notificationManager.notify(notificationId, notificationBuilder.build());

                    // Called after the player was cleared above, so playBirds only has to create
                    // the looping player.
                    playBirds();
                }

            }
        });

        // Selects water mode, with the same flow as the bird toggle but ending in playWater.
        waterToggle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicToggle.setChecked(false);
                waterToggle.setChecked(true);
                birdToggle.setChecked(false);
                titleText.setText(R.string.Tituldeagua);
                selectedMode = 3;
                if (playState == 1) {
                    backButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    timeText.setText(getText(R.string.detenereninfi));
                    playButton.setImageResource(R.mipmap.play);
                    nowPlayingText.setText(getText(R.string.tiempodeoracion));
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;

                    // Cancelled for the same reason as in the bird toggle: playWater raises
                    // trackReady, which a running track timer would act on.
                    trackOneTimer.cancel();
                    trackTwoTimer.cancel();
                    trackThreeTimer.cancel();
                    trackFourTimer.cancel();
                    trackFiveTimer.cancel();
                    trackSixTimer.cancel();
                    trackSevenTimer.cancel();
                    trackEightTimer.cancel();

                    playState = 1;

                    NotificationCompat.BigTextStyle notStyle = new NotificationCompat.BigTextStyle();
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    notificationBuilder.setContentText(getString(R.string.regresar));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setColor(Color.argb(0, 98, 198, 199));
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notificacion, 55);
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationBuilder.setLights(Color.argb(0, 98, 198, 199), 400, 400);
                    notificationBuilder.addAction(R.mipmap.playmini,getString(R.string.regresar), contentIntent);
                    notificationBuilder.setStyle(notStyle);
                    notificationManager.notify(notificationId, notificationBuilder.build());

                    playWater();
                }

            }
        });

        // Entry 0 is the resting entry: a Spinner reports its initial selection through
        // onItemSelected, and index 0 falls to the default branch, so showing the screen triggers
        // no action.
        final String menuString[] = { getString(R.string.app_name), getString(R.string.share), getString(R.string.rate)};

        menuSpinner = findViewById(R.id.menuspinner);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, menuString);
        menuSpinner.setAdapter(adapter);

        menuSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> av, View v, int index, long id) {
                switch (index) {
                    case 1:
                        // Shares the message text followed by the gplay_web_url link as plain
                        // text, through a system chooser titled with the share text.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.message) + " " + getString(R.string.gplay_web_url) );

                        startActivity( Intent.createChooser(share, getString(R.string.share)) );
                        break;

                    case 2:
                        // Opens the gplay_url link with ACTION_VIEW so another app can show the
                        // rating page.
                        Intent gplay = new Intent(Intent.ACTION_VIEW);
                        gplay.setData(Uri.parse(getString(R.string.gplay_url)));
                        startActivity(gplay);
                        break;
                    default:

                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> av) {
            }
        });


        // These fields are read by the toggle listeners registered above, which only run on later
        // clicks.
        timeText = findViewById(R.id.tiempo);
        nowPlayingText = findViewById(R.id.tiempodeoracion);
        playButton = findViewById(R.id.unoplay);
        backButton = findViewById(R.id.atras);
        nextButton = findViewById(R.id.siguiente);

        timeText.setText(getText(R.string.detenereninfi));
        if (mediaPlayer != null) {
            playButton.setImageResource(R.mipmap.stop);
        }

        // Selects no time limit: highlights itself, shows the infinity sign and cancels the six
        // sleep timers that buttons start, so playback goes on until stopped by hand.
        infiniteButton = findViewById(R.id.infinitobt);
        infiniteButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimerselect);
                infiniteButton.setTextColor(Color.parseColor("#ff68c8c8"));
                timeText.setText(getText(R.string.deteneren) + " " + '\u221e');

                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                // Cancelling a timer that is not running has no effect, so each handler can cancel
                // every other timer without tracking which one is active.
                tenMinuteTimer.cancel();
                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                twentyMinuteTimer.cancel();
                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                thirtyMinuteTimer.cancel();
                oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                oneHourTimer.cancel();
                twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                twoHourTimer.cancel();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                threeHourTimer.cancel();

            }
        });

        // Starts the ten-minute countdown, moves the highlight here and cancels the other button
        // timers so only one sleep countdown runs. The countdown runs whether or not audio is
        // playing.
        tenMinuteButton = findViewById(R.id.diezbt);
        tenMinuteButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimerselect);
                tenMinuteButton.setTextColor(Color.parseColor("#ff68c8c8"));
                tenMinuteTimer.start();

                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                twentyMinuteTimer.cancel();
                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                thirtyMinuteTimer.cancel();
                oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                oneHourTimer.cancel();
                twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                twoHourTimer.cancel();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                threeHourTimer.cancel();
            }
        });

        // Twenty-minute choice, following the same pattern as the ten-minute button.
        twentyMinuteButton = findViewById(R.id.veintebt);
        twentyMinuteButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteTimer.cancel();
                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimerselect);
                twentyMinuteButton.setTextColor(Color.parseColor("#ff68c8c8"));
                twentyMinuteTimer.start();

                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                thirtyMinuteTimer.cancel();
                oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                oneHourTimer.cancel();
                twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                twoHourTimer.cancel();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                threeHourTimer.cancel();

            }
        });

        // Thirty-minute choice, following the same pattern as the ten-minute button.
        thirtyMinuteButton = findViewById(R.id.treintabt);
        thirtyMinuteButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteTimer.cancel();
                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                twentyMinuteTimer.cancel();
                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimerselect);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ff68c8c8"));
                thirtyMinuteTimer.start();

                oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                oneHourTimer.cancel();
                twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                twoHourTimer.cancel();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                threeHourTimer.cancel();

            }
        });

        // One-hour choice, following the same pattern as the ten-minute button.
        oneHourButton = findViewById(R.id.unahorabt);
        oneHourButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteTimer.cancel();
                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                twentyMinuteTimer.cancel();
                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                thirtyMinuteTimer.cancel();
                oneHourButton.setBackgroundResource(R.mipmap.bgtimerselect);
                oneHourButton.setTextColor(Color.parseColor("#ff68c8c8"));
                oneHourTimer.start();

                twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                twoHourTimer.cancel();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                threeHourTimer.cancel();

            }
        });

        // Two-hour choice, following the same pattern as the ten-minute button.
        twoHoursButton = findViewById(R.id.doshorasbt);
        twoHoursButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteTimer.cancel();
                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                twentyMinuteTimer.cancel();
                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                thirtyMinuteTimer.cancel();
                oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                oneHourTimer.cancel();
                twoHoursButton.setBackgroundResource(R.mipmap.bgtimerselect);
                twoHoursButton.setTextColor(Color.parseColor("#ff68c8c8"));
                twoHourTimer.start();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                threeHourTimer.cancel();

            }
        });

        // Three-hour choice, following the same pattern as the ten-minute button.
        threeHoursButton = findViewById(R.id.treshorasbt);
        threeHoursButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                tenMinuteTimer.cancel();
                twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                twentyMinuteTimer.cancel();
                thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                thirtyMinuteTimer.cancel();
                oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                oneHourTimer.cancel();
                twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                twoHourTimer.cancel();
                threeHoursButton.setBackgroundResource(R.mipmap.bgtimerselect);
                threeHoursButton.setTextColor(Color.parseColor("#ff68c8c8"));
                threeHourTimer.start();

            }
        });

        if (mediaPlayer != null) {
            playButton.setImageResource(R.mipmap.stop);
            playState = 1;
        }

        // One button toggles start and stop. The three mode blocks are separate ifs, but each
        // changes only playState and none changes selectedMode, so exactly one block runs per
        // click; inside it, playState 1 takes the stop branch and 0 the start branch.
        playButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (selectedMode == 3) {

                    if (playState == 1) {

                        // Stop branch: the notification goes first, then the interstitial if it is
                        // ready, the text and icon reset, the player release, all eight track
                        // timers and nine sleep timers, playState 0 and the button highlights. The
                        // bird and music blocks repeat this sequence.
                        notificationManager.cancel(notificationId);

                        // Shown only when isLoaded is true, so stopping works the same whether or
                        // not an ad has arrived.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                        backButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.INVISIBLE);
                        timeText.setText(getText(R.string.detenereninfi));
                        playButton.setImageResource(R.mipmap.play);
                        nowPlayingText.setText(getText(R.string.tiempodeoracion));
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        trackOneTimer.cancel();
                        trackTwoTimer.cancel();
                        trackThreeTimer.cancel();
                        trackFourTimer.cancel();
                        trackFiveTimer.cancel();
                        trackSixTimer.cancel();
                        trackSevenTimer.cancel();
                        trackEightTimer.cancel();
                        tenMinuteTimer.cancel();
                        twentyMinuteTimer.cancel();
                        thirtyMinuteTimer.cancel();
                        oneHourTimer.cancel();
                        twoHourTimer.cancel();
                        threeHourTimer.cancel();
                        fiveHourTimer.cancel();
                        eightHourTimer.cancel();
                        tenHourTimer.cancel();
                        playState = 0;
                        infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                        infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                        tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                        oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                        twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                        twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                        threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                        threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                    }
                    else if (playState == 0) {

                        // Water start branch: the notification is posted and then the rain sound
                        // starts. playWater does not read playState, so setting it afterwards
                        // makes no difference for this mode.
                        NotificationCompat.BigTextStyle notStyle = new NotificationCompat.BigTextStyle();
                        notificationBuilder.setContentTitle(getString(R.string.app_name));
                        notificationBuilder.setContentText(getString(R.string.regresar));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setColor(Color.argb(0, 98, 198, 199));
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_notificacion, 55);
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setLights(Color.argb(0, 98, 198, 199), 400, 400);
                        notificationBuilder.addAction(R.mipmap.playmini,getString(R.string.regresar), contentIntent);
                        notificationBuilder.setStyle(notStyle);
                        notificationManager.notify(notificationId, notificationBuilder.build());

                        playWater();
                        playState = 1;
                    }

                }

                if (selectedMode == 2) {

                    if (playState == 1) {

                        notificationManager.cancel(notificationId);

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                        backButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.INVISIBLE);
                        timeText.setText(getText(R.string.detenereninfi));
                        playButton.setImageResource(R.mipmap.play);
                        nowPlayingText.setText(getText(R.string.tiempodeoracion));
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        trackOneTimer.cancel();
                        trackTwoTimer.cancel();
                        trackThreeTimer.cancel();
                        trackFourTimer.cancel();
                        trackFiveTimer.cancel();
                        trackSixTimer.cancel();
                        trackSevenTimer.cancel();
                        trackEightTimer.cancel();
                        tenMinuteTimer.cancel();
                        twentyMinuteTimer.cancel();
                        thirtyMinuteTimer.cancel();
                        oneHourTimer.cancel();
                        twoHourTimer.cancel();
                        threeHourTimer.cancel();
                        fiveHourTimer.cancel();
                        eightHourTimer.cancel();
                        tenHourTimer.cancel();
                        playState = 0;
                        infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                        infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                        tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                        oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                        twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                        twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                        threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                        threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                    }
                    else if (playState == 0) {

                        // Bird start branch, the same as the water one but with playBirds.
                        NotificationCompat.BigTextStyle notStyle = new NotificationCompat.BigTextStyle();
                        notificationBuilder.setContentTitle(getString(R.string.app_name));
                        notificationBuilder.setContentText(getString(R.string.regresar));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setColor(Color.argb(0, 98, 198, 199));
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_notificacion, 55);
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setLights(Color.argb(0, 98, 198, 199), 400, 400);
                        notificationBuilder.addAction(R.mipmap.playmini,getString(R.string.regresar), contentIntent);
                        notificationBuilder.setStyle(notStyle);
                        notificationManager.notify(notificationId, notificationBuilder.build());

                        playBirds();
                        playState = 1;

                    }

                }

                if (selectedMode == 1) {
                    if (playState == 1) {

                        notificationManager.cancel(notificationId);

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                        backButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.INVISIBLE);
                        timeText.setText(getText(R.string.detenereninfi));
                        playButton.setImageResource(R.mipmap.play);
                        nowPlayingText.setText(getText(R.string.tiempodeoracion));
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        trackOneTimer.cancel();
                        trackTwoTimer.cancel();
                        trackThreeTimer.cancel();
                        trackFourTimer.cancel();
                        trackFiveTimer.cancel();
                        trackSixTimer.cancel();
                        trackSevenTimer.cancel();
                        trackEightTimer.cancel();
                        tenMinuteTimer.cancel();
                        twentyMinuteTimer.cancel();
                        thirtyMinuteTimer.cancel();
                        oneHourTimer.cancel();
                        twoHourTimer.cancel();
                        threeHourTimer.cancel();
                        fiveHourTimer.cancel();
                        eightHourTimer.cancel();
                        tenHourTimer.cancel();
                        playState = 0;
                        infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                        infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                        tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                        thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                        oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                        oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                        twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                        twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                        threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                        threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                    } else if (playState == 0) {
                        // Only music mode shows the track buttons when it starts.
                        backButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);

                        NotificationCompat.BigTextStyle notStyle = new NotificationCompat.BigTextStyle();
                        notificationBuilder.setContentTitle(getString(R.string.app_name));
                        notificationBuilder.setContentText(getString(R.string.regresar));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setColor(Color.argb(0, 98, 198, 199));
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_notificacion, 55);
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setLights(Color.argb(0, 98, 198, 199), 400, 400);
                        notificationBuilder.addAction(R.mipmap.playmini,getString(R.string.regresar), contentIntent);
                        notificationBuilder.setStyle(notStyle);
                        notificationManager.notify(notificationId, notificationBuilder.build());

                        // playNextTrack only starts a timer. playState is already 1 when that
                        // timer's first tick runs and creates the player.
                        playNextTrack();
                        playState = 1;
                    }
                }
            }
        });

        // Steps back one track: the current audio is stopped but not released, the track timers
        // are cancelled, and playPreviousTrack starts the earlier track's timer, whose first tick
        // releases the stopped player because playState is 1. The sleep countdown is left running.
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                nowPlayingText.setText(getText(R.string.tiempodeoracion));

                trackOneTimer.cancel();
                trackTwoTimer.cancel();
                trackThreeTimer.cancel();
                trackFourTimer.cancel();
                trackFiveTimer.cancel();
                trackSixTimer.cancel();
                trackSevenTimer.cancel();
                trackEightTimer.cancel();

                playPreviousTrack();
            }
        });

        // Skips forward one track the same way, through playNextTrack.
        nextButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (playState == 1 && mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                nowPlayingText.setText(getText(R.string.tiempodeoracion));

                trackOneTimer.cancel();
                trackTwoTimer.cancel();
                trackThreeTimer.cancel();
                trackFourTimer.cancel();
                trackFiveTimer.cancel();
                trackSixTimer.cancel();
                trackSevenTimer.cancel();
                trackEightTimer.cancel();

                playNextTrack();
            }
        });
    }

    /**
     * Handles only the back key. With no player it opens the exit dialog and consumes the key;
     * with a player and playState 1 it stops everything like the play button's stop branch,
     * without the interstitial. Every other case, other keys included, returns false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        boolean isConsumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mediaPlayer == null) {
                System.out.println("KEYCODE_BACK");
                showExitDialog("" + getText(R.string.atras));
                isConsumed = true;
            }
             else {
                // A player with playState 0 leaves nothing to stop here, so the key is not
                // consumed.
                if (playState == 1) {

                    notificationManager.cancel(notificationId);

                    backButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    playButton.setImageResource(R.mipmap.play);
                    nowPlayingText.setText(getText(R.string.tiempodeoracion));
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;

                    // Unlike the play button's stop, timeText is not reset here, so it keeps the
                    // last countdown text it showed.
                    trackOneTimer.cancel();
                    trackTwoTimer.cancel();
                    trackThreeTimer.cancel();
                    trackFourTimer.cancel();
                    trackFiveTimer.cancel();
                    trackSixTimer.cancel();
                    trackSevenTimer.cancel();
                    trackEightTimer.cancel();
                    tenMinuteTimer.cancel();
                    twentyMinuteTimer.cancel();
                    thirtyMinuteTimer.cancel();
                    oneHourTimer.cancel();
                    twoHourTimer.cancel();
                    threeHourTimer.cancel();
                    fiveHourTimer.cancel();
                    eightHourTimer.cancel();
                    tenHourTimer.cancel();
                    playState = 0;

                    infiniteButton.setBackgroundResource(R.mipmap.bgtimer);
                    infiniteButton.setTextColor(Color.parseColor("#ffffffff"));
                    tenMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                    tenMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                    twentyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                    twentyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                    thirtyMinuteButton.setBackgroundResource(R.mipmap.bgtimer);
                    thirtyMinuteButton.setTextColor(Color.parseColor("#ffffffff"));
                    oneHourButton.setBackgroundResource(R.mipmap.bgtimer);
                    oneHourButton.setTextColor(Color.parseColor("#ffffffff"));
                    twoHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                    twoHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                    threeHoursButton.setBackgroundResource(R.mipmap.bgtimer);
                    threeHoursButton.setTextColor(Color.parseColor("#ffffffff"));
                }
            }
        }

        return isConsumed;
    }

    /**
     * Creates the interstitial, sets its unit id and starts loading; the play button shows it
     * later only if loading has finished.
     */
    public void loadAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd( new AdRequest.Builder().build() );

    }

    /**
     * Called through the listener set in onCreate after the interstitial closes. If playState is
     * still 1 it drops the player reference and marks playback stopped, so the next play press
     * takes the start branch.
     */
    public void onAdClosed() {

        if (playState == 1 ) {

            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
            playState = 0;

        }

    }

}
