package com.gallelix.onemap;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test: a RobolectricTestRunner whose sandbox takes org.apache.http.* from httpclient 4.5.14
 * instead of android-all's partial copy (without it HTTPS fails), and that loads the web-service stand-in once for all sandboxes.
 */
public class OneMapRunner extends RobolectricTestRunner {
	public OneMapRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.gallelix.onemap.stub.")
				.build();
	}
}
