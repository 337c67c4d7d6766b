/*
 * Drives the download path end to end. A missing sound opens the not-found dialog, and its
 * Download button shows a progress dialog and starts DownloadService, which the test then runs
 * against a local HTTP server. startServer points the service's BASE_URL at that server before
 * each test, and download() waits for the progress dialog to close and returns the result dialog.
 */
package rennotro.thecell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's download server can't be had here: a JDK HttpServer on 127.0.0.1 stands in for it,
 * serving with a Content-Length the files that a test writes into a temporary folder, and 404 for
 * any other.
 */
public class DownloadTest extends AppTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, which is read back below for BASE_URL; a backlog of 0 leaves
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thecell/", exchange -> {
            // substring(9) drops "/thecell/", so a request for /thecell/Smart.mp3 resolves to
            // Smart.mp3 in the temporary folder.
            Path file = served.getRoot().toPath().resolve(exchange.getRequestURI().getPath().substring(9));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends no body at all.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        DownloadService.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/thecell";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Clicks Download in the "file not found" dialog and runs the service it starts (the host's part). */
    private AlertDialog download(int song) throws InterruptedException {
        AlertDialog notFound = latestDialog();
        assertEquals(activity.getString(R.string.file_not_found_title), title(notFound));
        assertEquals(activity.getString(R.string.file_not_found), shadowOf(notFound).getMessage().toString());
        // Drops the player service that launch started, so the next started service is the one the
        // Download click starts.
        shadowOf(app).clearStartedServices();
        click(notFound, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(song, started.getIntExtra("song", 0));
        // Runs the service's start with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Waits up to 1000 × 10 ms = 10 s for the progress dialog to close, and on each pass runs
        // what has been posted to the main looper.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(progress.isShowing());
        return latestDialog();
    }

    @Test
    public void missingFileIsDownloadedAndThenPlays() throws Exception {
        byte[] bytes = new byte[5000];
        // A 0 to 255 ramp that wraps, so a lost or shifted stretch of bytes shows up in the
        // compare.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(served.getRoot().toPath().resolve("Smart.mp3"), bytes);
        launch();
        File target = soundPath("Smart up/smart.mp3");

        button(R.id.play_brain).performClick();
        AlertDialog done = download(SoundPlayerService.BRAIN_SOUND);

        assertEquals(activity.getString(R.string.download_dialog_success), title(done));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        // Now that the file exists, the same tap plays instead of offering a download.
        button(R.id.play_brain).performClick();
        assertTrue(player().isPlaying());
        assertShows(R.id.play_brain, "pause_btn", R.drawable.pause);
    }

    @Test
    public void httpErrorOrNoServerShowsFailure() throws Exception {
        launch();
        File target = soundPath("Sleep deeper/sleep.mp3");

        button(R.id.play_sleep).performClick();
        // The served folder is empty, so this first try gets a 404.
        assertEquals(activity.getString(R.string.download_dialog_failed), title(download(SoundPlayerService.SLEEP_SOUND)));
        assertFalse(target.exists());

        // With the server gone, the second try cannot connect at all.
        server.stop(0);
        button(R.id.play_sleep).performClick();
        assertEquals(activity.getString(R.string.download_dialog_failed), title(download(SoundPlayerService.SLEEP_SOUND)));
        assertFalse(target.exists());
    }
}
