package com.velsator.menu;

import android.graphics.Bitmap;

import com.velsator.view.MenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс меню создается вьюшкой и наполняется данными.
 */
public class Menu  
{
	/**
	 * Все элементы данного меню
	 */
	private List <MenuItem> menuItems = new ArrayList <MenuItem>();
	
	/**
	 * В любых меню может быть кнопка возврата, на которую нажимает пользователь,
	 * если хочет вернуться в предыдущее меню.
	 */
	private Event backEvent;
	
	/**
	 * Текст, выводимый в данном меню, если нет записей
	 */
	private String noItemsText;
	
	/**
	 * Заголовок меню
	 */
	private String title;
	
	/**
	 * Если ли в заголовке меню иконка
	 */
	private Bitmap icon;
	
	/**
	 * Позиция сдвига. Для вьюшки
	 */
	private int scrollY = 0;
	
	/**
	 * Общая высота всех элементов в данном меню.
	 */
	private int height = 2;
	
	/**
	 * Интервал обновления экрана вьюшки. Чтобы указать, что экран обновлять не нужно,
	 * достаточно поместить сюда -1
	 */
	private int refreshRate = -1;
	
	/**
	 * Выбранное нажатие. Создается при нажатии. Его должна 
	 * сбросить вьюшка конкретно сама
	 */
	private MenuItem selectedItem;
	
	/**
	 * Ширина меню
	 */
	private int width;

	/**
	 * Package-level so only menu items record themselves here; setSelected on a clickable item
	 * calls it, so the selection tracks the last item touched.
	 */
	protected void setSelectedItem(MenuItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	/***
	 * @return Текст, выводимый в данном меню, если нет записей
	 */
	public String getNoItemsText() {
		return noItemsText;
	}

	/***
	 * Установка текста, выводимого в данном меню, если нет записей
	 */
	public void setNoItemsText(String noItemsText) {
		this.noItemsText = noItemsText;
	}

	/**
	 * @return - Интервал обновления экрана вьюшки. Чтобы указать, что экран обновлять не нужно,
	 * достаточно поместить сюда -1
	 */
	public int getRefreshRate() {
		return refreshRate;
	}

	/**
	 * @param refreshRate Интервал обновления экрана вьюшки. 
	 * Чтобы указать, что экран обновлять не нужно,
	 * достаточно поместить сюда -1
	 */
	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	/***
	 * Получение ширины у меню. 
	 * В общем случае она идентична ширине меню вьюшки и уже установлена в конструкторе
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Установка новой ширины у меню
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
		// Pushes the new width into every item, because items size their text and images from
		// their own width field.
		for (int i=0; i<getMenuItemsSize(); i++)
			getMenuItem(i).setWidth(width);
	}

	/***
	 * Заголовок меню (в верхней части)
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/***
	 * Установка заголовка меню (в верхней части)
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/***
	 * Иконка в заголовке меню
	 * @return
	 */
	public Bitmap getIcon() {
		return icon;
	}

	/***
	 * Установка иконки в заголовке меню 
	 * @param icon
	 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * Создание меню. Меню создается вьюшкой
	 * @param menuView - Вьюшка, в которой надо создавать меню
	 */
	public Menu (MenuView menuView)
	{
		// Width is copied once at construction; later changes in the view reach the menu only
		// through setWidth.
		this.width = menuView.getWidth();
	}
	
	/**
	 * Получение выбранного элемента
	 * @return
	 */
	public MenuItem getSelectedItem()
	{
		return selectedItem;
	}
	
	/***
	 * @return - Общая высота всех элементов в данном меню.
	 */
	public int getHeight() {
		return height;
	}

	/***
	 * @return - В любых меню может быть кнопка возврата, на которую нажимает пользователь,
	 * если он хочет вернуться в предыдущее меню.
	 */
	public Event getBackEvent() {
		return backEvent;
	}

	/***
	 * Установка события, которое будет возвращено 
	 * вьюшке при нажатии на кнопку "Назад"
	 * @param backEvent
	 */
	public void setBackEvent(Event backEvent) {
		this.backEvent = backEvent;
	}

	/**
	 * Текущий сдвиг по оси У в пикселях.
	 * @return
	 */
	public int getScrollY() {
		return scrollY;
	}

	/**
	 * Установка нового сдвига по оси У в пикселях.
	 * @param scrollY
	 */
	public void setScrollY(int scrollY) 
	{
		// Item positions depend on the scroll offset, so every change re-lays out all items at
		// once.
		this.scrollY = scrollY;
		this.updateItemsPosition();
	}
	
	/***
	 * Обновление позиции и размеров элементов в меню
	 */
	private void updateItemsPosition()
	{
		// Items are stacked from the scroll offset downward; height resets to 0 here, so the
		// initial value of 2 only holds until the first layout.
		int y = this.scrollY;
		height = 0;
		for (int i=0; i<menuItems.size(); i++)
		{
			MenuItem menuItem = menuItems.get(i);
			// Each item's full getHeight already includes its 1 px bottom line, so adjacent items
			// never overlap. For example, two items of height 40 at scroll 0 land at y 0 and 41,
			// and the total is 82.
			menuItem.setY(y);
			y += menuItem.getHeight();
			height += menuItem.getHeight();
		}
	}
	
	/***
	 * Получить элемент меню
	 * @param i
	 * @return
	 */
	public MenuItem getMenuItem (int i)
	{
		return menuItems.get(i);
	}
	
	/***
	 * Получить размер (количество) всех элементов в меню
	 * @return
	 */
	public int getMenuItemsSize()
	{
		return menuItems.size();
	}

	/***
	 * Добавление элемента в меню
	 * @param menuItem
	 */
	public void addMenuItem	(MenuItem menuItem)
	{
		// Width and owner are set before the item is added; setSelected on the item dereferences
		// its menu, so an item added elsewhere without setMenu would fail there.
		menuItem.setWidth(width);
		menuItem.setMenu(this);
		this.menuItems.add(menuItem);
		this.updateItemsPosition();
	}
	
	/**
	 * Несмотря на то, что название метода является вызовом стандартного обработчика
	 * нажатий, например, в Андроиде. Здесь не используется данное событие, поскольку
	 * обрабатывается, что нажатие необходимо именно в момент опускания пальца.
	 * @param x
	 * @param y
	 */
	public void pointerPressed (int x, int y)
	{
		for (int i=0; i<menuItems.size(); i++)
		{
			MenuItem menuItem = menuItems.get(i);
			// Strict comparisons on both sides: a touch exactly on an item's top edge or on its
			// bottom line hits nothing. Only the first matching item is pressed.
			if ( (y>menuItem.getY()) && 
				 (y<(menuItem.getY()+menuItem.getHeight())) )
			{
				menuItem.press();
				menuItem.setSelected(true);
				// Also written by setSelected for clickable items; for non-clickable items this is
				// the only place the reference is updated, even though the item stays unselected.
				selectedItem = menuItem;
				break;
			}
		}
	}
	
	/**
	 * Снятие выбора на все элементы меню
	 */
	public void deselectAll()
	{
		// Only the last selected item is cleared; other items keep their own selected flag.
		if (getSelectedItem()!=null)
			getSelectedItem().setSelected(false);
	}
	
	/***
	 * Нажатие
	 * @param x
	 * @param y
	 * @throws Exception
	 */
	public void click(int x, int y) throws Exception
	{
		for (int i=0; i<menuItems.size(); i++)
		{
			MenuItem menuItem = menuItems.get(i);
			// Uses the same strict hit test as pointerPressed, so a release lands on the same item
			// as long as the layout has not moved in between.
			if ((y>menuItem.getY()) && 
				(y<(menuItem.getY()+menuItem.getHeight())) )
			{
				menuItem.click(x,y);
				break;
			}
		}
	}
	
	/***
	 * Удаление элемента меню по его номеру в списке
	 * @param i
	 */
	public void removeItem(int i)
	{
		// getMenuItem throws for an index out of range rather than returning null, so this check
		// never prevents removing by a bad index.
		if (getMenuItem(i) != null)
		{
			this.menuItems.remove(i);
			this.updateItemsPosition();
		}
	}
	
	/***
	 * Удаление элемента из меню
	 * @param menuItem
	 */
	public void removeItem(MenuItem menuItem)
	{
		// If the item is not in the list the list stays unchanged, but positions are still
		// recalculated.
		this.menuItems.remove(menuItem);
		this.updateItemsPosition();
	}
	
	/**
	 * Удаление всех элементов из меню
	 */
	public void removeItems()
	{
		this.menuItems.clear();
		this.updateItemsPosition();
	}
	
	/***
	 * Уничтожение меню и всех его элементов
	 */
	public void destroy(){
		// Only calls destroy on the items; the list itself is left filled.
		for (int i=0; i<getMenuItemsSize(); i++)
			getMenuItem(i).destroy();
	}
	
	/***
	 * Проверка пренадлежности элемента меню к данному меню
	 * @param menuItem - проверяемый элемент
	 * @return
	 */
	public boolean contains(MenuItem menuItem){
		return menuItems.contains(menuItem);
	}
}
