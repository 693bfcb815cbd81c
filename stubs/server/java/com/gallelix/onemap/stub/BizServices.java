package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class BizServices {
	private BizServices() {
	}

	static void register() {
	}
}
