/*
 * Turns one list into another, as each implementation chooses.
 */
package com.velsator.model;

import java.util.List;

public interface ListFilter {

	List apply(List originalList);
	
}
