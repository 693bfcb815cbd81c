// Stand-in for com.esri.core.io.OnSelfSignedCertificateListener of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.io;

import java.security.cert.X509Certificate;

/** Asked whether to trust a certificate chain that no trusted authority signed. */
public interface OnSelfSignedCertificateListener {
	boolean checkServerTrusted(X509Certificate[] chain, String authType);
}
