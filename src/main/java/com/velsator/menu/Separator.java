package com.velsator.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;

/**
 * Группа - группирующий разделитель
 *
 */
public class Separator extends MenuItem {
	/**
	 * Текст будет выводиться в центре заголовка группы
	 */
	private String text;
	private TextPaint font;

	/**
	 * Текст, который мы видим
	 */
	private String cuttedText;
	
	private int textWidth;
	
	
	
	/***
	 * Получение текстового значения, которое выведется в данном заголовке группы.
	 * @return  - Текст, который должен быть выведен в названии группы
	 */
	public String getText() {
		return text;
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		updateCuttedText();
	}

	/***
	 * Установка текста, который выведется в данном заголовке группы.
	 * @param text - Названия группы
	 */
	public void setText(String text) {
		this.text = text;
		updateCuttedText();
	}


	/**
	 * Создает новый стандартный заголовок группы. В данном конструкторе
	 * задаются все общие для всех групп характеристики
	 */
	public Separator()
	{
        // Decides from the default finger-tip based height: 37 px or less gives the compact 12 px
        // font; otherwise the 16 px font is used. The item height is then reset to fit the text.
        if (getHeight()>=38)
        {
        	font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, 16);
        	setHeight((int)(font.getTextSize()+6));
        }
        else
        {
        	// Mini version
        	font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, 12);
        	setHeight((int)(font.getTextSize()+2));
        }
        // A separator never becomes selected and never runs a click event.
        setClickable(false);
	}

	@Override
	public void render(Canvas c) throws Exception {
		super.render(c);
		// The group background covers only the body, leaving the separator line drawn by super.
		c.drawBitmap(UI.getGroupBg(getWidth(), this.getMenuItemHeight()), 0, getY(), null);
		
		font.setColor(Color.DKGRAY);
		
		// Centres the cut text horizontally, and vertically on the full height minus the font
		// descent.
		if (getText() != null && !"".equals(getText()))
			c.drawText(cuttedText, (getWidth() - textWidth) / 2,  getY() + (getHeight() - font.getTextSize()) / 2 + font.getTextSize() - font.getFontMetrics().descent, font);
	}
	
	private void updateCuttedText() {
		// font may still be null if setWidth runs before the constructor body finishes, but Java
		// runs field initializers and the constructor before any caller can set text, so text is
		// null then and the block is skipped.
		if (this.text != null)
		{ // актуализирует cuttedText и textWidth относительно нового текста и ширины контрола
			// Leaves 10 px of total horizontal padding for the centred text.
			cuttedText = Utils.cutText(text, font, getWidth() - 10);
			textWidth = (int) font.measureText(cuttedText);
		}
	}
	
}
