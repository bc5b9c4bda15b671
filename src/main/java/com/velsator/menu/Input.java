/*
 * Extends a label row with an editable string value: a keyboard icon is drawn at the right edge,
 * and a click opens an input dialog seeded with the current value and constraint. The confirmed
 * text is stored in value before the onEnter action runs.
 */
package com.velsator.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velsator.R;
import com.velsator.utils.UI;
import com.velsator.view.components.InputDialog;
import com.velsator.view.components.InputDialogEvent;

/**
 * Представляет из себя Label для ввода/изменения какой-либо информации,
 * при нажатии на него, он вызывает InputDialog для ввода значения
 *
 */
public class Input extends Label {
	private String value;
	private Event onEnter;
	private int constraint = 1;
	private int maxLength = 255;
	private Bitmap icon = UI.getImage(R.drawable.keyboard);
	
	public Input() {
		super();
		// Recomputed here because field initializers, including icon, run only after the
		// superclass constructor has finished.
		updateTextLabelWidth();
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public Event getOnEnter() {
		return onEnter;
	}

	public void setOnEnter(Event onEnter) {
		this.onEnter = onEnter;
	}

	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
	}
	
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	protected void updateTextLabelWidth() {
		super.updateTextLabelWidth();
		if (icon != null) {
			// Narrows the text width by the icon's width so cut text stops before the keyboard
			// icon.
			setTextLabelWidth(getTextLabelWidth() - icon.getWidth());
		}
	}

	@Override
	public void render(Canvas c) throws Exception {
		super.render(c);
		
		// The icon sits 10 px in from the right edge, 20 px further left when the row is
		// expandable.
		int position = getWidth() - (icon.getWidth() + 10);
		if (isExpandable()) {
			position -= 20;
		}
		int top = (getMenuItemHeight() - icon.getHeight()) / 2;
		// The icon is drawn only on rows at least 38 px tall, the same threshold Label uses for
		// its left icon.
		if (getHeight() >= 38) {
			c.drawBitmap(icon, position, getY() + top, null);
		}
	}
	
	@Override
	public void click(int x, int y) throws Exception {
		super.click(x, y);
		InputDialog.showDialog(this.getText(), "Input value", this.value, this.constraint, new InputDialogEvent() {
			
			@Override
			public void execute(String value) throws Exception {
				Input.this.setValue(value);
				// The value is stored before onEnter runs so the action can read it through
				// getValue; onEnter is called without a null check and must be set.
				Input.this.onEnter.execute();
			}
		});
	}
}
