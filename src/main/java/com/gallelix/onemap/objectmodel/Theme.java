/*
 * Represents one selectable map theme with an id, name, group, a marker symbol given either as a
 * PictureMarkerSymbol or as an int id, a list of ThemeData entries, and a checked flag. Three
 * constructors start the data list empty so entries can be added at once. The name-and-flag
 * constructor leaves the list null and sets no id or group.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.symbol.PictureMarkerSymbol;

import java.util.ArrayList;

public class Theme {

	private String themeId;
	private String themeName;
	private String themeGroup;
	private PictureMarkerSymbol themeSymbol;
	private int themeSymbolId;
	private ArrayList<ThemeData> data;
	private boolean checked = false;
	
	public Theme(){
		
	}
	
	/**
	 * Constructor arguments come in the order group, name, id, unlike the order in which the
	 * fields are declared.
	 */
	public Theme(String themeGroup, String themeName, String themeId){
		this.themeName = themeName;
		this.themeGroup = themeGroup;
		this.themeId = themeId;
		this.data = new ArrayList<ThemeData>();
	}
	
	/**
	 * Takes an int symbol id and leaves themeSymbol null.
	 */
	public Theme(String themeGroup, String themeName, String themeId, int themeSymbolId){
		this.themeName = themeName;
		this.themeGroup = themeGroup;
		this.themeId = themeId;
		this.themeSymbolId = themeSymbolId;
		this.data = new ArrayList<ThemeData>();
	}
	
	/**
	 * Takes a PictureMarkerSymbol directly and leaves themeSymbolId at 0.
	 */
	public Theme(String themeGroup, String themeName, String themeId, PictureMarkerSymbol themeSymbol){
		this.themeName = themeName;
		this.themeGroup = themeGroup;
		this.themeId = themeId;
		this.themeSymbol = themeSymbol;
		this.data = new ArrayList<ThemeData>();
	}
	
	/**
	 * Sets only the name and the flag, so getData returns null until setData is called.
	 */
	public Theme(String themeName, boolean checked){
		this.themeName = themeName;
		this.checked = checked;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	
	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getThemeGroup() {
		return themeGroup;
	}

	public void setThemeGroup(String themeGroup) {
		this.themeGroup = themeGroup;
	}

	public PictureMarkerSymbol getThemeSymbol() {
		return themeSymbol;
	}

	public void setThemeSymbol(PictureMarkerSymbol themeSymbol) {
		this.themeSymbol = themeSymbol;
	}

	public int getThemeSymbolId() {
		return themeSymbolId;
	}

	public void setThemeSymbolId(int themeSymbolId) {
		this.themeSymbolId = themeSymbolId;
	}

	public ArrayList<ThemeData> getData() {
		return data;
	}

	public void setData(ArrayList<ThemeData> data) {
		this.data = data;
	}
	
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Returns the new value, because a Java assignment expression evaluates to the assigned value.
	 */
	public boolean setChecked(boolean checked) {
		return this.checked = checked;
	}
	
	/**
	 * Flips the flag in place, e.g. unchecked becomes checked.
	 */
	public void toggleChecked() {
		checked = !checked;
	}
}
