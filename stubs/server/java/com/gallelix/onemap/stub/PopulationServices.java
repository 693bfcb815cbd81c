package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class PopulationServices {
	private PopulationServices() {
	}

	static void register() {
	}
}
