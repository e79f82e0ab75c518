/*
 * Tests RecordFormat: field lookup, byte layout, default handling, type code flags and their
 * printed form, dictionarization of a string field and back, and a read-only base format that
 * refuses writes. format() builds the shared five-field format that FixedSizeRecordBlockTest and
 * RecordReadersTest also use.
 */
package com.ixdaro.tech.records.internal.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.dictionaries.avinternal.impl.HashDictionary;
import com.ixdaro.tech.dictionaries.internal.provider.impl.DomainDictionaryProvider;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IWritableRecord;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;

import org.junit.jupiter.api.Test;

class RecordFormatTest {

	/** id int, name nullable string, price nullable double, flag boolean, tags string array. */
	static RecordFormat format() {
		// The arrays run in parallel by field; only tags has a null default.
		return new RecordFormat(
				new String[] { "id", "name", "price", "flag", "tags" },
				new Object[] { 0, "none", 0d, false, null },
				new Class<?>[] { Integer.class, String.class, Double.class, Boolean.class, String[].class },
				new int[] { Types.INT, Types.STRING | Types.NULLABLE, Types.DOUBLE | Types.NULLABLE, Types.BOOLEAN,
						Types.STRING | Types.ARRAY | Types.NULLABLE });
	}

	@Test
	void describesFieldsAndLayout() {
		final RecordFormat format = format();
		assertEquals(List.of("id", "name", "price", "flag", "tags"), format.getFieldNames());
		assertEquals(2, format.getFieldIndex("price"));
		// An unknown name gives -1 and does not throw.
		assertEquals(-1, format.getFieldIndex("missing"));
		// Names are joined with commas and no spaces; an empty list gives the empty string.
		assertEquals("id,price", format.getFieldNames(new TIntArrayList(new int[] { 0, 2 })));
		assertEquals("", format.getFieldNames(new TIntArrayList()));
		// int 4 + double 8 + boolean 1 bytes, their three null bits in one byte, two object slots
		assertEquals(13, format.primitiveDataSize);
		assertEquals(1, format.nullFlagsSize);
		// The string and string-array fields are held as objects, outside the primitive bytes.
		assertEquals(2, format.objectFieldCount);

		// useDefault compares a value with the field's default, none for name.
		assertTrue(format.useDefault(1, "none"));
		assertFalse(format.useDefault(1, "other"));
		final IWritableRecord record = format.newRecord();
		record.write(1, "other");
		// writeDefault resets the record's field to its default, replacing other.
		format.writeDefault(record, 1);
		assertEquals("none", record.read(1));
	}

	@Test
	void typeCodesCarryTheirFlags() {
		// dictionarize adds the D flag on top of NULLABLE and ARRAY, while the content type stays
		// STRING.
		final int type = Types.dictionarize(Types.STRING | Types.NULLABLE | Types.ARRAY);
		assertEquals("STRING", Types.getContentTypeString(type));
		assertEquals("ZONED_DATE_TIME", Types.getContentTypeString(Types.ZONED_DATE_TIME));
		assertEquals("String[]", Types.getTypeString(type));
		// Flags print as letters in brackets, here D, A and N; passing true prints the D in lower
		// case.
		assertEquals("STRING [DAN]", CursorPrinter.buildFieldMeta(type));
		assertEquals("STRING [dAN]", CursorPrinter.buildFieldMeta(type, true));
		// A type with no flags prints empty brackets.
		assertEquals("OBJECT []", CursorPrinter.buildFieldMeta(Types.OBJECT));
		// undictionarize removes only the dictionary flag and keeps the others.
		assertEquals(Types.STRING | Types.NULLABLE | Types.ARRAY, Types.undictionarize(type));
	}

	@Test
	void dictionarizesAndBack() {
		final HashDictionary<String> names = new HashDictionary<>();
		names.map("a");
		// none is mapped second, and its position 1 becomes the name field's default below.
		names.map("none");
		final var dictionaries = new DomainDictionaryProvider(null, names);

		final IRecordFormat dictionarized = IRecordFormat.dictionarize(format(), dictionaries);
		assertTrue(Types.isDictionarized(dictionarized.getType(1)));
		assertFalse(Types.isDictionarized(dictionarized.getType(0)));
		assertEquals(1, dictionarized.getDefault(1));
		assertEquals(String.class, dictionarized.getContentClass(1));
		// The original type codes stay available after dictionarization.
		assertArrayEquals(format().types, dictionarized.getNonDictionarizedTypes());
		// The name is now an int position among the primitive values.
		assertEquals(17, ((RecordFormat) dictionarized).primitiveDataSize);
		assertEquals(1, ((RecordFormat) dictionarized).objectFieldCount);

		// undictionarize maps types and defaults back: position 1 becomes none again, and id keeps
		// its default 0.
		final IRecordFormat plain = IRecordFormat.undictionarize(dictionarized, dictionaries);
		assertEquals(format().getType(1), plain.getType(1));
		assertEquals("none", plain.getDefault(1));
		assertEquals(0, plain.getDefault(0));
	}

	@Test
	void readonlyFormatRefusesWrites() {
		final RecordFormat format = format();
		// The anonymous subclass supplies only the read side, delegating to format; each writing
		// call below then throws.
		final AReadonlyRecordFormat readonly = new AReadonlyRecordFormat() {
			public int getFieldCount() { return format.getFieldCount(); }
			public String getFieldName(int index) { return format.getFieldName(index); }
			public int getFieldIndex(String name) { return format.getFieldIndex(name); }
			public Class<?> getContentClass(int index) { return format.getContentClass(index); }
			public int getType(int index) { return format.getType(index); }
			public Object getDefault(int index) { return format.getDefault(index); }
			public List<String> getFieldNames() { return format.getFieldNames(); }
		};
		assertThrows(UnsupportedOperationException.class, readonly::newRecord);
		assertThrows(UnsupportedOperationException.class, () -> readonly.newRecord(1, "a", 2d, true, null));
		assertThrows(UnsupportedOperationException.class, () -> readonly.writeDefault(format.newRecord(), 0));
		assertThrows(UnsupportedOperationException.class,
				() -> readonly.writeDefault(new FixedSizeRecordBlock(1, format), 0, new int[] { 0 }, 1));
		assertThrows(UnsupportedOperationException.class, () -> readonly.useDefault(0, 0));
		assertThrows(UnsupportedOperationException.class, () -> readonly.writeExternal(null));
	}
}
