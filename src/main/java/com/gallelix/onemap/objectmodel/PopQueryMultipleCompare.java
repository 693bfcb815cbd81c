/*
 * Holds the results of a comparison-layer population query as several lists of area names,
 * population values, ranges, map graphics and label graphics with their label names and numbers.
 * Callers either build an empty instance and fill the lists through the getters, or pass ready
 * lists to the full constructor. Every getter returns the stored list itself, so adding to it
 * changes this object's state directly.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.map.Graphic;

import java.util.ArrayList;

/**
 * @description a temporary class use for storing data from compare layer
 * 
 */
public class PopQueryMultipleCompare {
	private ArrayList<String> areaNameArr;
	private ArrayList<String> areaPopArr;
	private ArrayList<String> rangeArr;
	private ArrayList<Graphic> graphicArr;
	private ArrayList<Graphic> graphicTextArr;	
	private ArrayList<String> graphicTextName;
	private ArrayList<String> graphicTextNum;
	private ArrayList<String> areaNameSubArr = new ArrayList<String>();
	private ArrayList<String> areaPopSubArr = new ArrayList<String>();
	private ArrayList<String> rangeSubArr = new ArrayList<String>();
	private ArrayList<Graphic> graphicPlanSubArr = new ArrayList<Graphic>();	
	private ArrayList<Graphic> graphicTextPlanSubArr = new ArrayList<Graphic>();
		
	/**
	 * Gives each of the seven accessible lists a fresh empty ArrayList, so getters never return
	 * null on an object built this way and callers can add to them at once.
	 */
	public PopQueryMultipleCompare(){
		this.areaNameArr = new ArrayList<String>();
		this.areaPopArr = new ArrayList<String>();
		this.rangeArr = new ArrayList<String>();
		this.graphicArr = new ArrayList<Graphic>();
		this.graphicTextArr = new ArrayList<Graphic>();
		this.graphicTextName = new ArrayList<String>();
		this.graphicTextNum = new ArrayList<String>();
	}
	/**
	 * Keeps the caller's lists by reference rather than copying them, so later changes to those
	 * lists show through this object; any null argument stays null and its getter then returns
	 * null.
	 */
	public PopQueryMultipleCompare(ArrayList<String> areaNameArr,
			ArrayList<String> areaPopArr, ArrayList<String> rangeArr,
			ArrayList<Graphic> graphicArr, ArrayList<Graphic> graphicTextArr,ArrayList<String> graphicTextName,
			ArrayList<String> graphicTextNum) {
		this.areaNameArr = areaNameArr;
		this.areaPopArr = areaPopArr;
		this.rangeArr = rangeArr;
		this.graphicArr = graphicArr;
		this.graphicTextArr = graphicTextArr;
		this.graphicTextName = graphicTextName;
		this.graphicTextNum = graphicTextNum;
	}	
	
	public ArrayList<String> getAreaNameArr() {
		return areaNameArr;
	}
	public void setAreaNameArr(ArrayList<String> areaNameArr) {
		this.areaNameArr = areaNameArr;
	}
	public ArrayList<String> getAreaPopArr() {
		return areaPopArr;
	}
	public void setAreaPopArr(ArrayList<String> areaPopArr) {
		this.areaPopArr = areaPopArr;
	}
	public ArrayList<String> getRangeArr() {
		return rangeArr;
	}
	public void setRangeArr(ArrayList<String> rangeArr) {
		this.rangeArr = rangeArr;
	}
	public ArrayList<Graphic> getGraphicArr() {
		return graphicArr;
	}
	/**
	 * Replaces the list reference outright; the old list is no longer held, and nothing checks
	 * that the new list has as many entries as the other lists.
	 */
	public void setGraphicArr(ArrayList<Graphic> graphicArr) {
		this.graphicArr = graphicArr;
	}
	public ArrayList<Graphic> getGraphicTextArr() {
		return graphicTextArr;
	}
	public void setGraphicTextArr(ArrayList<Graphic> graphicTextArr) {
		this.graphicTextArr = graphicTextArr;
	}
	public ArrayList<String> getGraphicTextName() {
		return graphicTextName;
	}
	public void setGraphicTextName(ArrayList<String> graphicTextName) {
		this.graphicTextName = graphicTextName;
	}
	public ArrayList<String> getGraphicTextNum() {
		return graphicTextNum;
	}
	public void setGraphicTextNum(ArrayList<String> graphicTextNum) {
		this.graphicTextNum = graphicTextNum;
	}		
}
