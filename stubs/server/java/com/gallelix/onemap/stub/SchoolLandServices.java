package com.gallelix.onemap.stub;

/** Stand-in handlers (filled in by its own issue). */
final class SchoolLandServices {
	private SchoolLandServices() {
	}

	static void register() {
	}
}
