package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class OneMapServices {
	private OneMapServices() {
	}

	static void register() {
	}
}
