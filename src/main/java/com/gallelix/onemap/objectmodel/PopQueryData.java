package com.gallelix.onemap.objectmodel;

/**
 * A saved population query row; PopQueryDBHandler only lists it by type.
 */
public class PopQueryData {
}
