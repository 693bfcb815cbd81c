package com.gallelix.onemap.objectmodel;

/**
 * One row of a population query: a category name, a "Range" row of four "low-high" legend ranges,
 * or a "Pop" row with an area's total. The empty object marks a finished query.
 */
public class Population {
	private String categoryName;
	private String type;
	private String areaName;
	private String totalSumPop;
	private String range1, range2, range3, range4;

	public Population() {
	}

	public Population(String categoryName) {
		this.categoryName = categoryName;
	}

	public Population(String type, String range1, String range2, String range3, String range4) {
		this.type = type;
		this.range1 = range1;
		this.range2 = range2;
		this.range3 = range3;
		this.range4 = range4;
	}

	public Population(String type, String areaName, String totalSumPop) {
		this.type = type;
		this.areaName = areaName;
		this.totalSumPop = totalSumPop;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getType() {
		return type;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getTotalSumPop() {
		return totalSumPop;
	}

	public String getRange1() {
		return range1;
	}

	public String getRange2() {
		return range2;
	}

	public String getRange3() {
		return range3;
	}

	public String getRange4() {
		return range4;
	}
}
