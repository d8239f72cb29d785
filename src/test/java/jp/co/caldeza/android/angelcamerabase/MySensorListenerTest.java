/*
 * Feeds accelerometer and magnetometer readings through Robolectric's sensor manager to
 * MySensorListener. It checks the pitch, roll and azimuth, in whole degrees, that the listener
 * passes to its callback after readings from both sensors. onResume must register the listener for
 * both sensors, and onPause must remove it from all of them.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MySensorListenerTest {
	final Context context = RuntimeEnvironment.getApplication();
	final ShadowSensorManager sensors = shadowOf(
			(SensorManager) context.getSystemService(Context.SENSOR_SERVICE));

	/**
	 * Sensors are added to the shadow manager before the listener is created and resumed, so that
	 * onResume finds them to register with.
	 */
	Sensor sensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	void send(Sensor sensor, float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void reportsPitchRollAndAzimuthWhileResumed() {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = sensor(Sensor.TYPE_MAGNETIC_FIELD);
		MySensorListener listener = new MySensorListener(context);
		// The callback overwrites these with the latest values, so each check sees only the last
		// report.
		final int[] got = new int[3];
		listener.setOnMySensorListenter(new MySensorListener.OnMySensorListener() {
			public void onMySensor(int pitch, int roll, int azimuth) {
				got[0] = pitch;
				got[1] = roll;
				got[2] = azimuth;
			}
		});
		listener.onResume();
		assertTrue(sensors.hasListener(listener, accelerometer));
		assertTrue(sensors.hasListener(listener, magnetometer));

		// Held upright, the camera facing east: north is along -x, the field dips down (-y).
		send(accelerometer, 0, 9.81f, 0);
		send(magnetometer, -20, -40, 0);
		assertArrayEquals(new int[] { 0, 0, 90 }, got);

		// Tilted by about 29 degrees about the x axis: the pitch follows.
		send(accelerometer, 0, 9, 5);
		// The pitch comes from atan(5/9), about 29.05 degrees, truncated or rounded to 29. A new
		// accelerometer reading alone is enough for a fresh report.
		assertArrayEquals(new int[] { 29, 0, 134 }, got);

		listener.onPause();
		assertFalse(sensors.hasListener(listener));
	}
}
