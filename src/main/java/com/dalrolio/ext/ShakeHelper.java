/*
 * setShaker must be called first: it fetches the vibrator and registers this object for
 * accelerometer events. After that, the sensor manager calls onSensorChanged, which vibrates for
 * 200 ms on each reading above the shake level.
 */
package com.dalrolio.ext;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Listens to the accelerometer and gives a short vibration when the device is shaken.
 */
public class ShakeHelper implements SensorEventListener {

	// A shake is a jolt of about twice gravity; holding or tilting the device stays near 1 g.
	private static final double SHAKE_ACCELERATION = 2 * SensorManager.GRAVITY_EARTH;
	private static final long VIBRATE_MS = 200;

	private Vibrator vibrator = null;

	public void setShaker(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The length of the acceleration vector, gravity included, is compared. For example, (3,
		// 9, 2) gives about 9.7 and is ignored, while (18, 9, 6) gives 21, which is above about
		// 19.6, so the device vibrates.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
