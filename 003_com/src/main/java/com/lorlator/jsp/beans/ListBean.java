package com.lorlator.jsp.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic wrapper around one list. It starts as an empty ArrayList, so it is not null until a
 * caller sets null.
 */
public class ListBean<E> 
{
	private List<E> objectList = new ArrayList<E>();

	/**
	 * @return the objectList
	 */
	public final List<E> getObjectList() {
		return objectList;
	}

	/**
	 * @param objectList the objectList to set
	 */
	public final void setObjectList(List<E> objectList) {
		this.objectList = objectList;
	}
	
	
}
