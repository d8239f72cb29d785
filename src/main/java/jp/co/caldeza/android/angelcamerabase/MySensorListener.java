/*
 * Listens to the magnetic field and accelerometer sensors and keeps the latest reading of each.
 * Once both have arrived, every event builds a rotation matrix, remaps it to the X and Z axes for
 * holding the device sideways, and turns it into orientation angles. These are passed to the
 * listener as whole degrees in pitch, roll, azimuth order. Call onResume and onPause from the
 * host's matching lifecycle steps to register and unregister.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class MySensorListener implements SensorEventListener {

	public interface OnMySensorListener {
		void onMySensor(int pitch, int roll, int azimuth);
	}

	private SensorManager mSensorManager;
	private Context mContext;
	private OnMySensorListener mListener;
	/**
	 * 16 sizes the matrices as 4x4, which getRotationMatrix accepts as well as 3x3.
	 */
	private static final int MATRIX_SIZE = 16;
	// 回転行列
	float[] inR = new float[MATRIX_SIZE];
	float[] outR = new float[MATRIX_SIZE];
	float[] I = new float[MATRIX_SIZE];
	// 向きとセンサーから取得した値を入れる配列
	float[] orientationValues = new float[3];
	// null until the sensor's first event
	float[] magneticValues = null;
	float[] accelerometerValues = null;

	private long mPreTime;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private int mShakeCount;

	private boolean mIsMagSensor;
	private boolean mIsAccSensor;

	public MySensorListener(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		mContext = context;
	}

	public void setOnMySensorListenter(OnMySensorListener listener) {
		mListener = listener;
	}

	public void onResume() {
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		// Sensors are only registered when the device lists at least two sensors in total. The two
		// flags are set here but are not read in this class.
		if (sensors.size() >= 2) {
			for (Sensor sensor : sensors) {
				if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					mSensorManager.registerListener(this, sensor,
							SensorManager.SENSOR_DELAY_NORMAL);
					mIsMagSensor = true;
				}
				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					mSensorManager.registerListener(this, sensor,
							SensorManager.SENSOR_DELAY_NORMAL);
					mIsAccSensor = true;
				}
			}
		}

	}

	public void onPause() {
		// Unregisters this listener from every sensor it was registered with.
		mSensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// 加速度センサ・磁気センサからの取得
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Copied because the framework may reuse the event's values array.
			accelerometerValues = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magneticValues = event.values.clone();
			break;
		}

		// 値が得られている場合、向きを計算する
		if (magneticValues != null && accelerometerValues != null) {
			// 端末の回転行列を求める
			SensorManager.getRotationMatrix(inR, I, accelerometerValues,
					magneticValues);

			// 横向きに変換
			SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X,
					SensorManager.AXIS_Z, outR);

			// 端末の向きを取得
			SensorManager.getOrientation(outR, orientationValues);

			// getOrientation fills azimuth, pitch, roll in that order, in radians.
			int azimuth = radianToDegree(orientationValues[0]);
			int pitch = radianToDegree(orientationValues[1]);
			int roll = radianToDegree(orientationValues[2]);

			if (mListener != null) {
				mListener.onMySensor(pitch, roll, azimuth);
			}
		}
	}

	/**
	 * Floor rounds negative fractions down: -0.4 degrees becomes -1, while pi/2 radians becomes
	 * 90.
	 */
	int radianToDegree(float rad) {
		return (int) Math.floor(Math.toDegrees(rad));
	}

}
