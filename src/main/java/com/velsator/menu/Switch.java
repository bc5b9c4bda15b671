package com.velsator.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velsator.R;
import com.velsator.utils.UI;

/**
 * Элемент для вывода на будущих меню и для перкулючения режимов в них же.
 * 
 */
public class Switch extends Label {
	/**
	 * true - если данный Switch отмечен (т.е. в нем находится галочка)
	 */
	private boolean checked = false;
	
	private Bitmap checkedImage;
	private Bitmap uncheckedImage;
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	
	/**
	 * В конструкторе задаются изображения для отображения включенного и выключенного
	 * Switch-а.
	 */
	public Switch()
	{
		// The images are loaded in the subclass constructor, after the Label constructor may
		// already have called updateTextLabelWidth, which is why that override checks for null.
		checkedImage = UI.getImage(R.drawable.checked);
		uncheckedImage = UI.getImage(R.drawable.unchecked);
	}
	

	@Override
	protected void updateTextLabelWidth() {
		super.updateTextLabelWidth();
		// изображение может быть еще не задано, пока конструктор не завершился
		if (checkedImage!=null)
			setTextLabelWidth( getTextLabelWidth() - checkedImage.getWidth() );
	}


	@Override
	public void render(Canvas c) throws Exception {
		super.render(c);
		
		// The checkmark sits 10 px from the right edge, moved 20 px further left when the arrow is
		// also shown.
		int x = getWidth() - (checkedImage.getWidth() + 10);
		if (isExpandable())
			x -= 20;
		Bitmap image = (checked)?checkedImage:uncheckedImage;
		int y = (getMenuItemHeight() - image.getHeight()) / 2;
		
		c.drawBitmap(image, x, getY()+y, null);
	}
	
	public void click(int x, int y) throws Exception
    {
		// Toggles before super.click, so the click event sees the new state.
		setChecked(!isChecked());
    	super.click(x, y);
    }
	

}
