// Stand-in for com.esri.core.io.UserCredentials of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.io;

/** Sign-in details for a secured service; the stand-in's layers fetch nothing, so it holds none. */
public class UserCredentials {
}
