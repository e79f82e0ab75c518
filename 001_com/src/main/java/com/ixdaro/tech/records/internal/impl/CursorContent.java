package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.ICursor;

import lombok.Getter;

/**
 * The content of a cursor as the text table that {@link CursorPrinter} draws, taken once: building
 * it reads the cursor to its end.
 */
@Getter
public class CursorContent {

	/** The text table. */
	private final String content;

	/**
	 * Reads the cursor and draws its records.
	 *
	 * @param cursor the cursor to read
	 */
	public CursorContent(final ICursor cursor) {
		final var builder = new StringBuilder();
		CursorPrinter.appendCursor(cursor, builder);
		this.content = builder.toString();
	}
}
