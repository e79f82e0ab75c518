/*
 * Tests a reader that shows a plain record of a city string and a long amount as a dictionarized
 * record. The city is replaced by its position in a hash dictionary, mapped when read, and the
 * amount passes through unchanged. The tests check that positions follow first-seen order and that
 * the reader equals and hashes like a dictionarized record with the same values. They also check
 * that a dictionarized field can only be read as an int.
 */
package com.ixdaro.tech.records.internal.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.dictionaries.avinternal.impl.HashDictionary;
import com.ixdaro.tech.dictionaries.internal.provider.impl.DomainDictionaryProvider;
import com.ixdaro.tech.records.api.IRecordFormat;

import org.junit.jupiter.api.Test;

class DictionarizedRecordReaderFromPlainTest {

	/**
	 * The city field is nullable with the default "none", and the amount is a long with the
	 * default 0L.
	 */
	private final RecordFormat plain = new RecordFormat(
			new String[] { "city", "amount" },
			new Object[] { "none", 0L },
			new Class<?>[] { String.class, Long.class },
			new int[] { Types.STRING | Types.NULLABLE, Types.LONG });

	private final HashDictionary<String> cities = new HashDictionary<>();
	/**
	 * The provider wraps the cities dictionary, so positions handed out while reading can be
	 * looked up in cities.
	 */
	private final DomainDictionaryProvider dictionaries = new DomainDictionaryProvider(cities);

	@Test
	void readsPlainValuesAsDictionaryPositions() {
		// Mapping the default first gives it position 0, so Paris later takes 1 and Lyon takes 2.
		cities.map("none");
		final IRecordFormat format = IRecordFormat.dictionarize(plain, dictionaries);
		final var reader = new DictionarizedRecordReaderFromPlain(format, dictionaries);

		reader.setPlainRecord(plain.newRecord("Paris", 5L));
		// read gives the position as an int, not the string Paris.
		assertEquals(1, reader.read(0));
		assertEquals(5L, reader.readLong(1));
		reader.setPlainRecord(plain.newRecord("Lyon", 7L));
		assertEquals(2, reader.readInt(0));
		// Paris is already mapped, so it keeps position 1 rather than getting a new one.
		reader.setPlainRecord(plain.newRecord("Paris", 8L));
		assertArrayEquals(new Object[] { 1, 8L }, reader.toTuple());
		assertEquals("Paris", cities.read(1));
		// The reader is compared with a record built directly in the dictionarized format from the
		// same values.
		assertEquals(format.newRecord(1, 8L), reader);
		assertEquals(format.newRecord(1, 8L).hashCode(), reader.hashCode());
	}

	@Test
	void dictionarizedFieldsAreOnlyInts() {
		final IRecordFormat format = IRecordFormat.dictionarize(plain, dictionaries);
		final var reader = new DictionarizedRecordReaderFromPlain(format, dictionaries);
		// A null value gets a position like any other.
		reader.setPlainRecord(plain.newRecord(null, 1L));
		// The field holds the position 0, not the null, so it does not read as null.
		assertFalse(reader.isNull(0));
		assertEquals(0, reader.readInt(0));
		assertNull(cities.read(0));
		// The hash of a dictionarized field is the hash of its int position.
		assertEquals(Integer.hashCode(0), reader.readHashCode(0));

		assertThrows(UnsupportedOperationException.class, () -> reader.readLong(0));
		assertThrows(UnsupportedOperationException.class, () -> reader.readDouble(0));
		assertThrows(UnsupportedOperationException.class, () -> reader.readFloat(0));
		assertThrows(UnsupportedOperationException.class, () -> reader.readBoolean(0));
		// Copying the reader into a plain record is refused as well.
		assertThrows(UnsupportedOperationException.class, () -> reader.transfer(plain.newRecord()));
	}
}
