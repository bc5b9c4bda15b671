/*
 * Draws a centered dialog on a PageSurface: a frame built from four corner bitmaps and filled
 * rectangles, an optional title, an HTML message in a ScrollRenderer, and up to two buttons.
 * measure sets the horizontal geometry from the host width. layout sets the vertical geometry from
 * the title, the button text and the message height, leaving left, top, width and height for the
 * drawing methods. layout reads messageText, so setMessage must run before setTopText,
 * setBottomText or animateIn. A touch goes to drawTouched to press a button, to drawPressed to
 * release it and to handleClick to act on it.
 */
package com.velsator.config;

import android.graphics.Bitmap;
import android.text.TextPaint;

import com.velsator.events.Action;
import com.velsator.library.DisplayScale;
import com.velsator.html2.HtmlChapterParser;
import com.velsator.epub.EpubException;
import com.velsator.model.Button;
import com.velsator.model.BookStyle;
import com.velsator.model.Margins;
import com.velsator.model.TextStyle;
import com.velsator.reader.PageSurface;
import com.velsator.reader.PageView;
import com.velsator.render.ScrollRenderer;
import com.velsator.library.SettingsHolder;

import java.io.IOException;

import org.json.JSONException;

public final class MessageBubble{
	private Button topBlock, bottomBlock;
	private int textHeight, width, height, left, top, bodyHeight;
	private String title;
    private int unit;
    private PageSurface host;
    private TextPaint paint;
    private Bitmap cornerTopLeft, cornerTopRight,
            cornerBottomRight, cornerBottomLeft;
    private ScrollRenderer messageText;
    private int shadowColor = 0xFF000000,
            fillColor = 0xFF1E1E1D, titleBarHeight, buttonBarHeight;

    public MessageBubble(PageSurface host){
		this.host = host;
		unit = DisplayScale.getBaseSize();
		paint = GraphicsUtils.createPaint(Fonts.defaultTypeface,
				Fonts.styleBold, (int)DisplayScale.scale(0.13f));
		cornerTopLeft = BitmapLoader.load("b_tl");
		cornerTopRight = BitmapLoader.load("b_tr");
		cornerBottomRight = BitmapLoader.load("b_br");
		cornerBottomLeft = BitmapLoader.load("b_bl");
		// width is still 0 here; measure() resets both button widths right after.
		topBlock = new Button((width-30)/2, unit);
		bottomBlock = new Button((width-30)/2, unit);
		measure();
	}

	/**
	 * The chrome is the title bar (or 10 px) plus the button bar (or 10 px when neither button has
	 * text). The body is capped so the bubble stays within 80% of the host height, and the bubble
	 * is then centered. With host height 1000, chrome 110 and 1200 px of text, the body is 690,
	 * the height 800 and top 100.
	 */
	private void layout(){
		height = 0;
		if(title != null){
			height += titleBarHeight;
		} else{
			height += 10;
		}
		if(topBlock.getText() == null && bottomBlock.getText() == null){
			height += 10;
		}else{
			height += buttonBarHeight;
		}
		textHeight = messageText.getTotalHeight();
		bodyHeight = Math.min(textHeight, (int)(host.getHeight2()*.8-height));
		height += bodyHeight;
		top = (host.getHeight2()-height)/2;
	}

	/**
	 * The two overlapping rectangles fill the cross shape between the corner bitmaps, and the 1 px
	 * lines outline the straight edges.
	 */
	private void drawFrame(PageView view, int l, int t, int w, int h){
		view.drawBitmap(cornerTopLeft, l, t);
		view.drawBitmap(cornerTopRight, l+w-cornerTopRight.getWidth(), t);
		view.drawBitmap(cornerBottomRight, l+w-cornerBottomRight.getWidth(),
				t+h-cornerBottomRight.getHeight());
		view.drawBitmap(cornerBottomLeft, l, t+h-cornerBottomRight.getHeight());
		view.drawColorRect(l+cornerTopLeft.getWidth(), t,
				w-cornerTopLeft.getWidth()-cornerTopRight.getWidth(),
				h, fillColor);
		view.drawColorRect(l, t+cornerTopLeft.getHeight(), w,
				h-cornerTopLeft.getHeight()-cornerBottomLeft.getHeight(),
				fillColor);
		view.drawLine(l+cornerTopLeft.getWidth(), t, l+w-cornerTopRight.getWidth(),
				t, shadowColor);//top line
		view.drawLine(l+cornerBottomLeft.getWidth(), t+h-1,
				l+w-cornerBottomRight.getWidth(),
				t+h-1, shadowColor);//bottom line
		view.drawLine(l, t+cornerTopLeft.getHeight(), l,
				t+h-cornerBottomLeft.getHeight(), shadowColor);//left side
		view.drawLine(l+w-1, t+cornerTopLeft.getHeight(), l+w-1,
				t+h-cornerBottomLeft.getHeight(), shadowColor);//right side
	}

	/**
	 * Each button gets half of width minus 30, which leaves 10 px at each side and between them:
	 * width 800 gives two 385 px buttons.
	 */
	private void measure(){
		width = (int)(host.getWidth2()*.8);
		left = (host.getWidth2()-width)/2;
		titleBarHeight = (int)(paint.getTextSize()+22);
		buttonBarHeight = unit+20;
		topBlock.setWidth((width-30)/2);
		bottomBlock.setWidth((width-30)/2);
	}

	/**
	 * Buttons sit 5 px above the bottom edge: two go to the sides, a lone one is centered, and a
	 * divider runs 5 px above them.
	 */
	private void drawBlocks(PageView view){
		topBlock.top = top+height-topBlock.getHeight()-5;
		bottomBlock.top = topBlock.top;
		if(topBlock.getText() != null && bottomBlock.getText() != null){
			topBlock.left = left+10;
			bottomBlock.left = left+width-10-bottomBlock.getWidth();
			topBlock.draw(view);
			bottomBlock.draw(view);
		} if(bottomBlock.getText() == null && topBlock.getText() != null){
			topBlock.left = left+(width-topBlock.getWidth())/2;
			topBlock.draw(view);
		} if(topBlock.getText() == null && bottomBlock.getText() != null){
			bottomBlock.left = left+(width-bottomBlock.getWidth())/2;
			bottomBlock.draw(view);
		} if(topBlock.getText() != null || bottomBlock.getText() != null){
			int s = topBlock.top-5;
			view.drawLine(left+5, s, left+width-5, s, 0xFF444444);
		}
	}

    public final void setTextOffset(int delta)
            throws IOException, IllegalAccessException, InstantiationException {
        messageText.scroll(delta);
    }

    /**
     * The listener runs before the overlay is cleared; a click outside both buttons does nothing.
     */
    public final void handleClick(int x, int y)
            throws EpubException, IOException, IllegalAccessException,
            InstantiationException, JSONException {
		if(topBlock.contains(x, y)){
			if(topBlock.listener != null){
				topBlock.listener.run();
			}
			host.clearOverlay();
		} else if(bottomBlock.contains(x, y)){
			if(bottomBlock.listener != null){
				bottomBlock.listener.run();
			}
			host.clearOverlay();
		}
	}

    /**
     * Grows the frame outward from the bubble's center using the steps of splitSteps(width/2),
     * applied from the last element back so the largest come first. heightFactor keeps the aspect:
     * width 800 and height 400 give 0.5, so a 200 px step moves the left edge 200 left and the top
     * 100 up. animY stays a float so the fractional moves add up.
     */
    public final void animateIn(PageView view){
		int sleepInterval = 1;
		// The delay falls back to 1 ms when the settings can't be read.
		try{
			sleepInterval = SettingsHolder.INSTANCE.getSettings().animationSpeed;
		} catch(Exception e){ e.printStackTrace(); }
		measure();
		layout();
		width = (int)(host.getWidth2()*.8);
		int[] steps = GraphicsUtils.splitSteps(width/2);
		float heightFactor = (float)(height/(width+0.0));
		float animY = (top+0.0f)+height/2;
		int disX = left+width/2, disY = (int)(animY), animWidth = 0,
                animHeight;
		for(int i = steps.length-1; i>0; i--){
			disX -= steps[i];
			animY -= steps[i]*heightFactor;
			disY = (int)(animY);
			animWidth += steps[i]*2;
			animHeight = (int)(animWidth*heightFactor);
			drawFrame(view, disX, disY, animWidth, animHeight);
			host.setClip(disX, disY, animWidth, animHeight);
			try{
				Thread.sleep(sleepInterval);
			} catch(InterruptedException ie){}
		}
        // Once the frame has grown, the text is placed 5 px inside the final left edge and below
        // the title bar, or 10 px down when there is no title.
        messageText.setMargin((int)disX + 5);
        messageText.setTopOffset((int) (animY + (title != null ? titleBarHeight : 10)));
        messageText.setHeight(bodyHeight);
    }

    public final void drawTouched(PageView view, int x, int y){
		if(topBlock.contains(x, y)){
			topBlock.press();
			drawBlocks(view);
			host.setClip(topBlock.left, topBlock.top, topBlock.getWidth(),
					topBlock.getHeight());
		}else if(bottomBlock.contains(x, y)){
			bottomBlock.press();
			drawBlocks(view);
			host.setClip(bottomBlock.left, bottomBlock.top, bottomBlock.getWidth(),
					bottomBlock.getHeight());
		}
	}

    public final void setTopListener(Action l){
		topBlock.listener = l;
	}

    public final void setTopText(String text){
		topBlock.setText(text);
		layout();
	}

    public final void drawAll(PageView view)
            throws IOException, IllegalAccessException,
            InstantiationException {
			drawFrame(view, left, top, width, height);
			if(title != null){
				view.drawText(title,
						(int)(left+(width-(paint.measureText(title)+20))/2+10), top+7,
						paint);
				int s = (int)(top+14+paint.getTextSize());
				view.drawLine(left+5, s, left+width-5, s, 0xFF444444);
			}
			drawBlocks(view);
            messageText.render();
            host.setClip(left, top, width, height);
	}

    public final void drawPressed(PageView view, int left, int top)
            throws IOException, IllegalAccessException,
            InstantiationException {
        messageText.snapToBounds();
        topBlock.release();
		bottomBlock.release();
		drawBlocks(view);
		// Redraws only the button bar strip, at the bubble's origin, not the pointer's.
		host.setClip(this.left, height+this.top-buttonBarHeight, width, buttonBarHeight);
	}

    public final void setBottomText(String text){
		bottomBlock.setText(text);
		layout();
	}

    /**
     * A null title is ignored and any earlier title stays. A title is cut to width-20 with "...",
     * and the paint turns white only here. layout doesn't run, so the title bar counts from the
     * next layout call, such as the one in animateIn.
     */
    public final void setTitle(String t){
		if(t != null){
			title = GraphicsUtils.ellipsize(t, paint, width-20);
			paint.setColor(0xFFFFFFFF);
		}
	}

    /**
     * Wraps the message in a paragraph and parses it with a MessageBox style at 0xFFDDDDDD. The
     * renderer is 10 px narrower than the bubble and paints on fillColor. Any exception is only
     * printed.
     */
    public final void setMessage(String message){
        String html = "<p>" + message + "</p>";
        try {
            float size = DisplayScale.scale(0.11f);
            Margins margins = new Margins(3, 0, 0, 10, (int)(size/9));
            TextStyle defaultStyle = new TextStyle("__default", 0xFFDDDDDD,
                    (int) size, false, false);
            BookStyle style = new BookStyle("MessageBox", margins,
                    defaultStyle);
            HtmlChapterParser parser = new HtmlChapterParser(html, style);
            PageView view = host.getCanvas();
            messageText = new ScrollRenderer(view, parser);
            messageText.setWidth(width - 10);
            messageText.setBackgroundColor(fillColor);
        }catch(Exception e){ e.printStackTrace(); }
	}
	 
}
