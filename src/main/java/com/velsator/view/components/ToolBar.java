/*
 * Draws a horizontal toolbar of square buttons between left and right arrow images on a
 * BaseDisplay at (x, y), and turns pointer events into button presses and horizontal scrolling.
 * The button size comes from the smaller display side, and two stacked gradient bitmaps give the
 * bar its height. recalculateButtons centers the buttons; when they overflow the width,
 * pointerPressed, pointerDragged and pointerReleased move buttonShift within [minShift, maxShift].
 * That shift is added to each button's left only while drawing and subtracted from pointer x when
 * hit-testing. nextSet replaces the buttons with a blocking slide animation that draws the old and
 * new sets together.
 */
package com.velsator.view.components;

import android.graphics.Bitmap;

import com.velsator.managers.SettingsManager;
import com.velsator.objects.Button;
import com.velsator.utils.Gradient;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.BaseDisplay;

import java.util.ArrayList;
import java.util.List;

public class ToolBar {
  /**
   * Vertical origins passed to renderButtons for the current set and for the outgoing set during
   * nextSet.
   */
  private int button_y = 0;
  private int button_prev_y = 0;
  public int y;
  public int height;
  public List<Button> buttons = new ArrayList<Button>();
  public List<Button> previous = new ArrayList<Button>();
  private BaseDisplay display;
  public int x;
  private Bitmap arrow_left;
  private Bitmap arrow_right;
  private Bitmap bg1;
  private Bitmap bg2;
  private int prevX;
  /**
   * Horizontal scroll offset applied at draw time; stored Button.left values stay unshifted.
   */
  private int buttonShift = 0;
  /**
   * размер кнопки
   */
  private int buttonSize = 50;
  /**
   * Clamp range for buttonShift, updated by recalculateButtons only when the buttons overflow.
   */
  private int minShift = 0;
  private int maxShift = 0;
  private int width;

  public ToolBar(BaseDisplay display) {
    this.display = display;
    arrow_left = UI.getImage("arrow_left");
    arrow_right = UI.getImage("arrow_right");
    // расчитываем размер кнопки
    buttonSize =
        (Math.min(display.getWidth(), display.getHeight()) - arrow_left.getWidth() - 11) / 5;
    // Fits five buttons across the shorter display side after the arrow and an 11-pixel margin;
    // e.g. 480 wide with a 30-pixel arrow gives (480 - 30 - 11) / 5 = 87; anything under 38
    // becomes 38.
    if (buttonSize < 38)
      buttonSize = 38;
    // The background is sized to the display width, but the width field stays 0 until setWidth,
    // and outOfBounds and recalculateButtons read that field.
    updateBackground(display.getWidth());
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
    updateBackground(width);
  }

  private void updateBackground(int width) {
    // Each half is (buttonSize + 6) / 2 tall; e.g. 87 gives 46, so height becomes 92.
    bg1 = Gradient.gradientBox(0xFF414141, 0xFF292929, width, (buttonSize + 6) / 2, 0);
    bg2 = Gradient.gradientBox(0xFF000000, 0xFF1C1C1B, width, (buttonSize + 6) / 2, 0);
    height = bg1.getHeight() + bg2.getHeight();
  }

  public void render() {
    // рисуем непосредственно тулбар
    display.drawImage(bg1, x, y);
    display.drawImage(bg2, x, bg1.getHeight() + y);

    // стрелки
    display.drawImage(arrow_left, x + 1, (height - arrow_left.getHeight()) / 2 + y);
    // Both arrows are centered vertically using the left arrow's height.
    display.drawImage(arrow_right, x + width - arrow_right.getWidth() - 1, (height - arrow_left
        .getHeight())
        / 2 + y);

    // previous is filled only by nextSet in this class, so outside that animation only the current
    // set is drawn.
    if (!previous.isEmpty()) {
      renderButtons(previous, button_prev_y);
    }
    renderButtons(buttons, button_y);
  }

  private void renderButtons(List<Button> buttons, int y) {
    // The clip keeps shifted buttons to the right of the left arrow; the earlier clip is restored
    // afterwards so other drawing is not affected.
    display.rememberClip();
    int shift = arrow_left.getWidth() + 5;
    display.setClip(this.x + shift, y, width - shift, height + y);
    for (Button b : buttons) {
      // Each button's left is shifted for drawing and then restored, so layout and hit-tests keep
      // using unshifted positions.
      b.top = (height - b.getHeight()) / 2 + y;
      int left = b.left;
      b.left += buttonShift;
      b.render(display);
      b.left = left;
    }
    display.rollbackClip();
  }

  public void addButton(Button b) {
    if (b != null) {
      buttons.add(b);
      recalculateButtons();
    }
  }

  private void recalculateButtons() {
    // Centers the row, each button taking buttonSize + 1 pixels; e.g. width 480 with four 87-pixel
    // buttons starts at (480 - 352) / 2 = 64, and an overflowing row starts at a negative value.
    int startShift = (width - (buttonSize + 1) * buttons.size()) / 2;
    for (Button b : buttons) {
      b.setWidth(buttonSize);
      b.setHeight(buttonSize);
      b.left = startShift;
      startShift += buttonSize + 1;
    }
    if (outOfBounds()) {
      // When the row overflows, the first button is negative; e.g. width 300 with five 87-pixel
      // buttons starts at -70, so maxShift is 85, putting the first button at 15 at the right
      // limit, and minShift is -85.
      maxShift = 15 - buttons.get(0).left;
      minShift = -maxShift;
    }
  }

  /**
   * Clicks button, running its Event if any
   * 
   * @param x -
   *          pointer X
   * @param y -
   *          pointer Y
   * @throws Exception
   */
  public void click(int x, int y) throws Exception {
    // Only the first hit button that has a handler reacts: every button is untoggled, it is
    // toggled, released and clicked; hit buttons without a handler are skipped.
    for (Button b : buttons) {
      if (b.isUnderPointer(x - buttonShift, y)) {
        if (b.onClick != null) {
          for (Button button : buttons)
            button.setToggled(false);
          b.setToggled(true);
          b.release();
          b.click();
          return;
        }
      }
    }
  }

  public void pointerPressed(int x, int y) {
    // prevX is the base for drag deltas in pointerDragged; only the first button under the pointer
    // is pressed.
    prevX = x;
    for (Button b : buttons) {
      if (b.isUnderPointer(x - buttonShift, y)) {
        b.press();
        break;
      }
    }
  }

  public void pointerReleased(int x, int y) {
    prevX = x;
    for (Button b : buttons) {
      // Every button is released, not only the one under the pointer.
      b.release();
    }
  }

  /**
   * Shifts button set if required
   * 
   * @param x -
   *          pointer X
   * @param y -
   *          pointer Y
   */
  public void pointerDragged(int x, int y) {
    // Moves by the change since the last pointer event and redraws at once.
    shift(x - prevX);
    render();
    prevX = x;
  }

  public void shift(int i) {
    // Scrolling works only while the row overflows; e.g. buttonShift 80 plus a drag of 20 is
    // clamped to maxShift 85.
    if (outOfBounds()) {
      buttonShift += i;
      if (buttonShift > maxShift)
        buttonShift = maxShift;
      if (buttonShift < minShift)
        buttonShift = minShift;
    }
  }

  private boolean outOfBounds() {
    // True when the buttons, buttonSize + 1 pixels each, are wider than the bar.
    return (buttons.size() * (buttonSize + 1) > width);
  }

  /**
   * Changes buttons set instantly
   * 
   * @param set
   */
  public void newSet(List<Button> set) {
    // clear current buttons
    buttons.clear();
    // fill with new buttons
    buttons.addAll(set);
    // Unlike nextSet, buttonShift keeps its value here.
    recalculateButtons();
  }

  /**
   * Changes buttons set with nice effect (replacing each button with another)
   * 
   * @param set
   * @throws Exception
   */
  public void nextSet(List<Button> set) throws Exception {
    previous.clear();
    previous.addAll(buttons); // current set -> previous
    buttons.clear();
    buttons.addAll(set); // new set -> toolbar
    buttonShift = 0;
    recalculateButtons();
    // The step table is walked from its last entry to its first, and each step moves both sets
    // down together.
    int[] steps = Utils.getFastScrollSteps(height);
    button_prev_y = this.y; // current set should remain on the place
    button_y = this.y - height; // new set starts one toolbar height above
    int speed = SettingsManager.instance.getSettings().animationSpeed;
    for (int i = steps.length - 1; i >= 0; i--) {
      // animate both current and previous sets
      button_y += (int) (steps[i]);
      button_prev_y += (int) (steps[i]);
      render();
      // Each frame repaints and flushes only the toolbar rectangle, then sleeps animationSpeed
      // milliseconds; the whole animation runs on the calling thread, and interruptions are
      // ignored.
      display.flushGraphics(x, y, width, height);
      // Sleep for animation
      try {
        Thread.sleep(speed);
      } catch (InterruptedException e) {
      }
    }
    // Clearing previous stops render from drawing the old set.
    previous.clear();
    recalculateButtons();
  }

  /**
   * Clicks pressed buttons
   */
  public void enter() throws Exception {
    // Runs the handler of every pressed button, not only the first.
    for (Button b : buttons) {
      if (b.isPressed()) {
        b.onClick.execute();
      }
    }
  }
}
