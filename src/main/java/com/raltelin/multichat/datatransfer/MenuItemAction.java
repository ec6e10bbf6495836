/*
 * Callback that an ItemMenuDialog view runs, with the dialog's selected object, when clicked.
 */
package com.raltelin.multichat.datatransfer;

public abstract class MenuItemAction{
	
	private String name;

	public abstract void onSelect(Object selectedObject);
	
	public String toString(){
		return "Menu Item Name :: " + name;
	}
}
