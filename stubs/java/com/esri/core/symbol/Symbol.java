// Stand-in for com.esri.core.symbol.Symbol of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

import java.io.Serializable;

/** How a graphic is drawn. */
public interface Symbol extends Serializable {
}
