package com.velsator.menu;

/**
 * Интерфейс действий используемый в пунктах меню
 *
 */
public interface Event {
	public void execute() throws Exception;
}
