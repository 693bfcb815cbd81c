package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class TrafficServices {
	private TrafficServices() {
	}

	static void register() {
	}
}
