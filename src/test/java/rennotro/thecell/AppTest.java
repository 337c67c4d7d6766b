/*
 * Base for the Robolectric tests. launch() builds the real player service and hands its binder to
 * the application, so MainActivity's bind reaches that instance, then starts the activity. sound()
 * and soundPath() put files and media info under the app's sound folder, and removeFiles deletes
 * them after each test. The helpers read buttons, dialogs and the service's private player for
 * assertions.
 */
package rennotro.thecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the app's start under Robolectric: MainActivity launched as the launcher
 * does, with the real SoundPlayerService handed to its bindService, and the sound files that a
 * test lays under the paths the app names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SOUNDS = "/sdcard/RennoTro/The Cell/";

    final Application app = RuntimeEnvironment.getApplication();
    SoundPlayerService service;
    MainActivity activity;
    private final List<File> made = new ArrayList<>();

    @Before
    public void resetStatics() {
        // Static fields can keep their values from one test to the next, so each test starts with
        // no lock held, nothing marked playing and the shake flag off.
        AlarmAlertWakeLock.releaseCpuLock();
        SoundPlayerService.ISPLAYING = false;
        MainActivity.NEEDSHAKE = false;
    }

    @After
    public void removeFiles() {
        // A path that was never written fails its first delete, so nothing above it is touched.
        for (File f : made) {
            // the file, then each folder above it that it leaves empty
            for (File d = f; d != null && d.delete(); d = d.getParentFile()) {
            }
        }
    }

    MainActivity launch() {
        service = Robolectric.buildService(SoundPlayerService.class).create().get();
        // This must come before the activity is built, since the activity binds while it starts.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundPlayerService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what startup posted to the main looper, the service connection with it, so the
        // activity holds the service when launch returns.
        idle();
        return activity;
    }

    /** A path under the sound folder that the test removes afterwards, known to the media player. */
    File soundPath(String path) {
        File f = new File(SOUNDS + path);
        made.add(f);
        // The shadow player rejects a data source it has no info for. 10 * 3600 * 1000 =
        // 36,000,000 ms is a ten-hour duration, past the 90 minutes the longest test runs, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(source(path), new ShadowMediaPlayer.MediaInfo(10 * 3600 * 1000, 0));
        return f;
    }

    DataSource source(String path) {
        return DataSource.toDataSource(app, Uri.parse("file://" + SOUNDS + path));
    }

    File sound(String path) throws IOException {
        File f = soundPath(path);
        f.getParentFile().mkdirs();
        // Three bytes are enough, because the shadow player never reads them; the app only needs
        // the file to exist, or it offers a download.
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        return f;
    }

    ImageButton button(int id) {
        return (ImageButton) activity.findViewById(id);
    }

    void assertShows(int buttonId, String tag, int art) {
        ImageButton b = button(buttonId);
        assertEquals(tag, b.getTag());
        assertEquals(art, shadowOf(b.getBackground()).getCreatedFromResId());
    }

    /** Nothing plays, and the button of the sound that stopped shows play again. */
    void assertStopped(int buttonId) {
        assertFalse(SoundPlayerService.ISPLAYING);
        assertNull(player());
        assertShows(buttonId, "play_btn", R.drawable.play);
    }

    /** The service's own player, null when nothing was started or after a stop. */
    MediaPlayer player() {
        // Reads the private field by name, so renaming it in the service breaks every player
        // check.
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void idle() {
        // Runs every task due now without moving the clock; timed work needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
