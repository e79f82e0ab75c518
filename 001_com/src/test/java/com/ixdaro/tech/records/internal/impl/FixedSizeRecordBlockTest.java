/*
 * Tests FixedSizeRecordBlock, a block with a set number of rows in the five-field format of
 * RecordFormatTest. Rows are written field by field or by copy and read back by type. Iteration
 * only reaches rows on which writeComplete has been called, in order. The capacity is fixed when
 * the block is built.
 */
package com.ixdaro.tech.records.internal.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.records.api.IWritableRecord;
import com.ixdaro.tech.records.internal.IByteRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FixedSizeRecordBlockTest {

	private final RecordFormat format = RecordFormatTest.format();

	@Test
	void storesTheCompletedRows() {
		final var block = new FixedSizeRecordBlock(3, format);
		final String[] tags = { "t" };
		// Each row write is bracketed by writeStarted and writeComplete; fields are addressed by
		// row, then field index.
		block.writeStarted(0);
		block.writeInt(0, 0, 1);
		block.write(0, 1, "a");
		block.writeDouble(0, 2, 2.5);
		block.writeBoolean(0, 3, true);
		block.write(0, 4, tags);
		block.writeComplete(0);
		final int[] fields = { 0, 1, 2, 3, 4 };
		block.writeStarted(1);
		// All five fields are copied into row 1, with nulls for name, price and tags.
		block.copy(format.newRecord(2, null, null, false, null), fields, 1, fields);
		block.writeComplete(1);
		// Row 2 is started but never completed: iteration stops before it.
		block.writeStarted(2);

		final List<IByteRecord> records = new ArrayList<>();
		block.forEach(records::add);
		assertEquals(List.of(format.newRecord(1, "a", 2.5, true, tags), format.newRecord(2, null, null, false, null)),
				records);
		assertEquals(format.newRecord(1, "a", 2.5, true, tags).hashCode(), records.get(0).hashCode());
		// A block of capacity zero has an empty iteration.
		assertFalse(new FixedSizeRecordBlock(0, format).iterator().hasNext());
	}

	@Test
	void readsAndWritesFieldsByType() {
		final var block = new FixedSizeRecordBlock(2, format);
		final int[] fields = { 0, 1, 2, 3, 4 };
		// These rows are never completed, yet typed reads by row and field still see them.
		block.copy(format.newRecord(1, "a", 2.5, true, null), fields, 0, fields);
		block.copy(format.newRecord(2, null, null, false, null), fields, 1, fields);

		assertEquals(1, block.readInt(0, 0));
		assertEquals(2.5, block.readDouble(0, 2));
		assertTrue(block.readBoolean(0, 3));
		// Row 1 has a null price, the third field, so isNull is true and read gives null.
		assertTrue(block.isNull(1, 2));
		assertNull(block.read(1, 2));
		assertFalse(block.isNull(1, 0));
		// A value written over a null clears its null flag.
		block.writeDouble(1, 2, 3.0);
		assertEquals(3.0, block.read(1, 2));
		// An int field is not a long.
		assertThrows(ClassCastException.class, () -> block.readLong(0, 0));

		// writeDefault puts the field's format default, here none for name.
		block.writeDefault(1, 1);
		assertEquals("none", block.read(1, 1));
		// The call returns 2 and resets the id of both rows to its default 0, replacing the 1 and
		// 2 written above.
		assertEquals(2, format.writeDefault(block, 0, new int[] { 0, 1 }, 2));
		assertEquals(0, block.readInt(1, 0));
		assertEquals(0, block.readInt(0, 0));
	}

	@Test
	void copiesAndTransfersByteRecords() {
		final var block = new FixedSizeRecordBlock(1, format);
		final int[] fields = { 0, 1, 2, 3, 4 };
		block.copy(format.newRecord(4, "d", 0.5, true, null), fields, 0, fields);
		block.writeComplete(0);
		// The iterator gives a record view of completed row 0.
		final IByteRecord record = block.iterator().next();

		final var other = new FixedSizeRecordBlock(1, format);
		// The byte record is copied into row 0 of the other block and compares equal to its
		// source.
		other.copy(record, 0);
		assertEquals(record, other.iterator().next());

		final IWritableRecord target = format.newRecord();
		record.transfer(target);
		assertEquals(format.newRecord(4, "d", 0.5, true, null), target);

		// ensureCapacity accepts the current size of one but refuses to grow; clear is not
		// supported.
		block.ensureCapacity(1);
		assertThrows(IllegalArgumentException.class, () -> block.ensureCapacity(2));
		assertThrows(UnsupportedOperationException.class, block::clear);
	}
}
