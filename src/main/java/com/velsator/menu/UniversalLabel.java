package com.velsator.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

import com.velsator.managers.DensityManager;
import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.MenuView;

import java.util.ArrayList;
import java.util.List;

public class UniversalLabel extends MenuItem {

	/**
	 * Иконка, которая будет отображаться в левой части лейбла
	 */
	private Bitmap icon;
	
	/**
	 * Дополнительная маленькая иконка, которая будет отображаться
	 * в нижнем правом углу большой иконки.
	 */
	private Bitmap secondIcon;
	
	/**
	 * Текст, который отобразится первым на извлеченной информации для 
	 * определения файла.
	 */
	private RenderText primeText;
	
	/**
	 * Если выбран режим отображения прогресса и лейбл используется с таким режимом
	 * и этот текущий лейбл должен отображать прогресс.
	 */
	private boolean showProgress;
	
	/**
	 * Текущее состояние прогресса (актуально только для режима showProgress)
	 * Диапазон значений - от 0 до 1.
	 */
	private float progress;
	
	/**
	 * Свойство хранит все информационные лейблы, которые выведутся после первой строки.
	 * Любое из этих строк можно модифицировать.
	 */
	private List<RenderText> secondLines = new ArrayList<RenderText>();
	
	/**
	 * Высота белого блока, в который будут вписываться остальные строки.
	 */
	private int textSpaceHeight;
	
	private TextPaint primeTextFont;
	private TextPaint secondFont;
	
	/**
	 * Ширина блока под иконку. Если не задана (-1), используется ширина самой иконки
	 */
	private int iconWidth = -1;
	
	/**
	 * Максимальная ширина для текстовых лейблов.
	 */
	private int textLabelWidth;
	
	private MenuView menuView;
	
	public UniversalLabel(MenuView menuView)
	{
		this.menuView = menuView;
		
    	// Font sizes scale with the device icon size: 45% for the first line and 35% for the extra
    	// lines.
    	primeTextFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int)(DensityManager.getIconSize() * 0.45));
    	secondFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, (int)(DensityManager.getIconSize() * 0.35));
	}
	
	/**
	 * Строка в левом верхнем углу
	 * @return
	 */
	public String getPrimeText() 
	{
		// Throws if setPrimeText was never called, because primeText starts out null.
		return primeText.text;
	}
	
	/**
	 * Строка в левом верхнем углу
	 * @param primeText
	 */
	public void setPrimeText(String primeText) 
	{
		this.primeText = new RenderText(primeText);
		updateRenderText(this.primeText, primeTextFont);
		calculateTextSpaceHeight();
		notifyChanges();
	}
	
	/**
	 * Дополнительная маленькая иконка, которая будет отображаться в нижнем правом
	 * углу большой иконки.
	 * @return
	 */
	public Bitmap getSecondIcon() {
		return secondIcon;
	}

	/**
	 * Установка дополнительной маленькой иконки, которая будет отображаться 
	 * в нижнем правом углу большой иконки.
	 * @param secondIcon
	 */
	public void setSecondIcon(Bitmap secondIcon) {
		this.secondIcon = secondIcon;
		notifyChanges();
	}
	
	/**
	 * Возвращение иконки, которая будет отображаться с левой части лэйбла
	 * @return иконка
	 */
	public Bitmap getIcon() 
	{
		return icon;
	}

	/**
	 * Задание иконки, которая будет отображаться в левой части лэйбла, 
	 * если она вмещается по высоте
	 * @param icon
	 */
	public void setIcon(Bitmap icon) 
	{
		// An icon taller than the body minus 6 px is silently ignored, and the previous icon
		// stays.
		if (icon.getHeight() <= this.getMenuItemHeight() - 6)
		{
			this.icon = icon;
			updateTextLabelWidth();
			notifyChanges();
		}
	}
	public void setIcon(Bitmap icon, int width)
	{
		if (icon != null){
			// The box width passed in is reduced by 20 px, then the icon is scaled to fit both
			// that width and the body height minus 6 px, keeping its aspect ratio. For example,
			// with a 100x200 icon, width 80 and a body of 56, the height becomes 50 and the width
			// 25.
			width -= 20;
			int height = icon.getHeight();
			int imgWidth = icon.getWidth();
			
			if (height > this.getMenuItemHeight() - 6) {
				height = this.getMenuItemHeight() - 6;
				imgWidth = icon.getWidth() * height/icon.getHeight();
			}
				
			if (imgWidth > width) {
				imgWidth = width;
				height = icon.getHeight() * imgWidth/icon.getWidth();
			}
	
			// The reserved block width is the reduced box width, not the scaled image width, so
			// icons line up in a column.
			iconWidth = width;
			
			// The image is resized only when it is larger than the target; smaller icons are kept
			// as they are.
			if (icon.getWidth() <= imgWidth && icon.getHeight() <= height)
				this.icon = icon;
			else
				this.icon = Utils.resizeImageLow(icon, imgWidth, height);
	
			updateTextLabelWidth();
			notifyChanges();
		}
	}
	
	
	public void setExpandable(boolean expandable) {
		super.setExpandable(expandable);
		updateTextLabelWidth();
		notifyChanges();
	}
	
	
	public void setWidth(int width) 
	{
		super.setWidth(width);
		updateTextLabelWidth();
		notifyChanges();
	}
	
	/**
	 * Данный метод корректирует текущую ширину для строк,
	 * подстраиваясь под ширину родительского меню. Этот метод должен 
	 * вызываться при установке любого нового текста или установке нового размера.
	 */
	protected void updateTextLabelWidth(){
        // 20 - то, что думаем оставить справа 
    	textLabelWidth = getWidth()-20;

		/*
		 * Уменьшаем текущую ширину отображения текстов или изображения 
		 */
       if (icon!=null){
        	// With a fixed block width, only that width is subtracted, and the extra 10 px is
        	// added only for the natural icon width.
        	textLabelWidth -= iconWidth>0?iconWidth:icon.getWidth()+10;
        }
        if (isExpandable())
        	textLabelWidth -= 20;

        // Every width change re-cuts the text lines to the new limit.
        updateAllText();
	}
	
	/**
	 * Данный метод может использоваться, когда нужно корректировать текущие тексты в лейбле
	 * (например, в результате изменений размеров шрифта, текущего размера виджета, настроек).
	 */
	private void updateAllText(){
		updateRenderText(primeText, primeTextFont);
		for (int i=0; i<secondLines.size(); i++)
			updateRenderText(secondLines.get(i), secondFont);
	}
	
	/**
	 * Отрисовка всего визуального интерфейса, включая иконку, стрелочки и информационные лейблы. 
	 */
	@Override
	public void render(Canvas c) throws Exception {
		super.render(c);
		
		int x = 10;
		if (icon != null)
		{
			int y = (getMenuItemHeight() - icon.getHeight()) / 2;
			
			int offset = 0;
			if (iconWidth>0){
				// Centres a narrower icon horizontally inside the reserved block.
				offset = (iconWidth - icon.getWidth()) / 2;
			}

			c.drawBitmap(icon, x + offset, getY() + y, null);
			
			// если указана дополнительная иконка, она отображается в нижнем правом
			// углу большой иконки
			if (secondIcon != null) {
				c.drawBitmap(secondIcon, x + offset + icon.getWidth() - secondIcon.getWidth(), getY() + y + icon.getHeight() - secondIcon.getHeight(), null); 
			}
			
			// ширина блока + промежуток до и после его
			int width = (iconWidth>0?iconWidth:icon.getWidth()) + 10;
			x += width;
		}
		
		/*
		 * Добавление верхнего и нижнего отступов для текста
		 * Транскрипция шрифта не высчитывается. Внимание, может быть глюк.
		 */
		int y = (int)((getMenuItemHeight() - textSpaceHeight) / 2 + primeTextFont.getTextSize() / 8);

		if (isSelected())
			primeTextFont.setColor(Color.WHITE);
        else
        	primeTextFont.setColor(-13290187);
		
        if (primeText!=null && primeText.renderText!=null)
			c.drawText(primeText.renderText, x, getY() + (y + primeTextFont.getTextSize() - primeTextFont.getFontMetrics().descent)	, primeTextFont);
		
		if (isSelected())
			secondFont.setColor(-2960686);
        else
        	secondFont.setColor(-10263709);

		y += (primeTextFont.getTextSize() + primeTextFont.getTextSize() / 8);
		for (RenderText renderText: secondLines){
			c.drawText(renderText.renderText, x, getY() + (y + secondFont.getTextSize() - secondFont.getFontMetrics().descent), secondFont);
			y += (secondFont.getTextSize() + (secondFont.getTextSize() / 8));
			// Stops drawing extra lines once the body height is used up.
			if (y >= getMenuItemHeight()) 
				break;
		}
		
		/*
		 * Здесь - сам прогрес бар, который может отображаться в данном лэйбле.
		 */
		if (showProgress)
			UI.drawProgressBar(c, x, getY() + y, getWidth() - x - 8, progress, Color.WHITE);
	}
	
	/**
	 * Расчет необходимой высоты для вставки всех строк, не считая первой,
	 * которая должна всегда быть.
	 */
	private void calculateTextSpaceHeight() {
		
		/*
		 * Отступ сверху
		 */
		textSpaceHeight = (int) (primeTextFont.getTextSize() / 8);
		
		// Adds 12 px of room for the progress bar.
		if (this.showProgress)
			textSpaceHeight += 12;
		
		if (primeText!=null)
			textSpaceHeight += primeTextFont.getTextSize() + (primeTextFont.getTextSize() / 8);
		for (int i = 0; i < secondLines.size(); i++) {
			textSpaceHeight += secondFont.getTextSize() + (secondFont.getTextSize() / 8);
			// Lines that no longer fit inside the item's height are dropped from the calculation
			// one at a time; render still loops over all lines, and stops on its own height limit.
			if (textSpaceHeight > getHeight() - (secondFont.getTextSize() / 8)) {
				
				/*
				 * Невмещающийся лейбл при добавлении в список вмещающихся отменяется.
				 */
				textSpaceHeight -= secondFont.getTextSize() + (secondFont.getTextSize() / 8);
				break;
			}
		}
	}
	
	/**
	 * Лейблы появляются в меню не сразу. Соответственно, необходимо уведомление для 
	 * вьюшки, что было добавлено или удалено хоть одно новое значение.
	 */
	public void notifyChanges(){
		if(menuView!=null)
			try {
				// Errors from the view are only printed, so a setter never fails because of the
				// redraw.
				menuView.updateMenuItem(this);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
	}
	
	class RenderText {
		public RenderText(String text){
			this.text = text;
		}
		public String text;
		public String renderText;
	}

	/**
	 * Данный метод должен коректировать отображаемые строки в лейбле.
	 * Если настанет необходимость их изменения (например, в результате
	 * расширения области отображения).
	 */
	public void updateRenderText(RenderText renderText, TextPaint font){
		// renderText stays null until a text is set, and render skips a null prime line. It does
		// not skip a null extra line, but addSecondLine rejects null text.
		if(renderText!=null && renderText.text!=null)
			renderText.renderText = Utils.cutText(renderText.text, font, textLabelWidth);
	}
	
	/**
	 * Добавление второй информационной строки для text label.
	 * @param text
	 */
	public void addSecondLine(String text){
		if (text!=null){
			RenderText renderText = new RenderText(text);
			updateRenderText(renderText, secondFont);
			secondLines.add(renderText);
			calculateTextSpaceHeight();
			notifyChanges();
		}
	}
	
	/**
	 * Удаление всех вторых строк из item. Первая строка остается.
	 */
	public void clearLines(){
		secondLines.clear();
		calculateTextSpaceHeight();
		notifyChanges();
	}
	/**
	 * @return Если на данном Item происходит отображение прогресса
	 */
	public boolean isShowProgress() {
		return showProgress;
	}

	/**
	 * Установка возможности отображения прогресса для данного Item.
	 * @param showProgress
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		calculateTextSpaceHeight();
		notifyChanges();
	}

	/**
	 * Текущее состояние прогресса (актуально только для режима showProgress)
	 * Диапазон значений - от 0 до 1.
	 */
	
	public float getProgress() {
		return progress;
	}

	/**
	 * Установка значения текущего прогресса.
	 * Диапазон значений - от 0 до 1.
	 * @param progress
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		notifyChanges();
	}

}
