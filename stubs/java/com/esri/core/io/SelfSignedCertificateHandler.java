// Stand-in for com.esri.core.io.SelfSignedCertificateHandler of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.io;

/** Holds the listener the map's service layers would consult; the stand-in's layers fetch nothing. */
public class SelfSignedCertificateHandler {
	private static OnSelfSignedCertificateListener listener;

	public static void setOnSelfSignedCertificateListener(OnSelfSignedCertificateListener l) {
		listener = l;
	}
}
