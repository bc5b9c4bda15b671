/*
 * A modal message box drawn on the view, 80% of the view's width and centred, with an optional
 * title, a message laid out by SimpleSourceRenderer and up to two buttons. setText must run before
 * updateHeight, show, render or the pointer methods, since they all use the renderer it creates.
 * show recomputes the layout, plays a growing-frame animation and places the renderer. render then
 * draws the frame, title, buttons and message in that order. Pointer and key methods move button
 * focus, and click or enter runs a handler and asks the view to hide the box.
 */
package com.velsator.utils;

import android.graphics.Bitmap;
import android.text.TextPaint;

import com.velsator.managers.DensityManager;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.objects.BookFont;
import com.velsator.objects.BookStyle;
import com.velsator.objects.Button;
import com.velsator.objects.IStyle;
import com.velsator.render.SimpleSourceRenderer;
import com.velsator.source.StringSource;
import com.velsator.view.BaseDisplay;
import com.velsator.view.Viewable;

public class MessageBox {

    private SimpleSourceRenderer renderer;

    public Button b1, b2;

    private int textHeight;

    private int height;

    private int messageHeight;

    private int headerHeight;
    private int footerHeight;
    private int x;
    private int y;
    private int width;

    private String title;

    private TextPaint titleFont;

    private int buttonHeight;

    private int borderColor = 0xFF000000;
    private int bgColor = 0xFF1E1E1D;

    private Bitmap tl;
    private Bitmap tr;
    private Bitmap br;
    private Bitmap bl;

    private Viewable view;

    public MessageBox(Viewable view) {
        this.view = view;
        buttonHeight = DensityManager.getIconSize();
        titleFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) DensityManager.getPixelsForInch(0.13f));
        tl = UI.getImage("b_tl");
        tr = UI.getImage("b_tr");
        br = UI.getImage("b_br");
        bl = UI.getImage("b_bl");
        // width is still 0 at this point; rebuild below sets the real button widths.
        b1 = new Button((width - 30) / 2, buttonHeight);
        b2 = new Button((width - 30) / 2, buttonHeight);
        rebuild();
    }

    public void setButtonClick1(Event click) {
        this.b1.onClick = click;
    }

    public void setButtonClick2(Event click) {
        this.b2.onClick = click;
    }

    /**
     * Setting button text recomputes the height, which reads the renderer, so setText has to be
     * called first.
     */
    public void setButtonText1(String text) throws Exception {
        b1.setText(text);
        updateHeight();
    }

    public void setButtonText2(String text) throws Exception {
        b2.setText(text);
        updateHeight();
    }

    public void setTitle(String title) {
        if (title != null) {
            // The title is cut to the box width minus 20 px, matching the 10 px padding drawTitle
            // adds on each side.
            this.title = Utils.cutText(title, titleFont, width - 20);
            titleFont.setColor(0xFFFFFFFF);
        }
    }

    /**
     * The height is the header (or a 10 px margin), plus the footer (or 10 px when neither button
     * has text), plus the message height. The message height is capped so the box fits in 80% of
     * the view height. E.g. a view height of 1000 with header 40 and footer 80 caps the message at
     * 680; a 300 px text gives height 420 and y = 290.
     */
    public void updateHeight() throws Exception {
        height = 0;

        if (title != null) {
            this.height += headerHeight;
        } else {
            this.height += 10;
        }

        if (b1.getText() == null && b2.getText() == null) {
            this.height += 10;
        } else {
            this.height += footerHeight;
        }

        textHeight = renderer.getTextHeight();

        messageHeight = Math.min(textHeight, (int) (view.getHeight() * 0.8 - height));

        this.height += messageHeight;

        this.y = (view.getHeight() - height) / 2;
    }

    public void setText(String text) {
        // The text is wrapped in a paragraph element before StringSource receives it.
        String s = "<p>" + text + "</p>";

        try {

            float messageSize = DensityManager.getPixelsForInch(0.11f);
            float messageSpacing = messageSize / 9;
            IStyle s1 = new IStyle(3, 0, 0, 10, (int) messageSpacing);
            BookFont font = new BookFont("__default", 0xFFDDDDDD, (int) messageSize, false, false, false, false,
                    0);
            BookStyle stl = new BookStyle("MessageBox", s1, font);
            StringSource src = new StringSource(s, stl);

            BaseDisplay display = view.getDisplay();
            renderer = new SimpleSourceRenderer(display, src);
            // The renderer is 10 px narrower than the box, matching the 5 px left inset set in
            // show.
            renderer.setWidth(width - 10);
            renderer.setBgColor(bgColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lays the box out from the current view width. The header is the title text size plus 22 and
     * the footer is the button height plus 20. Each button gets half of the width minus 30: 10 px
     * margins at both sides and 10 px between.
     */
    private void rebuild() {
        width = (int) (view.getWidth() * 0.8);
        x = (view.getWidth() - width) / 2;
        headerHeight = (int) (titleFont.getTextSize() + 22);
        footerHeight = buttonHeight + 20;
        b1.setWidth((width - 30) / 2);
        b2.setWidth((width - 30) / 2);
    }

    public void show(BaseDisplay g) throws Exception {
        // показать окно с текстом сообщения и установленными двумя кнопками

        int speed = 1;
        // The animation speed is used as the per-frame sleep in milliseconds; if the settings
        // can't be read it stays at 1.
        try {
            speed = SettingsManager.instance.getSettings().animationSpeed;
        } catch (Exception e) {
            e.printStackTrace();
        }

        long delay = speed;
        rebuild();
        updateHeight();
        width = (int) (view.getWidth() * 0.8);
        int[] steps = Utils.getFastScrollSteps(width / 2);
        float factor = (float) (height / (width + 0.0));

        int xx = x + width / 2;
        float yy = y + height / 2;
        int w = 0;

        // Steps are used from the last down to index 1. Each one moves the left edge out by the
        // step, widens the frame by twice the step and raises it by the step times factor. The
        // frame therefore grows from the centre with the box's height-to-width ratio.
        for (int i = steps.length - 1; i > 0; i--) {
            xx -= steps[i];
            yy -= steps[i] * factor;
            w += (steps[i] * 2);

            drawFrame(g, xx, (int) yy, w, (int) (w * factor));
            view.flushGraphics(xx, (int) yy, w, (int) (w * factor));

            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
            }
        }

        // The message is placed from the final frame position: 5 px inside its left edge and below
        // the header, or below the 10 px margin when there is no title.
        renderer.setLeft(xx + 5);
        renderer.setTop((int) ((title != null ? headerHeight : 10) + yy));
        renderer.setHeight(messageHeight);
    }

    public void render(BaseDisplay g) throws Exception {
        // The frame is drawn first so that the title, buttons and message paint over its
        // background.
        drawFrame(g, x, y, width, height);
        drawTitle(g);
        drawButtons(g);
        drawMessage(g);
    }

    private void drawMessage(BaseDisplay bg) throws Exception {
        renderer.render();
        view.flushGraphics(x, y, width, height);
    }

    private void drawButtons(BaseDisplay g) {
        // Buttons sit with their bottom 5 px above the bottom of the box.
        b1.top = y + height - b1.getHeight() - 5;
        b2.top = b1.top;

        // Two buttons sit at opposite sides with 10 px margins; a single button is centred.
        if (b1.getText() != null && b2.getText() != null) {
            b1.left = x + 10;

            b2.left = x + width - 10 - b2.getWidth();

            b1.render(g);
            b2.render(g);
        }

        if (b2.getText() == null && b1.getText() != null) {
            b1.left = x + (width - b1.getWidth()) / 2;
            b1.render(g);
        }
        if (b1.getText() == null && b2.getText() != null) {
            b2.left = x + (width - b2.getWidth()) / 2;
            b2.render(g);
        }

        if (b1.getText() != null || b2.getText() != null) {
            // A separator is drawn 5 px above the buttons whenever any button is shown.
            int shift = b1.top - 5;
            g.drawLine(x + 5, shift, x + width - 5, shift, 0xFF444444);
        }
    }

    private void drawTitle(BaseDisplay g) {
        if (title != null) {
            // Adding 20 and then 10 centres the title; e.g. width 400 and text width 100 put it at
            // x + 150.
            g.drawString(title, (int) (x + (width - (titleFont.measureText(title) + 20)) / 2 + 10), y + 7, titleFont);
            int shift = (int) (y + 14 + titleFont.getTextSize());
            g.drawLine(x + 5, shift, x + width - 5, shift, 0xFF444444);
        }
    }

    /**
     * Corner images go first. Two overlapping fills then cover the box except for the corner
     * squares, and border lines run along each edge between the corners.
     */
    private void drawFrame(BaseDisplay g, int x, int y, int width, int height) {
        g.drawImage(tl, x, y);
        g.drawImage(tr, x + width - tr.getWidth(), y);
        g.drawImage(br, x + width - br.getWidth(), y + height - br.getHeight());
        g.drawImage(bl, x, y + height - br.getHeight());

        g.fillRect(x + tl.getWidth(), y, width - tl.getWidth() - tr.getWidth(), height, bgColor);
        g.fillRect(x, y + tl.getHeight(), width, height - tl.getHeight() - bl.getHeight(), bgColor);

        g.drawLine(x + tl.getWidth(), y, x + width - tr.getWidth(), y, borderColor);
        g.drawLine(x + bl.getWidth(), y + height - 1, x + width - br.getWidth(), y + height - 1, borderColor);

        g.drawLine(x, y + tl.getHeight(), x, y + height - bl.getHeight(), borderColor);
        g.drawLine(x + width - 1, y + tl.getHeight(), x + width - 1, y + height - bl.getHeight(), borderColor);
    }

    /**
     * The pointer goes to the renderer first; a button under it is then pressed, and only that
     * button's rectangle is flushed.
     */
    public void pointerPressed(BaseDisplay g, int x, int y) {

        this.renderer.pointerPressed(x, y);

        if (b1.isUnderPointer(x, y)) {
            b1.press();
            drawButtons(g);
            view.flushGraphics(b1.left, b1.top, b1.getWidth(), b1.getHeight());
        } else if (b2.isUnderPointer(x, y)) {
            b2.press();
            drawButtons(g);
            view.flushGraphics(b2.left, b2.top, b2.getWidth(), b2.getHeight());
        }
    }

    public void pointerReleased(BaseDisplay g, int x, int y) throws Exception {

        // Both buttons are released whatever the pointer position, and the whole footer strip is
        // redrawn.
        this.renderer.pointerReleased(x, y);

        b1.release();
        b2.release();

        drawButtons(g);
        // Uses the box origin, not the pointer x,y.
        view.flushGraphics(this.x, (this.y + height) - footerHeight, width, footerHeight);
    }

    public void pointerDragged(BaseDisplay g, int x, int y) throws Exception {
        this.renderer.pointerDragged(x, y);
    }

    /**
     * A click on a button runs its handler, if any, then hides the box; clicks elsewhere do
     * nothing.
     */
    public void click(BaseDisplay g, int x, int y) throws Exception {
        if (b1.isUnderPointer(x, y)) {
            if (b1.onClick != null) {
                b1.onClick.execute();
            }
            view.hideMessageBox();
        } else if (b2.isUnderPointer(x, y)) {
            if (b2.onClick != null) {
                b2.onClick.execute();
            }
            view.hideMessageBox();
        }
    }

    // нажата стрелка влево (курсор на следующую кнопку)
    public void left(BaseDisplay bg) {
        // Focus toggles only when b2 has text. If b1 is not pressed, b1 gets the focus, so the
        // first arrow press from an unfocused state lands on b1.
        if (b2.getText() != null) {
            if (b1.isPressed()) {
                b1.release();
                b2.press();
            } else {
                b2.release();
                b1.press();
            }

            drawButtons(bg);
            view.flushGraphics(x, y, width, height);
        }
    }

    // нажата стрелка вправо (курсор на следующую кнопку)
    public void right(BaseDisplay bg) {
        // Same toggle as the left arrow, so both arrows just alternate between the two buttons.
        if (b2.getText() != null) {
            if (b1.isPressed()) {
                b1.release();
                b2.press();
            } else {
                b2.release();
                b1.press();
            }

            drawButtons(bg);
            view.flushGraphics(x, y, width, height);
        }
    }

    /**
     * Enter runs b1's handler when b1 is pressed or is the only button, otherwise b2's, then
     * always closes the box.
     */
    public void enter(BaseDisplay bg) throws Exception {
        if (b1.isPressed() || (b2.getText() == null && b1.getText() != null)) {
            if (b1.onClick != null) {
                b1.onClick.execute();
            }
        } else {
            if (b2.onClick != null) {
                b2.onClick.execute();
            }
        }
        view.hideMessageBox();
    }

}
