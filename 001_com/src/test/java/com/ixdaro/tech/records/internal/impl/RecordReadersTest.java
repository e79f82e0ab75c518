/*
 * Tests record readers over different sources: an Object array, an adapter over another reader, a
 * ChunkRecordReader over a table cursor, and RecordReaderMapper, which shows a record's fields
 * under other indices. Equality and hash codes go by content, so readers of different classes
 * compare equal when their values match.
 */
package com.ixdaro.tech.records.internal.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.chunks.internal.cursor.ITableCursor;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecord;
import com.ixdaro.tech.records.internal.IRecordMapper;
import com.ixdaro.tech.records.internal.impl.RecordReaderMapper.IdentityRecordMapper;
import com.ixdaro.tech.records.internal.impl.RecordReaderMapper.RecordMapper;

import org.junit.jupiter.api.Test;

class RecordReadersTest {

	private final RecordFormat format = RecordFormatTest.format();

	@Test
	void recordsCompareByContentWhateverTheirImplementation() {
		final IRecord record = format.newRecord(1, null, 2.5, true, null);
		// This reader reads directly from the given array, interpreted by the format.
		final ArrayRecordReader plain = new ArrayRecordReader(new Object[] { 1, null, 2.5, true, null }, format);
		assertEquals(plain, record);
		assertEquals(plain.hashCode(), record.hashCode());
		assertNotEquals(plain, format.newRecord(2, null, 2.5, true, null));
		// Comparing with a non-record gives false and does not throw.
		assertNotEquals(plain, "not a record");
		assertEquals("ArrayRecordReader[1, null, 2.5, true, null]", plain.toString());

		final IWritableRecord target = format.newRecord();
		// transfer writes each field into the target record, which then equals the source and
		// yields the same tuple.
		record.transfer(target);
		assertEquals(record, target);
		assertArrayEquals(new Object[] { 1, null, 2.5, true, null }, target.toTuple());
	}

	@Test
	void adaptersReadThroughTheirSource() {
		final Object[] values = { 7, "b", 1.5, false, null };
		final var adapter = new ArrayReaderToRecordReaderAdapter(format, new ArrayRecordReader(values, format));
		assertEquals(7, adapter.readInt(0));
		assertEquals(1.5, adapter.readDouble(2));
		assertTrue(adapter.isNull(4));
		// A name is resolved through the format; an unknown name throws IllegalArgumentException.
		assertEquals("b", adapter.read("name"));
		assertThrows(IllegalArgumentException.class, () -> adapter.read("missing"));
		// The copy keeps the values, not the source.
		final IRecordReader copy = adapter.copy();
		values[1] = "changed";
		assertEquals(format.newRecord(7, "b", 1.5, false, null), copy);

		final Object[][] rows = { { 1, "a", 1.0, true, null }, { 2, null, 2.0, false, null } };
		// A minimal ITableCursor: moveToRow selects an array row, and isNull and read index into
		// it by position.
		final ITableCursor table = new ITableCursor() {
			int row;

			public void moveToRow(int row) { this.row = row; }

			public boolean isNull(int position) { return rows[row][position] == null; }

			public Object read(int position) { return rows[row][position]; }
		};
		final var chunk = new ChunkRecordReader(format, table);
		// After setRow(1), reads come from the second array row.
		chunk.setRow(1);
		assertEquals(2, chunk.readInt(0));
		assertTrue(chunk.isNull(1));
		final IWritableRecord target = format.newRecord();
		chunk.transfer(target);
		assertEquals(format.newRecord(rows[1]), target);
		// Moving back to row 0 works, so rows can be read in any order.
		chunk.setRow(0);
		assertEquals("a", chunk.read("name"));
		// readHashCode is not supported on a chunk reader.
		assertThrows(UnsupportedOperationException.class, () -> chunk.readHashCode(0));
	}

	@Test
	void mappersShowFieldsUnderOtherIndices() {
		// Target slot 1 is not mapped.
		final int[] mapping = RecordReaderMapper.createMapping(3, new int[] { 2, 0 }, new int[] { 0, 2 });
		// Three slots result: target 0 reads source 2, target 2 reads source 0, and -1 marks
		// target 1.
		assertArrayEquals(new int[] { 2, -1, 0 }, mapping);

		final IRecord record = format.newRecord(1, "a", 2.5, true, null);
		// The mapper starts with no underlying record; setUnderlying attaches one and returns the
		// same mapper, so calls can be chained.
		final var mapper = new RecordReaderMapper(null, mapping);
		assertEquals("[underlying=null]", mapper.toString());
		assertSame(mapper, mapper.setUnderlying(record));
		// toString prints the mapped values, with _ for the unmapped slot.
		assertEquals("[2.5,_, 1]", mapper.toString());
		assertEquals(2.5, mapper.readDouble(0));
		assertEquals(1, mapper.readInt(2));
		// Reading the unmapped slot uses the index -1 and throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> mapper.read(1));
		assertThrows(UnsupportedOperationException.class, () -> mapper.transfer(new Object[3]));

		// RecordMapper is bound to its record at construction and refuses a later setUnderlying.
		final var recordMapper = new RecordMapper(mapping, record);
		assertEquals(1, recordMapper.read(2));
		assertThrows(IllegalStateException.class, () -> recordMapper.setUnderlying(record));

		// The identity mapper passes reads through, by name too, but has no format of its own.
		final IRecordMapper identity = new IdentityRecordMapper().setUnderlying(record);
		assertEquals("a", identity.read("name"));
		assertThrows(UnsupportedOperationException.class, identity::getFormat);
	}
}
