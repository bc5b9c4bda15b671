package com.velsator.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velsator.managers.DensityManager;
import com.velsator.utils.UI;

/**
 * Элементы меню
 *
 */
public abstract class MenuItem {
	/**
	 * Событие, которое будет выполнено, когда пользователь
	 * нажмет на данный Item. Событие поддерживать вот так -
	 * не лучший вариант, но пока так.
	 */
	private Event clickEvent;
	
	/***
	 * Если данный элемент в текущий момент был выделен пользователем
	 */
	private boolean selected;
	
	/**
	 * Координаты в верхней части
	 */
	private int y;
	
	/**
	 * Высота данного элемента.
	 */
	private int height = DensityManager.getFingerTipSize();
	
	/**
	 * Set by the owning menu on addMenuItem and on every Menu.setWidth.
	 */
	private int width;
	
	/**
	 * Определяет, будет ли объект выделяемым при нажатии на него. 
	 * Кнопка выделяется цветом и при отпускании пальца вызывает событие.
	 */
	private boolean clickable = true;
	
	/**
	 * Содержит ссылку на меню, в которое включен текущий объект
	 */
	private Menu menu;
	
	/**
	 * When true, render draws the right-hand arrow and subclasses shrink their text area.
	 */
	private boolean expandable;
	
	/***
	 * Всплывающая подсказка, которая отображается
	 * при длинном нажатии на кнопку.
	 */
	private String holdMessage;
	
	
	/***
	 * Метод возвращает всплывающую подсказку, которая отображается
	 * при длинном нажатии на кнопку.
	 * @return Всплывающая подсказка
	 */
	public String getHoldMessage() {
		return holdMessage;
	}

	/**
	 * Установка всплывающей подсказки для кнопки
	 * @param holdMessage - всплывающая подсказка
	 */
	public void setHoldMessage(String holdMessage) {
		this.holdMessage = holdMessage;
	}


	protected boolean isClickable() {
		return clickable;
	}

	protected void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}
	
	public Event getClickEvent() {
		return clickEvent;
	}

	public void setClickEvent(Event clickEvent) {
		this.clickEvent = clickEvent;
	}
	
	public boolean isExpandable() {
		return expandable;
	}

	/**
	 * Установка стрелки справа
	 * @param expandable
	 */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	/**
	 * Если данный кликабельный элемент меню был нажат и еще не активизировался (нажатие не отпущено).
	 * @return
	 */
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Установка или снятие Выбора на данном элементе.
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		// Non-clickable items ignore selection entirely. A clickable item must already be in a
		// menu, since menu is dereferenced here.
		if (isClickable()){
			menu.setSelectedItem(this);
			this.selected = selected;
		}
	}
	
	public int getY() {
		return y;
	}
	
	/***
	 * Установка позиции нового элемента
	 * @param y - позиция устанавливаемого элемента
	 */
	public void setY(int y) {
		this.y = y;
	}
	
	/***
	 * Информационный лейбл по умолчанию имеет определенный размер.
	 * Этот метод возвращает размер данного лейбла по оси Y.
	 * @return высота лейбла
	 */
	protected int getMenuItemHeight()
	{
		// Body height without the 1 px bottom line that getHeight adds.
		return height;
	}
	
	/***
	 * Полная высота элемента. Это отличается от метода
	 * getMenuItemHeight(), который возвращает непосредственно
	 * высоту самого тела. И даже отличается от поля height, которое
	 * помогает задавать значение высоты объекта. Поэтому это полная высота.
	 * Это же и позволяет избежать наложения подсвеченных элементов друг на друга.
	 * @return высота лейбла
	 */
	public int getHeight()
	{
		// The extra pixel is the grey separator line drawn under the body in render, and Menu uses
		// this value for layout and hit testing.
		return height+1;
	}

	/**
	 * Установка новой высоты элемента меню
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	
	public int getWidth() {
		return width;
	}

	/***
	 * Установка новой ширины
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Отрисовка всего визуального интерфейса, включая фон, фон выделения и стрелочки
	 * @param c Поверхность, куда будет происходить отрисовка 
	 * @throws Exception
	 */
	public void render(Canvas c) throws Exception
	{
		Paint p = new Paint();
		p.setColor(Color.WHITE);
        // The white background covers only the body; the separator line is drawn separately below
        // it.
        c.drawRect(0, getY(), getWidth(), getY()+height, p);
		
		// Если данный объект в текущий момент выделен
        if (isSelected())
			c.drawBitmap(UI.getSelection(getWidth(), height), 0, getY(), null);
        
		// Стрелочка вправо
		if (isExpandable())
		{
			Bitmap image;
			if (isSelected())
				image = UI.getImage("arrow_h");
			else
				image = UI.getImage("arrow");											// промежуток от края до изображения, высота объекта, высота изображения, промежуток от границы и центр
			// The arrow sits 5 px from the right edge and is centred on the full height, including
			// the line.
			c.drawBitmap(image, getWidth() - image.getWidth() - 5, getY()  + (getHeight() - image.getHeight()) / 2, null);
		}
		
		// Серая линия снизу
		p.setColor(-5592406);
		// A 1 px line directly below the body; this is the row getHeight accounts for.
		c.drawRect(0, getY() + height, getWidth(), getY() + height + 1, p);
	}
	
	/**
	 * Вызов его будет происходить только при отпускании
	 * @param x
	 * @param y
	 * @throws Exception
	 */
	public void click(int x, int y) throws Exception
	{
		// Runs the click event only when the item is clickable, so a Separator never fires an
		// event.
		if (getClickEvent()!=null && isClickable())
			getClickEvent().execute();
	}
	
	/***
	 * Метод будет вызываться непосредственно при нажатии
	 * пальца. Он не осуществляет перехват самого нажатия,
	 * он просто делает, что должен сделать по мимо того, 
	 * чтобы сказать системе, что происходит нажатие:
	 * например, выделить нажатие.
	 */
	public void press()
	{
		
	}
	
	public void scrollTitle(){
		
	}
	
	public void resetTitle(){
		
	}
	
	/**
	 * При уничтожении меню вызывается уничтожение всех его элементов.
	 * Данный метод можно использовать для уничтожения ресурсов 
	 * (например, снятия событий и очистки переменных, чтобы ускорить
	 * работу сборщика мусора)
	 */
	public void destroy(){
		
	}
}
