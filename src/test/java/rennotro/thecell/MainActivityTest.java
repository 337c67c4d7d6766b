/*
 * Exercises MainActivity against the bound SoundPlayerService: the launch layout and binding, play
 * and pause from the page buttons, failures while loading or looping, replacing one sound through
 * a confirm dialog, the saved duration timer and the back-key exit dialog. Each test reads the
 * service's player and each button's tag and background to see what the user would.
 */
package rennotro.thecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ViewFlipper;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsTheNinePagesAndBindsThePlayer() {
        launch();

        int flags = activity.getWindow().getAttributes().flags;
        // Masking with the flag lets the check pass whatever other window flags are set.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
        int[] pages = {R.id.layout_brain, R.id.layout_vitality, R.id.layout_memory, R.id.layout_sleep,
                R.id.layout_man, R.id.layout_headache, R.id.layout_woman, R.id.layout_weight, R.id.layout_rock};
        int[] buttons = {R.id.play_brain, R.id.play_vitality, R.id.play_memory, R.id.play_sleep,
                R.id.play_man, R.id.play_headache, R.id.play_woman, R.id.play_weight, R.id.play_rock};
        assertEquals(9, flipper.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(pages[i], flipper.getChildAt(i).getId());
            // Each page's own button starts in its play state.
            assertEquals("play_btn", flipper.getChildAt(i).findViewById(buttons[i]).getTag());
        }
        assertEquals(R.id.layout_brain, flipper.getCurrentView().getId());
        assertNotNull(activity.findViewById(R.id.left_arrow).getAnimation());
        assertNotNull(activity.findViewById(R.id.right_arrow).getAnimation());
        // The service is also started with this action, not only bound.
        assertEquals("obama.superman.soundplayerservice", shadowOf(app).getNextStartedService().getAction());
        // The activity's service field must be the very instance that launch registered for
        // binding.
        assertSame(service, ReflectionHelpers.getField(activity, "sps"));
        // A wake lock is held once the activity is running.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void playLoopsTheFileAndShowsPause() throws Exception {
        launch();
        sound("Smart up/smart.mp3");

        button(R.id.play_brain).performClick();

        assertTrue(SoundPlayerService.ISPLAYING);
        assertEquals(SoundPlayerService.BRAIN_SOUND, service.getCurrsound());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        // The player was given the file under the sound folder that sound() wrote.
        assertEquals(source("Smart up/smart.mp3"), shadowOf(player()).getDataSource());
        assertShows(R.id.play_brain, "pause_btn", R.drawable.pause);
    }

    @Test
    public void aTapBeforeThePlayerIsBoundLeavesTheButton() throws Exception {
        // Binding for this action fails, so the activity never gets a service; launch() is skipped
        // for that reason.
        shadowOf(app).declareActionUnbindable("obama.superman.soundplayerservice");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sound("Smart up/smart.mp3");

        // With no service, the tap changes neither the tag nor the background.
        button(R.id.play_brain).performClick();

        assertShows(R.id.play_brain, "play_btn", R.drawable.play);
    }

    @Test
    public void aFailingSoundFileLeavesNothingPlaying() throws Exception {
        launch();
        sound("Smart up/smart.mp3");
        sound("Energy drive up/energy.mp3");
        // Setting this source now throws, so the brain tap fails while loading.
        ShadowMediaPlayer.addException(source("Smart up/smart.mp3"), new IOException("damaged"));

        button(R.id.play_brain).performClick();
        assertFalse(SoundPlayerService.ISPLAYING);
        // The failed player is not kept.
        assertNull(player());

        // an error while it loops stops it, and its button shows play again
        button(R.id.play_vitality).performClick();
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertStopped(R.id.play_vitality);
    }

    @Test
    public void pauseStopsAndShowsPlayAgain() throws Exception {
        launch();
        sound("Smart up/smart.mp3");
        button(R.id.play_brain).performClick();

        button(R.id.play_brain).performClick();
        // Lets any work that the stop posted to the main looper run before the checks.
        idle();

        assertStopped(R.id.play_brain);
    }

    @Test
    public void replaceAsksFirstAndResetsTheStoppedButton() throws Exception {
        launch();
        sound("Energy drive up/energy.mp3");
        sound("Smart up/smart.mp3");
        button(R.id.play_vitality).performClick();
        // Kept to show that a declined replace leaves the same player instance in place.
        MediaPlayer first = player();

        button(R.id.play_brain).performClick();
        AlertDialog ask = latestDialog();
        assertEquals(activity.getString(R.string.comfirm_title), title(ask));
        // Cancel keeps vitality playing on its own player and leaves the brain button untouched.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertSame(first, player());
        assertEquals(SoundPlayerService.VITALITY_SOUND, service.getCurrsound());
        assertShows(R.id.play_brain, "play_btn", R.drawable.play);

        button(R.id.play_brain).performClick();
        // Confirming stops vitality and plays brain in the same tap.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(SoundPlayerService.BRAIN_SOUND, service.getCurrsound());
        assertTrue(player().isPlaying());
        assertShows(R.id.play_brain, "pause_btn", R.drawable.pause);
        // vitality (5) is reset by the service's "main_activity_receiver" broadcast
        assertShows(R.id.play_vitality, "play_btn", R.drawable.play);
    }

    @Test
    public void durationIsSavedAndStopsPlaybackWhenItHasPassed() throws Exception {
        launch();
        sound("Audio drugs/drugs.mp3");
        shadowOf(activity).clickMenuItem(R.id.menu_duration_setting);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // With no saved duration, the picker opens at 0 h 15 min.
        assertEquals(0, shadowOf(picker).getHourOfDay());
        assertEquals(15, shadowOf(picker).getMinute());

        // 1:30 is saved as hour 1 and minute 30, a 90-minute limit.
        picker.updateTime(1, 30);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        SharedPreferences sp = activity.getSharedPreferences("obama.preferences", Context.MODE_PRIVATE);
        assertEquals(1, sp.getInt("hour", -1));
        assertEquals(30, sp.getInt("minute", -1));

        button(R.id.play_rock).performClick();
        // At 89 of the 90 minutes the sound still plays; the next minute reaches the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89));
        assertTrue(player().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Runs what the timer's stop posted, once the clock has already moved.
        idle();

        assertStopped(R.id.play_rock);
    }

    @Test
    public void backAsksBeforeExitAndCancelKeepsPlaying() throws Exception {
        launch();
        sound("Smart up/smart.mp3");
        button(R.id.play_brain).performClick();

        // Only a key down is sent, and the exit dialog opens on it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = latestDialog();
        assertEquals(activity.getString(R.string.comfirm_exit), title(exit));
        // Negative keeps the activity open and the sound playing.
        click(exit, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(activity.isFinishing());
        assertTrue(player().isPlaying());
        assertShows(R.id.play_brain, "pause_btn", R.drawable.pause);
    }
}
