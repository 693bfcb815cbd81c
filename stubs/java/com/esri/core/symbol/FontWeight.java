// Stand-in for com.esri.core.symbol.FontWeight of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

public enum FontWeight {
	NORMAL, BOLD
}
