/*
 * Checks swipes and shakes on MainActivity. fling() hands a synthetic down/up pair to the
 * activity's onFling, and shake() pushes an accelerometer reading to every registered listener,
 * then idles so the resulting work runs.
 */
package rennotro.thecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.ViewFlipper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class GestureTest extends AppTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        // Added before each test calls launch(), so the sensor is there when the activity starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    private void fling(float fromX, float toX, float velocityX) {
        // Both events sit at y = 300, so only the horizontal move and the velocity differ between
        // flings.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0);
        MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300, 0);
        activity.onFling(down, up, velocityX, 0);
    }

    private int page() {
        return ((ViewFlipper) activity.findViewById(R.id.flipper)).getCurrentView().getId();
    }

    private void shake(float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
        idle();
    }

    @Test
    public void flingFlipsToTheNextAndPreviousPage() {
        launch();

        // A 150 px move to the left with negative velocity shows the next page, vitality.
        fling(400, 250, -1000);
        assertEquals(R.id.layout_vitality, page());
        fling(250, 400, 1000);
        assertEquals(R.id.layout_brain, page());
        // too short a move flips nothing
        fling(400, 300, -1000);
        // With 150 px flipping and 100 px not, the activity's distance threshold is expected to
        // lie between the two.
        assertEquals(R.id.layout_brain, page());
    }

    @Test
    public void shakeTogglesTheShownSoundOnceInTwoSeconds() throws Exception {
        launch();
        sound("Smart up/smart.mp3");

        // All three axes at 15.9 must not count as a shake, while z = 16.2 with x and y near rest,
        // below, must.
        shake(15.9f, 15.9f, 15.9f);
        assertFalse(SoundPlayerService.ISPLAYING);

        shake(0.3f, 9.8f, 16.2f);
        assertTrue(SoundPlayerService.ISPLAYING);
        assertEquals(SoundPlayerService.BRAIN_SOUND, service.getCurrsound());
        assertShows(R.id.play_brain, "pause_btn", R.drawable.pause);

        // A second shake within two seconds of the first is ignored, so playback stays on.
        shake(0.3f, 9.8f, 16.2f);
        assertTrue(SoundPlayerService.ISPLAYING);

        // MainActivity times the shakes by the wall clock
        Thread.sleep(2100);
        // 2.1 s after the last counted shake, the toggle works again and stops the sound.
        shake(0.3f, 9.8f, 16.2f);
        assertStopped(R.id.play_brain);
    }

    @Test
    public void afterASwipeAShakePlaysTheShownPage() throws Exception {
        launch();
        sound("Energy drive up/energy.mp3");

        fling(400, 250, -1000);
        // The shake plays the sound of the page on show, not the first page.
        shake(0.3f, 9.8f, 16.2f);

        assertEquals(SoundPlayerService.VITALITY_SOUND, service.getCurrsound());
        assertTrue(player().isPlaying());
        assertShows(R.id.play_vitality, "pause_btn", R.drawable.pause);
    }
}
