package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.core.internal.ui.ITableBuilder;
import com.ixdaro.tech.core.internal.ui.impl.TableBuilder;
import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Utility class used to print ICursor in a visual way.
 *
 */
public final class CursorPrinter {

	/** Private constructor. */
	private CursorPrinter() {
		super();
	}

	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(CursorPrinter.class.getName());

	/**
	 * Prints the content of the cursor to a log.
	 *
	 * @param cursor the cursor to print
	 */
	public static void printCursor(final ICursor cursor) {
		final var stringBuilder = new StringBuilder();
		appendCursor(cursor, stringBuilder);
		// The table text is always built, but with the supplier it only becomes a String when INFO
		// is logged.
		LOGGER.info(stringBuilder::toString);
	}

	/**
	 * Prints the given cursor content to a log.
	 *
	 * @param cursorContent the cursor content to print
	 */
	public static void printCursorContent(final CursorContent cursorContent) {
		LOGGER.info(cursorContent.getContent());
	}

	/**
	 * Appends a representation of the given cursor to the {@link StringBuilder} in parameter.
	 *
	 * @param cursor        cursor to display
	 * @param stringBuilder output
	 */
	public static void appendCursor(final ICursor cursor, final StringBuilder stringBuilder) {
		final var format = cursor.getRecordFormat();
		final var records = cursor.iterator();
		appendCursor(format, records, stringBuilder);
	}

	/**
	 * converts  the records to a String
	 *
	 * @param format   the format of the records
	 * @param records  the records
	 * @param sbuilder where to build the table
	 */
	public static void appendCursor(
			final IRecordFormat format, final Iterator<IRecordReader> records, final StringBuilder sbuilder) {
		final ITableBuilder tb = new TableBuilder();
		// A null format gives a one-cell table with a single 40-wide column instead of failing.
		if (format == null) {
			tb.startTable(new int[] { 40 });
			tb.addCenteredCell("Cursor with no format");
		} else {
			// Every column gets the same width of 15.
			var fieldWidth = 15;
			final int columnsCount = format.getFieldCount();
			final var widths = new int[columnsCount];
			Arrays.fill(widths, fieldWidth);
			tb.startTable(widths);
			tb.addCenteredCell("Cursor content");
			tb.addLineSeparator();

			final var names = new Object[columnsCount];
			final var types = new Object[columnsCount];

			for (var i = 0; i < columnsCount; i++) {
				names[i] = format.getFieldName(i);
				// true is always passed here, so a dictionarized column's meta line shows a lowercase d.
				types[i] = buildFieldMeta(format.getType(i), true);
			}

			tb.addCells(ITableBuilder.Orientation.LEFT, names);
			tb.addCells(ITableBuilder.Orientation.LEFT, types);
			tb.addLineSeparator();

			// This consumes the iterator, which is left exhausted afterwards.
			while (records.hasNext()) {
				final var recordReader = records.next();
				final var content = new Object[columnsCount];
				for (var i = 0; i < columnsCount; ++i) {
					// Null is checked first and shown as the text null, so read is never called on
					// a null field.
					if (recordReader.isNull(i)) {
						content[i] = "null";
					} else {
						content[i] = recordReader.read(i);
					}
				}
				tb.addCells(ITableBuilder.Orientation.LEFT, content);
			}
		}
		tb.endTableAndAppend(sbuilder);
	}

	/**
	 * Build up a representative meta data string used to describe a field type
	 *
	 * @param type                the value representing the type of the column
	 * @param isDictionarized     is the column dictionarized
	 * @return the built up meta string.
	 */
	public static String buildFieldMeta(final IFieldType type, final boolean isDictionarized) {
		final var sb = new StringBuilder();
		// For example, a dictionarized, nullable array type gives its content type name followed
		// by [DAN]. Flags that are false are left out, so the shortest form ends in [].
		final var strType = type.getContentType().name();

		sb.append(strType).append(" [").append(isDictionarized ? "D" : "").append(type.isArray() ? "A" : "")
				.append(type.isNullable() ? "N" : "").append("]");

		return sb.toString();
	}

	/**
	 * Build up a representative meta data string used to describe a field type
	 *
	 * @param type                the value representing the type of the column
	 * @return the built up meta string.
	 */
	public static String buildFieldMeta(final int type) {
		// Uses the uppercase D when the type is dictionarized.
		return buildFieldMeta(type, false);
	}

	/**
	 * Build up a representative meta data string used to describe a field type
	 *
	 * @param type                the value representing the type of the column
	 * @param isDictionarizedLower is the column dictionarized (lowercase 'd' if {@code true}, uppercase 'D' otherwise)
	 * @return the built up meta string.
	 */
	public static String buildFieldMeta(final int type, final boolean isDictionarizedLower) {
		final var sb = new StringBuilder();
		final var strType = Types.getContentTypeString(type);

		// Here the dictionarized flag comes from the int type itself. The boolean only picks the
		// case of the letter.
		sb.append(strType).append(" [").append(
				Types.isDictionarized(type) ? (isDictionarizedLower ? "d" : "D") : "")
				.append(Types.isArray(type) ? "A" : "").append(Types.isNullable(type) ? "N" : "").append("]");

		return sb.toString();
	}
}
