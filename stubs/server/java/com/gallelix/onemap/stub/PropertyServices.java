package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class PropertyServices {
	private PropertyServices() {
	}

	static void register() {
	}
}
