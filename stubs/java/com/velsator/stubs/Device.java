/*
 * Stand-in for the device the program runs on (Robolectric is the host): it puts the sample books
 * on external storage, gives the battery a level, starts FoliantActivity, hands reader.PageView its
 * surface as the system would, delivers taps, drags, long presses and keys to the view's own
 * handlers, types into the program's input dialog, lets the program's threads run, and reads back
 * what the view has drawn and what the device shows outside it (dialogs, started activities, the
 * clipboard, the window's brightness).
 */
package com.velsator.stubs;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import com.velsator.FoliantActivity;
import com.velsator.catalog.ImageLoader;
import com.velsator.library.AnnotationManager;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.library.BrightnessController;
import com.velsator.library.CurrentBookHolder;
import com.velsator.library.DocumentParser;
import com.velsator.library.DownloadQueue;
import com.velsator.library.GenreCatalog;
import com.velsator.library.ParseQueue;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StringFormatter;
import com.velsator.library.StyleManager;
import com.velsator.reader.PageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device {

    public final PageView view;
    private AlertDialog dialog;
    private String clip;
    private float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private Device(PageView view) {
        this.view = view;
    }

    /** Starts the program with the books of the given folder on external storage. */
    public static Device start(File books) throws Exception {
        freshProcess();
        for (File book : books.listFiles()) {
            Files.copy(book.toPath(), new File(Environment.getExternalStorageDirectory(), book.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Robolectric.buildActivity(FoliantActivity.class).setup();
        Device device = new Device(FoliantActivity.reader);
        device.view.surfaceCreated(device.view.getHolder());
        device.view.surfaceChanged(device.view.getHolder(), 0, device.view.getLogicalWidth(), device.view.getLogicalHeight());
        device.settle(3000);
        return device;
    }

    /**
     * A program started on a device runs in a new process; Robolectric keeps the program's
     * classes loaded from one test to the next, so their process-wide state is made new here.
     */
    private static void freshProcess() throws Exception {
        StringFormatter.context = RuntimeEnvironment.getApplication(); // the genre names read it; onCreate sets it again
        set(BookFinalizer.class, "inited", false);
        BookFinalizer.initialize(RuntimeEnvironment.getApplication()); // this test's database, before the singletons
        set(CurrentBookHolder.class, "current", null);
        set(BrightnessController.class, "currentRotate", 0);
        set(FoliantActivity.class, "lastBatteryCheck", 0L);
        set(ImageLoader.class, "busy", false);
        set(ImageLoader.class, "queue", new java.util.ArrayList<Object>());
        for (Class<?> c : new Class<?>[] {SettingsHolder.class, StyleManager.class, AnnotationManager.class,
                ParseQueue.class, DownloadQueue.class, DocumentParser.class, GenreCatalog.class, BookLibrary.class}) {
            Field f = c.getDeclaredField(c == GenreCatalog.class || c == BookLibrary.class
                    || c == DownloadQueue.class || c == DocumentParser.class ? "instance" : "INSTANCE");
            Constructor<?> make = c.getDeclaredConstructor();
            make.setAccessible(true);
            f.setAccessible(true);
            f.set(null, make.newInstance());
        }
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        settle(3000);
    }

    public void longPress(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        settle(3000);
        touch(MotionEvent.ACTION_UP, x, y);
        settle(3000);
    }

    public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 8; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        settle(3000);
    }

    public void key(int code) throws InterruptedException {
        view.onKey(view, code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.onKey(view, code, new KeyEvent(KeyEvent.ACTION_UP, code));
        settle(3000);
    }

    /** Types the text into the input dialog that is open and presses its Ok; false if none is open. */
    public boolean type(String text) throws InterruptedException {
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        if (open == null || !open.isShowing() || !(Shadows.shadowOf(open).getView() instanceof EditText)) return false;
        ((EditText) Shadows.shadowOf(open).getView()).setText(text);
        open.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(3000);
        return true;
    }

    /**
     * What the device shows outside the view that changed since the last call, a line each: a newly
     * opened dialog, the activities the program started, the clipboard text, the window's brightness.
     */
    public List<String> outside() {
        List<String> lines = new ArrayList<>();
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        if (open != null && open != dialog && open.isShowing()) {
            lines.add("dialog: \"" + Shadows.shadowOf(open).getTitle() + "\" \"" + Shadows.shadowOf(open).getMessage() + "\"");
            dialog = open;
        }
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            lines.add("started: " + describe(started));
        }
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getText()) : null;
        if (text != null && !text.equals(clip)) lines.add("clipboard: \"" + text + "\"");
        clip = text;
        float now = FoliantActivity.activity.getWindow().getAttributes().screenBrightness;
        if (now != brightness) lines.add("brightness: " + (now < 0 ? "the system's" : String.valueOf(now)));
        brightness = now;
        return lines;
    }

    private static String describe(Intent intent) {
        String text = intent.getAction();
        if (intent.getDataString() != null) text += " " + intent.getDataString();
        for (String extra : new String[] {Intent.EXTRA_TITLE, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
            if (intent.hasExtra(extra)) text += " " + extra.replace("android.intent.extra.", "").toLowerCase() + " \"" + intent.getCharSequenceExtra(extra) + "\"";
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner == null ? text : text + " > " + describe(inner);
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Every event gets its own down time here. On Android, all events of one gesture carry the
        // down time of their ACTION_DOWN.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouch(view, e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the program's threads and tasks run, with the main looper, until none of them is at
     * work in the program's code any more, or for ms milliseconds at most.
     */
    public void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && working());
        ShadowLooper.idleMainLooper();
    }

    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.velsator.") && !frame.getClassName().startsWith("com.velsator.stubs.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What the view shows now. */
    public Bitmap screen() {
        Bitmap shot = Bitmap.createBitmap(view.getResources().getDisplayMetrics().widthPixels,
                view.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(shot));
        return shot;
    }

    public void save(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
