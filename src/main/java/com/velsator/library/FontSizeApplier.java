/*
 * Fades the window's screen brightness toward a target percentage, one step every 10 ms, on an
 * AsyncTask whose progress updates set the window attribute. apply(Window) must run first so that
 * window is set before any update arrives. While a fade runs, later apply(int) calls only move the
 * target, which the running loop follows.
 */
package com.velsator.library;

import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;

import com.velsator.model.Profile;

public class FontSizeApplier {
	
	private static Window window;
	private static boolean running = false;
	private static boolean screenSaverDisabledRunning = false;
	private static int light = 80;
	private static int newLight;
	
	public static void apply(Window wnd) throws IllegalAccessException, InstantiationException{
		window = wnd;
		Profile activeProfile = StyleManager.INSTANCE.getActiveProfile();
		apply(activeProfile.light);
		disableScreenSaver();
	}
	
	public static void apply(int _light){
		newLight = _light;
		if(!running){
			running = true;
			@SuppressWarnings("unchecked")
			ChangeLightTask task = new ChangeLightTask();
			task.execute();
		}
	}
	
	private static void disableScreenSaver(){
		if(!screenSaverDisabledRunning){
			screenSaverDisabledRunning = true;
		}
	}
	
	private static class ChangeLightTask extends AsyncTask<Void, Integer, Void>{

		/**
		 * Example: going from 80 to 50 takes 30 steps, about 300 ms, and ends at brightness 0.50.
		 */
		protected Void doInBackground(Void... nothing) {
			while(light != newLight){
				if(newLight > light)
					light++;
				if(newLight < light)
					light--;
				
				publishProgress(light);
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			running = false;
			
			return null;
		}
		
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			WindowManager.LayoutParams lp = window.getAttributes();
			// A percent from 0 to 100 maps to the 0.0 to 1.0 range that screenBrightness takes.
			lp.screenBrightness = (float)(values[0] / 100.0);
			window.setAttributes(lp);
		}
	}

}
