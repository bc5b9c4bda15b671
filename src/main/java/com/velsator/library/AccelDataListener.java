/*
 * Turns orientation-sensor readings into one of four display rotations and passes each change to
 * the reader. startAccelerometer seeds the current angle and registers with the sensor manager it
 * is given, while stopAccelerometer unregisters from FoliantActivity.sensorManager, so both should
 * refer to the same manager.
 */
package com.velsator.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velsator.FoliantActivity;

/**
 * The listener that listens to orientation sensor events and rotates the display
 */
class AccelDataListener implements SensorEventListener {

	public int rotate = 0;

	public void startAccelerometer(SensorManager sensorManager, int rotate) {
		this.rotate = rotate;
		Sensor sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stopAccelerometer() {
		FoliantActivity.sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		float z = event.values[2];
		float x = event.values[1];
		int rotate = this.rotate;
		// values[2] is read as z and values[1] as x; each branch needs one axis within ±45 and the
		// other past 45, e.g. z=10, x=-60 gives 0. A reading in no band keeps the previous angle.
		if (z <= 45 && z >= -45 && x < -45) {
			rotate = 0;
		} else {
			if (z <= 45 && z >= -45 && x > 45) {
				rotate = 180;
			} else {
				if (x <= 45 && x >= -45 && z > 45) {
					rotate = 90;
				} else {
					if (x <= 45 && x >= -45 && z < -45) {
						rotate = 270;
					}
				}
			}
		}
		// The reader is told only on a real change, and the new angle is stored before
		// applyRotation, so an exception there is not retried until the angle changes again.
		try {
			if (this.rotate != rotate) {
				this.rotate = rotate;
				FoliantActivity.reader.applyRotation(this.rotate);
			}
		} catch (Exception e) {
		}

	}
}
