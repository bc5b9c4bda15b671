package com.velsator.menu;

import android.util.Log;

import com.velsator.view.MenuView;

import java.util.Vector;

/**
 * Элемент меню. Select содержит в себе набор других меню (Switch), по которым пользователь 
 * может быстро перемещаться и выбрать элемент(ы), задав их в качестве значения.
 *
 */
public class Select extends Label {
	/**
	 * Holds SelectItem entries in the order they were added; that order defines the order of the
	 * displayed summary text.
	 */
	private Vector items = new Vector();
	
	/**
	 * В select может быть определено, несколько значений.
	 * В таком случае выбранные значения хранятся в данном массиве
	 * и отображаются все с разделительной ",".
	 */
	private Vector selectedItems = new Vector();
	private boolean multiselect;
	private MenuView menuView;
	
	/***
	 * Событие будет выполнено, когда пользователь выберет элемент и 
	 * выйдет обратно в родительское меню. 
	 */
	public Event backEvent;
	/**
	 * Pairs the visible text with the value stored in selectedItems.
	 */
	class SelectItem{
		public SelectItem(String representation, Object item){
			this.representation = representation;
			this.item = item;
		}
		public String representation;
		public Object item;
	}

	/***
	 * Событие, которое будет выполнено, когда select будет заполнен всеми данными и можно будет выполнить
	 * над ними определенные действия из вне. (Например, запустить сортировку).
	 */
	private Event completeSelectionEvent;


	public Event getCompleteSelectionEvent() {
		return completeSelectionEvent;
	}

	public void setCompleteSelectionEvent(Event completeSelectionEvent) {
		this.completeSelectionEvent = completeSelectionEvent;
	}

	/***
	 * Создание нового Select
	 * @param menuView с которым будет связан данный Select
	 */
	public Select(MenuView menuView)
	{
		this.menuView = menuView;
		this.setExpandable(true);
	}

	/***
	 * Добавление в select нового выбранного элемента.
	 * @param item - новый выбранный элемент.
	 */
	public void addSelectedItem(Object item){
		this.selectedItems.addElement(item);
		updateSelectedText();
	}
	
	/***
	 * Получение массива с выбранными значениями
	 * @return
	 */
	public Vector getSelectedItems(){
		// Returns the live Vector, not a copy; a caller that changes it bypasses
		// updateSelectedText.
		return this.selectedItems;
	}
	
	/***
	 * Получение первого значения из ранее выбранных. 
	 * Если ничего не было выбрано, то возвращает нулевой объект.
	 * @return
	 */
	public Object getSelectedItem(){
		// Null when nothing is selected. In multiselect mode only the earliest added value is
		// returned.
		return (selectedItems.size()>0)?selectedItems.elementAt(0):null;
	}
	
	/***
	 * Добавление в select нового элемента.
	 * @param representation строковое представление
	 * @param item соответствующий item
	 */
	public void addItem(String representation, Object item)
	{
		items.addElement(new SelectItem(representation, item));
	}
	
	/**
	 * Получение возможности мультивыбора
	 * @return
	 */
	public boolean isMultiselect() {
		return multiselect;
	}

	/**
	 * Установка или снятие возможности мультивыбора
	 * @param multiselect
	 */
	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}
	
	/**
	 * Joins the representations of the selected values with ", " in the order of items, not the
	 * order of selection. Selected values missing from items are left out.
	 */
	private void updateSelectedText(){
		String text = "";
		for (int i=0; i<items.size(); i++)
			if (selectedItems.contains(((SelectItem)items.elementAt(i)).item))
				text+=("".equals(text)?"":", ")+ ((SelectItem)items.elementAt(i)).representation;
		setComment(text);
	}
	
	@Override
	public void click(int x, int y) throws Exception
	{
		// Clears the highlight first, because pressing selected this row and the view is about to
		// switch to the submenu.
		this.setSelected(false);
		super.click(x, y);
		
		// A new submenu is built on every click, so the checkmarks always reflect the current
		// selectedItems.
		final Menu menu = new Menu(menuView);
		menu.setTitle(getText());
		menu.setIcon(getIcon());
		
		if (backEvent!=null)
			menu.setBackEvent(backEvent);
		else
			menu.setBackEvent(new Event() { public void execute() throws Exception {getBack();} });
		
		for (int i=0; i<items.size(); i++)
		{
			final SelectItem item = (SelectItem)items.elementAt(i);
			final Switch s = new Switch();
			s.setText(item.representation);
			
			if (selectedItems.contains(item.item))
				s.setChecked(true);
			else
				s.setChecked(false);
			s.setClickEvent(new Event() {
				public void execute() throws Exception {
					if (!isMultiselect()){
						boolean alreadySelected = selectedItems.contains(item.item);
						// Single-select mode clears every value and checkmark, then checks only
						// the tapped one. Switch.click has already toggled it, so it is forced
						// back to checked.
						selectedItems.removeAllElements();
						for (int i=0; i<menu.getMenuItemsSize(); i++){
							((Switch)menu.getMenuItem(i)).setChecked(false);
						}
						selectedItems.addElement(item.item);
						s.setChecked(true);
						// Tapping the already selected value leaves the submenu open and skips the
						// text update and completion event.
						if (!alreadySelected)
						{
							updateSelectedText();
							try{
								getBack();
							} catch(Exception ex){
								Log.e("Select.click", ex.getLocalizedMessage());
							}
						}

					} else{
						// In multiselect mode, Switch.click has already toggled the check state
						// before this event runs, so the new state decides whether to add or
						// remove the value.
						if (s.isChecked())
							selectedItems.addElement(item.item);
						else
							selectedItems.removeElement(item.item);
						updateSelectedText();
					}
				}
			});
			menu.addMenuItem(s);
		}
		menuView.nextMenu(menu);
	}

	private void getBack() throws Exception {
		if(getCompleteSelectionEvent() != null)
			getCompleteSelectionEvent().execute();
	}
}
