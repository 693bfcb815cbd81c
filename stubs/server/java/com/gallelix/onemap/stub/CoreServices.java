package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class CoreServices {
	private CoreServices() {
	}

	static void register() {
	}
}
