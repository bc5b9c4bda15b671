package com.velsator.menu;

/***
 * Реализация делегатов. Событие, которое используется в классе меню.
 * При вызове от него ожидается возвращаемое значение.
 *
 */
public interface ReturnEvent {
	/***
	 * Выполнение события.
	 * @return Результат выполнения события
	 * @throws Exception
	 */
	public Object execute() throws Exception;
	
}
