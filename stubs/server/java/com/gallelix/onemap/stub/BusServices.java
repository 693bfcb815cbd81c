package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class BusServices {
	private BusServices() {
	}

	static void register() {
	}
}
