package com.velsator.library;

import com.velsator.FoliantActivity;

import java.io.IOException;

public class BrightnessController {

	public static final int ROTATE_0 = 0;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	/**
	 * A sentinel outside 0..359, so it cannot be taken for an angle.
	 */
	public static final int ROTATE_AUTO = 12345;
	
	private static AccelDataListener accel;
	
	/**
	 * Holds either ROTATE_AUTO or the last fixed angle.
	 */
	private static int currentRotate = ROTATE_0;
	
	public static void setMode(int rotation) throws IOException, IllegalAccessException, InstantiationException{
		currentRotate = rotation;
		// In auto mode the accelerometer listener is created once and reused; other angles stop it.
		// The view is rotated in both cases, which reloads the page shown; auto draws unrotated
		// until the sensor reports another pose, so the listener starts from 0.
		if(rotation == ROTATE_AUTO){
			if(accel == null)
				accel = new AccelDataListener();
			accel.startAccelerometer(FoliantActivity.sensorManager, ROTATE_0);
		}
		else{
			if(accel != null)
				accel.stopAccelerometer();
		}
		FoliantActivity.reader.applyRotation(rotation);
	}

	public static int getMode() {
		// Reports the sensor's latest angle instead of the sentinel. accel is set here, because
		// setMode creates it before storing ROTATE_AUTO.
		if(currentRotate == ROTATE_AUTO)
			return accel.rotate;
		else
			return currentRotate;
	}
}
