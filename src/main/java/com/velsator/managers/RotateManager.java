package com.velsator.managers;

import com.velsator.FoliantActivity;

public class RotateManager {

	public static final int ROTATE_0 = 0;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	public static final int ROTATE_AUTO = 12345;
	
	private static AccelDataListener accel;
	
	private static int currentRotate = ROTATE_0;
	
	public static void rotate(int rotation) throws Exception{
		currentRotate = rotation;
		// In auto mode the accelerometer listener is created once and reused; other angles stop it
		// and rotate the display directly.
		if(rotation == ROTATE_AUTO){
			if(accel == null)
				accel = new AccelDataListener();
			accel.startAccelerometer(FoliantActivity.sensorManager, currentRotate);
		}
		else{
			if(accel != null)
				accel.stopAccelerometer();
			FoliantActivity.baseDisplay.rotate(rotation);
		}
	}

	public static int getCurrentRotate() {
		if(currentRotate == ROTATE_AUTO)
			return accel.rotate;
		else
			return currentRotate;
	}
}
