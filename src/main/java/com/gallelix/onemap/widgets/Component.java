/*
 * Lists four color slots: bar, connecting line, and normal and pressed thumb.
 */
package com.gallelix.onemap.widgets;

public enum Component {
	BAR_COLOR, //0
	CONNECTING_LINE_COLOR, //1
	THUMB_COLOR_NORMAL, //2
	THUMB_COLOR_PRESSED  //3
}
