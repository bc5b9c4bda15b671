/*
 * Builds a five-button list of rotation choices and installs it with setItems, replacing the
 * controller's current items. The saved rotateBook setting decides which button is toggled, while
 * the value from BrightnessController.getMode decides each rotation button's icon, so the icons
 * are drawn relative to that value. Buttons come in the order auto, ROTATE_0, ROTATE_90,
 * ROTATE_180, ROTATE_270.
 */
package com.velsator.radialmenu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.events.Action;
import com.velsator.library.BrightnessController;
import com.velsator.library.SettingsHolder;
import com.velsator.model.Button;
import com.velsator.reader.ReaderController;

import java.util.ArrayList;

final class RotateMenuAction
  implements Action
{
  private final ReaderController controller;

  RotateMenuAction(ReaderController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
    throws IllegalAccessException, InstantiationException
  {
    ArrayList arrayList = new ArrayList();
    // Only compared with the ROTATE_ constants to pick icons; if it matches none of them, buttons
    // three to six get no icon.
    int i = BrightnessController.getMode();
    // Only compared with the constants to decide which button is toggled.
    int j = SettingsHolder.INSTANCE.getSettings().rotateBook;
    // The first button is the auto choice and uses the plain rotate icon whatever i is.
    Button button2 = new Button();
    button2.setIcon(BitmapLoader.load(R.drawable.rotate));
    // The button for the current setting is shown toggled and gets no action
    if (j == BrightnessController.ROTATE_AUTO)
      button2.setToggled(true);
    else
      button2.listener = new ScrollToEndTask(controller);
    arrayList.add(button2);
    Button button3 = new Button();
    // Icons of the four rotation buttons shift with i: with i at ROTATE_0 each shows its own
    // angle, while with i at ROTATE_90 this button shows rotate_270 and the next one shows
    // rotate_0.
    if (i == BrightnessController.ROTATE_0)
      button3.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (i == BrightnessController.ROTATE_90)
      button3.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (i == BrightnessController.ROTATE_180)
      button3.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (i == BrightnessController.ROTATE_270)
      button3.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (j == BrightnessController.ROTATE_0)
      button3.setToggled(true);
    else
      button3.listener = new ScrollToStartTask(controller);
    arrayList.add(button3);
    Button button4 = new Button();
    if (i == BrightnessController.ROTATE_0)
      button4.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (i == BrightnessController.ROTATE_90)
      button4.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (i == BrightnessController.ROTATE_180)
      button4.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (i == BrightnessController.ROTATE_270)
      button4.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (j == BrightnessController.ROTATE_90)
      button4.setToggled(true);
    else
      button4.listener = new Rotate90Task(controller);
    arrayList.add(button4);
    Button button5 = new Button();
    if (i == BrightnessController.ROTATE_0)
      button5.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (i == BrightnessController.ROTATE_90)
      button5.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (i == BrightnessController.ROTATE_180)
      button5.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (i == BrightnessController.ROTATE_270)
      button5.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (j == BrightnessController.ROTATE_180)
      button5.setToggled(true);
    else
      button5.listener = new Rotate180Task(controller);
    arrayList.add(button5);
    Button button6 = new Button();
    if (i == BrightnessController.ROTATE_0)
      button6.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (i == BrightnessController.ROTATE_90)
      button6.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (i == BrightnessController.ROTATE_180)
      button6.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (i == BrightnessController.ROTATE_270)
      button6.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (j == BrightnessController.ROTATE_270)
      button6.setToggled(true);
    else
      button6.listener = new RotateReaderAction(controller);
    arrayList.add(button6);
    // A new raw ArrayList with new buttons is built on every run, so no button objects are shared
    // between runs.
    controller.setItems(arrayList);
  }
}
