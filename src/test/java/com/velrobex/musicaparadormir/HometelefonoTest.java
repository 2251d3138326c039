/*
 * Robolectric tests for the sleep-sound screen `hometelefono`. Each test launches it through the
 * manifest's launcher entry, drives it by clicking its views, and checks the views, the
 * `MediaPlayer` the activity holds, and notification 1. The activity's fields (`trackIndex`,
 * `playState`, `mediaPlayer`, `interstitialAd`, `notificationManager`) are read and sometimes set
 * directly. Every action is followed by idling the main looper, so posted work and timers run on a
 * simulated clock rather than in real time. Music tracks 1 to 8 map to `SOUNDS[track + 1]` and
 * `TITLES[track - 1]`.
 */
package com.velrobex.musicaparadormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HometelefonoTest {

    /**
     * Indexes 0 and 1 hold the birds and rain loops, and indexes 2 to 9 hold music tracks 1 to 8,
     * which is why the tests index this with `trackIndex + 1`.
     */
    private static final int[] SOUNDS = {R.raw.pajaros, R.raw.lluvia, R.raw.sleepuno, R.raw.sleepdos,
            R.raw.sleeptres, R.raw.sleepcuatro, R.raw.sleepcinco, R.raw.sleepseis, R.raw.sleepsiete,
            R.raw.sleepocho};
    /**
     * Holds the titles of music tracks 1 to 8, read at `trackIndex - 1`; for example, track 3
     * reads `audiotres`.
     */
    private static final int[] TITLES = {R.string.audiouno, R.string.audiodos, R.string.audiotres,
            R.string.audiocuatro, R.string.audiocinco, R.string.audioseis, R.string.audiosiete,
            R.string.audioocho};
    /**
     * Lists all seven sleep-timer buttons, which `assertHighlighted` walks to check that at most
     * one is selected.
     */
    private static final int[] TIMER_BUTTONS = {R.id.infinitobt, R.id.diezbt, R.id.veintebt,
            R.id.treintabt, R.id.unahorabt, R.id.doshorasbt, R.id.treshorasbt};

    /**
     * Kept so that `notificationTapReturnsToTheSameScreen` can deliver a new intent to the running
     * activity.
     */
    private ActivityController<? extends hometelefono> controller;
    private hometelefono activity;

    /** Starts the app the way Android does: the manifest's launcher entry. */
    @Before
    public void launch() throws Exception {
        // `ShadowMediaPlayer` needs media info registered for each data source before a player can
        // prepare it, so every raw sound gets a duration and zero preparation delay.
        for (int id : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(20_000_000, 0));
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first activity the package manager resolves for `MAIN`/`LAUNCHER` in this
        // package; `get(0)` throws if the manifest declares none.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The launcher class must be `hometelefono` or a subclass, or `asSubclass` throws;
        // `setup()` runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(hometelefono.class), intent).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsMusicModeAndRequestsAds() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(((ToggleButton) activity.findViewById(R.id.togglemusica)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.togglepajaro)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleagua)).isChecked());
        assertEquals(str(R.string.Tituldemusica), text(R.id.titulTV));
        assertEquals(str(R.string.detenereninfi), text(R.id.tiempo));
        // The `AdView` keeps its request in a private field, so a non-null value shows that
        // `loadAd` was called during startup.
        assertNotNull(ReflectionHelpers.getField(activity.findViewById(R.id.adView), "request"));
        assertTrue(activity.interstitialAd.isLoaded());
        // Startup must not start any other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void musicPlaysATrackAndStopsEverything() {
        // A timer is set first so that the stop checks below can confirm the countdown text
        // returns to the infinite label.
        click(R.id.diezbt);
        click(R.id.unoplay);
        Notification notification = posted();
        assertEquals(str(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(str(R.string.regresar), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notification.actions.length);
        int track = activity.trackIndex;
        // The track is picked by the activity, so the test accepts any value in 1..8 and derives
        // the expected title and sound from it.
        assertTrue(track >= 1 && track <= 8);
        assertEquals(str(TITLES[track - 1]), text(R.id.tiempodeoracion));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.atras).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.siguiente).getVisibility());
        MediaPlayer player = assertPlaying(SOUNDS[track + 1]);
        assertEquals(R.mipmap.stop, shownImage(R.id.unoplay));

        click(R.id.unoplay);
        assertNull(posted());
        // Stopping shows the interstitial, and `show()` clears its loaded flag.
        assertFalse(activity.interstitialAd.isLoaded());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.atras).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.siguiente).getVisibility());
        assertEquals(str(R.string.tiempodeoracion), text(R.id.tiempodeoracion));
        assertEquals(str(R.string.detenereninfi), text(R.id.tiempo));
        assertEquals(R.mipmap.play, shownImage(R.id.unoplay));
        assertFalse(player.isPlaying());
        assertNull(activity.mediaPlayer);
        // Forty minutes covers the ten-minute timer chosen above, proving the stopped countdown
        // never fires or recreates a player.
        idle(Duration.ofMinutes(40));
        assertNull(activity.mediaPlayer);
        assertEquals(str(R.string.detenereninfi), text(R.id.tiempo));
    }

    @Test
    public void birdsLoopUntilStopped() {
        playAndStopLoop(R.id.togglepajaro, R.raw.pajaros, R.string.Tituldepajaro);
    }

    @Test
    public void waterLoopsUntilStopped() {
        playAndStopLoop(R.id.toggleagua, R.raw.lluvia, R.string.Tituldeagua);
    }

    @Test
    public void modeSwitchActsAsRadioAndSwapsTheSoundWhilePlaying() {
        click(R.id.unoplay);
        MediaPlayer music = activity.mediaPlayer;
        // Clearing notifications here means `posted()` can only pass later if the mode switch
        // posts a new notification.
        activity.notificationManager.cancelAll();
        click(R.id.toggleagua);
        assertFalse(((ToggleButton) activity.findViewById(R.id.togglemusica)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.togglepajaro)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleagua)).isChecked());
        assertEquals(str(R.string.Tituldeagua), text(R.id.titulTV));
        assertFalse(music.isPlaying());
        // `END` is the state after `release()`, so the old music player was released and not only
        // paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertPlaying(R.raw.lluvia);
        assertNotNull(posted());

        int track = activity.trackIndex;
        click(R.id.togglemusica);
        assertEquals(str(R.string.Tituldemusica), text(R.id.titulTV));
        // Switching back to music advances one track with wraparound; for example, 3 becomes 4 and
        // 8 becomes 1.
        assertEquals(track % 8 + 1, activity.trackIndex);
        assertPlaying(SOUNDS[activity.trackIndex + 1]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.siguiente).getVisibility());
    }

    @Test
    public void nextAndBackWrapAndReplaceTheTrack() {
        click(R.id.unoplay);
        // Forcing the last track lets the next press test the wrap: 8 % 8 + 1 = 1, which plays
        // `sleepuno`.
        activity.trackIndex = 8;
        MediaPlayer old = activity.mediaPlayer;
        click(R.id.siguiente);
        assertEquals(1, activity.trackIndex);
        assertFalse(old.isPlaying());
        assertPlaying(R.raw.sleepuno);
        assertEquals(str(R.string.audiouno), text(R.id.tiempodeoracion));

        click(R.id.atras);
        // Going back from 1 wraps to 8, which plays `sleepocho`.
        assertEquals(8, activity.trackIndex);
        assertPlaying(R.raw.sleepocho);
    }

    @Test
    public void aFinishedTrackStartsTheNextOne() {
        click(R.id.unoplay);
        int first = activity.trackIndex;
        // Advances the clock one second at a time and stops as soon as `trackIndex` changes, with
        // 1883 steps as the upper bound.
        for (int second = 0; second < 1883 && activity.trackIndex == first; second++) {
            idle(Duration.ofSeconds(1));
        }
        // Runs anything the track change posted before the new player is checked.
        idle(Duration.ZERO);
        assertEquals(first % 8 + 1, activity.trackIndex);
        assertPlaying(SOUNDS[activity.trackIndex + 1]);
    }

    @Test
    public void sleepTimerCountsDownThenStopsAndInfiniteKeepsPlaying() {
        click(R.id.togglepajaro);
        click(R.id.unoplay);
        MediaPlayer player = activity.mediaPlayer;
        click(R.id.diezbt);
        assertHighlighted(R.id.diezbt);
        // The displayed countdown starts one second above the chosen ten minutes, so the idle
        // below runs two seconds past it.
        assertEquals(str(R.string.deteneren) + " 00:10:01", text(R.id.tiempo));
        idle(Duration.ofMinutes(10).plusSeconds(2));
        assertEquals(str(R.string.finalizado), text(R.id.tiempo));
        assertFalse(player.isPlaying());
        assertNull(posted());
        assertEquals(0, activity.playState);
        // Zero matches no button id, so this checks that every timer button is back to the
        // unselected look.
        assertHighlighted(0);

        click(R.id.unoplay);
        // Choosing twenty minutes and then infinite checks that the later choice cancels the
        // earlier countdown, because 21 minutes pass with playback continuing.
        click(R.id.veintebt);
        click(R.id.infinitobt);
        assertHighlighted(R.id.infinitobt);
        assertEquals(str(R.string.deteneren) + " \u221e", text(R.id.tiempo));
        idle(Duration.ofMinutes(21));
        assertEquals(str(R.string.deteneren) + " \u221e", text(R.id.tiempo));
        assertPlaying(R.raw.pajaros);
    }

    @Test
    public void menuSharesAndRates() {
        Spinner menu = activity.findViewById(R.id.menuspinner);
        // Spinner selection reaches the listener only after the looper runs; position 1 shares and
        // position 2 rates.
        menu.setSelection(1);
        idle(Duration.ZERO);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real `SEND` intent in `EXTRA_INTENT`.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(str(R.string.subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(str(R.string.message) + " " + str(R.string.gplay_web_url),
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu.setSelection(2);
        idle(Duration.ZERO);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(str(R.string.gplay_url), rate.getDataString());
    }

    @Test
    public void backAsksToQuitWhenIdleAndStopsWhilePlaying() {
        pressBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.presiono) + " " + str(R.string.atras), shadowOf(dialog).getTitle().toString());
        assertEquals(str(R.string.deseasalir), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog without finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog.isShowing());

        click(R.id.togglepajaro);
        click(R.id.unoplay);
        click(R.id.treintabt);
        MediaPlayer player = activity.mediaPlayer;
        pressBack();
        // While playing, back shows no new dialog; it stops playback, so the latest dialog is
        // still the one from the idle case.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(player.isPlaying());
        assertNull(activity.mediaPlayer);
        assertNull(posted());
        assertHighlighted(0);
        // The text stays at its first value after 31 minutes, so the thirty-minute countdown was
        // stopped and not left running.
        idle(Duration.ofMinutes(31));
        assertEquals(str(R.string.deteneren) + " 00:30:01", text(R.id.tiempo));
    }

    @Test
    public void notificationTapReturnsToTheSameScreen() throws Exception {
        click(R.id.unoplay);
        // Firing the content intent from the application context records the started activity on
        // the application shadow, not the activity shadow.
        posted().contentIntent.send();
        idle(Duration.ZERO);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(hometelefono.class.getName(), back.getComponent().getClassName());
        // `SINGLE_TOP` is what makes the relaunch reuse the top instance; `controller.newIntent`
        // then delivers it and the same activity object must remain, still playing.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(back);
        assertSame(activity, controller.get());
        assertEquals(1, activity.playState);
    }

    @Test
    public void closingTheInterstitialWhilePlayingClearsThePlayer() {
        click(R.id.toggleagua);
        click(R.id.unoplay);
        // `show()` only posts the close callback, so `playState` is unchanged until the looper
        // idles.
        activity.interstitialAd.show();
        assertEquals(1, activity.playState);
        idle(Duration.ZERO);
        assertEquals(0, activity.playState);
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void formatTimePadsEachFieldAndDropsFractions() {
        // `formatTime` takes milliseconds and truncates; for example, 3_661_999 ms is 3661 whole
        // seconds, which gives 01:01:01, and 999 ms gives 00:00:00.
        assertEquals("00:00:05", activity.formatTime(5_000));
        assertEquals("02:00:00", activity.formatTime(7_200_000));
        assertEquals("01:01:01", activity.formatTime(3_661_999));
        assertEquals("00:00:00", activity.formatTime(999));
    }

    @Test
    public void trackStepsWrapOnlyAtTheEnds() {
        // Called directly with nothing playing; from the launch state, one step back wraps to
        // track 8, and a second step goes to 7 without wrapping.
        activity.playPreviousTrack();
        assertEquals(8, activity.trackIndex);
        assertEquals(str(R.string.audioocho), text(R.id.tiempodeoracion));
        activity.playPreviousTrack();
        assertEquals(7, activity.trackIndex);
        activity.playNextTrack();
        assertEquals(8, activity.trackIndex);
    }

    @Test
    public void sleepTimerEndingDuringMusicLeavesNoTrackToRestart() {
        click(R.id.unoplay);
        click(R.id.diezbt);
        idle(Duration.ofMinutes(10).plusSeconds(2));
        // With no sleep mode chosen, the timer ending must not leave a player or let a finished
        // track start the next one during the following hour.
        assertNull(activity.mediaPlayer);
        idle(Duration.ofHours(1));
        assertNull(activity.mediaPlayer);
        assertNull(posted());
        assertEquals(str(R.string.finalizado), text(R.id.tiempo));
    }

    @Test
    public void sleepTimerEndingWhileIdleOnlyResetsTheScreen() {
        // Starting a timer with nothing playing still counts down, and its end only resets the
        // text, state and highlight.
        click(R.id.unahorabt);
        idle(Duration.ofHours(1).plusSeconds(2));
        assertEquals(str(R.string.finalizado), text(R.id.tiempo));
        assertEquals(0, activity.playState);
        assertNull(activity.mediaPlayer);
        assertHighlighted(0);
    }

    /**
     * Shared by the birds and rain tests: a chosen loop plays looped, hides the track navigation,
     * and posts then clears notification 1.
     */
    private void playAndStopLoop(int toggle, int sound, int title) {
        click(toggle);
        click(R.id.unoplay);
        assertEquals(str(title), text(R.id.tiempodeoracion));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.siguiente).getVisibility());
        assertNotNull(posted());
        MediaPlayer player = assertPlaying(sound);
        assertTrue(player.isLooping());
        click(R.id.unoplay);
        assertFalse(player.isPlaying());
        assertNull(posted());
    }

    /**
     * Checks the activity's current player by comparing its data source with the expected resource
     * URI, and returns that player for later checks after it stops.
     */
    private MediaPlayer assertPlaying(int sound) {
        MediaPlayer player = activity.mediaPlayer;
        assertEquals(sound(sound), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        return player;
    }

    /** Only the given timer button (none for 0) shows the selected look. */
    private void assertHighlighted(int selected) {
        for (int id : TIMER_BUTTONS) {
            Button button = activity.findViewById(id);
            boolean on = id == selected;
            // Background and text color together form the selected look, which is a selected
            // background and teal text versus a plain background and white text.
            assertEquals(on ? R.mipmap.bgtimerselect : R.mipmap.bgtimer,
                    shadowOf(button.getBackground()).getCreatedFromResId());
            assertEquals(Color.parseColor(on ? "#ff68c8c8" : "#ffffffff"), button.getCurrentTextColor());
        }
    }

    private int shownImage(int id) {
        // Reports the resource id the `ImageView`'s drawable was created from, so play and stop
        // icons can be told apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void pressBack() {
        // Sends only the key-down event, which is enough to trigger the activity's back handling
        // in these tests.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(Duration.ZERO);
    }

    private Notification posted() {
        // The activity posts under notification id 1; this returns null when that notification is
        // absent or cancelled.
        return shadowOf(activity.notificationManager).getNotification(1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling with zero duration runs tasks the click posted without moving the clock.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock by `duration`, running every task that falls
        // due, so minute-long timers finish at once.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private static DataSource sound(int id) {
        // This must match the URI the activity gives `MediaPlayer`, so that both the registered
        // media info and `assertPlaying` comparisons find it.
        return DataSource.toDataSource("android.resource://com.velrobex.musicaparadormir/" + id);
    }
}
