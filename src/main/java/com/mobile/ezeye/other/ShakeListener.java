/*
 * Listens to the accelerometer and calls the registered OnShakeListener whenever the magnitude of
 * one reading exceeds SHAKE_THRESHOLD. Listening starts in the constructor and lasts until stop is
 * called; start registers again. Each reading is checked on its own, so one physical shake can
 * trigger several onShake calls.
 */
package com.mobile.ezeye.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {

	// 合加速度超过 2 倍重力加速度算一次摇动
	private static final float SHAKE_THRESHOLD = 2.0f * SensorManager.GRAVITY_EARTH;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Registration happens during construction, so readings can arrive before
		// setOnShakeListener is called; they are ignored while no listener is set.
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer nothing is registered, and onShake is never called.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude includes gravity, so a phone at rest reads about 9.8, below the threshold
		// of about 19.6. A reading of (15, 10, 9.8) gives sqrt(421.04) ≈ 20.5, which fires.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD
				&& onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
