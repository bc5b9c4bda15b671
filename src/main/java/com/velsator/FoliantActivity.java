/*
 * Hosts the reader as one fullscreen portrait activity. It puts the activity, the PageView and the
 * sensor manager in static fields, which the static clipboard, sharing, URL, battery and library
 * helpers use. onCreate sets up the window, display metrics and shared contexts, loads the library
 * and creates the PageView. It then shows either the library menu or a blank page that runs
 * BookLoader first. Every static helper needs activity to be set by onCreate, and openLibrary also
 * needs reader.
 */
package com.velsator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.velsator.config.BitmapLoader;
import com.velsator.config.Urls;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.library.DisplayScale;
import com.velsator.library.FontSizeApplier;
import com.velsator.library.StringFormatter;
import com.velsator.menu.MainMenu;
import com.velsator.reader.BlankPageController;
import com.velsator.reader.PageView;
import com.velsator.reader.ReaderView;

import java.io.IOException;

public class FoliantActivity extends Activity {

	public static Activity	activity;
	public static PageView	reader;

	public static SensorManager sensorManager;

	private static int				batteryLevel;
	private static long				lastBatteryCheck	= 0;


	private boolean useLoader = false;


	public static void openLibrary() throws IOException, IllegalAccessException, InstantiationException {
		
		// Replaces whatever page the shared PageView shows with a new ReaderView and then gives
		// that view the main menu, so reader must already have been built by onCreate.
		ReaderView rv = new ReaderView();
		reader.setPage(rv);
		rv.setGroup(new MainMenu().buildMenu(rv, null));
	}

	public static void copyToClipboard(final String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public static void shareText(final String title, final String text) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The subject is optional, while the text is always attached.
		if (null != title)
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		activity.startActivity(Intent.createChooser(intent, "Share with others"));
	}

	// The battery level is re-read at most once a minute.
	public static int getBatteryLevel() {
		long now = System.currentTimeMillis();
		if (now - lastBatteryCheck > 60000) {
			lastBatteryCheck = now;
			// Registering a null receiver for the sticky battery broadcast returns its last Intent
			// without subscribing. For example, level 45 on scale 50 gives 90.
			Intent batteryIntent = activity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			// An invalid reading keeps the previous value, which is 0 until the first valid
			// reading. The next attempt still waits a minute, because lastBatteryCheck was already
			// updated.
			if (level >= 0 && scale > 0) {
				batteryLevel = (int) ((level / (double) scale) * 100.0);
			}
		}
		return batteryLevel;
	}

	public static void openUrl(final String url) {
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(i);
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, which is only called at the end
		// of the try block.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));

		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayScale.updateMetrics(metrics);

		// The device's ANDROID_ID is stored in deviceId as it stands.
		Urls.deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The context is set before the try block because the parsing message in BookLoader is
		// read through StringFormatter.context.
		StringFormatter.context = this;

		try {
			BookFinalizer.initialize(this);
			BitmapLoader.setResources(activity.getResources());
			FontSizeApplier.apply(getWindow());
			// The library is loaded before either branch below, since both openLibrary and
			// BookLoader use BookLibrary.instance.
			BookLibrary.instance.loadAll();

			reader = new PageView(this);
			
			// With useLoader set, BookLoader runs behind a blank page and calls openLibrary itself
			// when it finishes.
			if (useLoader) {
				BlankPageController bp = new BlankPageController(new BookLoader(this));
				reader.setPage(bp);
			} else {
				openLibrary();
			}

			setContentView(reader);
			reader.requestFocus();

		} catch (Exception e) {
		}
	}
}
