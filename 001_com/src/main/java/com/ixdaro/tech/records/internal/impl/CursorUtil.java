/*
 * Copies the rows of a cursor into an array-backed cursor with the same format, keeping only the
 * first occurrence of each distinct row and the order in which the rows first appear.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.internal.cursor.RecordArrayCursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CursorUtil {

	private CursorUtil() {}

	/**
	 * Create a distinct {@link RecordArrayCursor} from an {@link ICursor}
	 *
	 * @param cursor an {@link ICursor}
	 * @return a {@link RecordArrayCursor}
	 */
	public static RecordArrayCursor toDistinctRecordArrayCursor(final ICursor cursor) {
		// Rows are compared as Lists, so the HashSet uses List value equality. Example: rows
		// (a,1),(b,2),(a,1) produce two records.
		final Set<List<Object>> comparableRecords = new HashSet<>();
		final List<IRecord> records = new ArrayList<>();
		// The cursor is consumed: once this loop ends, its next has returned false.
		while (cursor.next()) {
			final IRecordReader recordReader = cursor.getRecord();
			final List<Object> rawRecord = recordReader.toList();
			final boolean newRecord = comparableRecords.add(rawRecord);
			if (newRecord) {
				// A new record is built through the format, which throws
				// UnsupportedOperationException when the format extends AReadonlyRecordFormat.
				records.add(cursor.getRecordFormat().newRecord(rawRecord.toArray(new Object[0])));
			}
		}
		return new RecordArrayCursor(cursor.getRecordFormat(), records.toArray(IRecord[]::new));
	}

}
