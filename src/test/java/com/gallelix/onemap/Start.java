package com.gallelix.onemap;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs the app on the Robolectric host (LaunchApp): launcher activity, visible texts, screenshot. */
public class Start {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// as in surefire's argLine: the app's hosts lead to the web-service stand-in on this machine
		System.setProperty("jdk.net.hosts.file", System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
		System.setProperty("javax.net.ssl.trustStore", System.getProperty("javax.net.ssl.trustStore", "target/tls/trust.jks"));
		long t0 = System.nanoTime();
		Result r = JUnitCore.runClasses(LaunchApp.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILED: " + f.getTestHeader());
			System.out.println(f.getTrace());
		}
		System.out.printf("Start: %s in %.1f s%n", r.wasSuccessful() ? "ok" : "FAILED", (System.nanoTime() - t0) / 1e9);
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
