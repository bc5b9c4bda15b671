package com.velsator.radialmenu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.events.Action;
import com.velsator.library.BrightnessController;
import com.velsator.library.SettingsHolder;
import com.velsator.model.Button;
import com.velsator.reader.ReaderController;

import java.util.ArrayList;

/**
 * Builds five rotation buttons, one per setting, with icons drawn relative to the current device
 * mode.
 */
final class RotateMenuAction
  implements Action
{
  private final ReaderController controller;

  RotateMenuAction(ReaderController paramReaderController)
  {
    this.controller = paramReaderController;
  }

  @Override
  public final void run()
    throws IllegalAccessException, InstantiationException
  {
    ReaderController localReaderController1 = this.controller;
    ReaderController localReaderController2 = this.controller;
    ArrayList localArrayList = new ArrayList();
    // The device mode picks icons so each arrow shows the turn from the present mode; modes
    // outside 0, 90, 180 and 270 leave icons unset.
    int i = BrightnessController.getMode();
    int j = SettingsHolder.INSTANCE.getSettings().rotateBook;
    Button localButton2 = new Button();
    localButton2.setIcon(BitmapLoader.load(R.drawable.rotate));
    // The button for the current setting is shown toggled and gets no action
    if (j == 12345)
      localButton2.setToggled(true);
    else
      localButton2.listener = new ScrollToEndTask(localReaderController2);
    localArrayList.add(localButton2);
    Button localButton3 = new Button();
    if (i == 0)
      localButton3.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (i == 90)
      localButton3.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (i == 180)
      localButton3.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (i == 270)
      localButton3.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (j == 0)
      localButton3.setToggled(true);
    else
      localButton3.listener = new ScrollToStartTask(localReaderController2);
    localArrayList.add(localButton3);
    Button localButton4 = new Button();
    if (i == 0)
      localButton4.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (i == 90)
      localButton4.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (i == 180)
      localButton4.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (i == 270)
      localButton4.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (j == 90)
      localButton4.setToggled(true);
    else
      localButton4.listener = new Rotate90Task(localReaderController2);
    localArrayList.add(localButton4);
    Button localButton5 = new Button();
    if (i == 0)
      localButton5.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (i == 90)
      localButton5.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (i == 180)
      localButton5.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (i == 270)
      localButton5.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (j == 180)
      localButton5.setToggled(true);
    else
      localButton5.listener = new Rotate180Task(localReaderController2);
    localArrayList.add(localButton5);
    Button localButton6 = new Button();
    if (i == 0)
      localButton6.setIcon(BitmapLoader.load(R.drawable.rotate_270));
    if (i == 90)
      localButton6.setIcon(BitmapLoader.load(R.drawable.rotate_180));
    if (i == 180)
      localButton6.setIcon(BitmapLoader.load(R.drawable.rotate_90));
    if (i == 270)
      localButton6.setIcon(BitmapLoader.load(R.drawable.rotate_0));
    if (j == 270)
      localButton6.setToggled(true);
    else
      localButton6.listener = new RotateReaderAction(localReaderController2);
    localArrayList.add(localButton6);
    localReaderController1.setItems(localArrayList);
  }
}
