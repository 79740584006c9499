package com.ralvavia.vehicules;

/**
 * Entrée du menu latéral : une entrée (nom et icône) ou un titre de section.
 */
public class DrawerItem {

	private String itemName;
	private int imgResID;
	private String title;
	private boolean isSpinner;

	public DrawerItem(String itemNameParam, int imgResIDParam) {
		itemName = itemNameParam;
		imgResID = imgResIDParam;
	}

	public DrawerItem(String titleParam) {
		title = titleParam;
	}

	public final String getItemName() {
		return itemName;
	}

	public final int getImgResID() {
		return imgResID;
	}

	public final String getTitle() {
		return title;
	}

	public final boolean isSpinner() {
		return isSpinner;
	}
}
