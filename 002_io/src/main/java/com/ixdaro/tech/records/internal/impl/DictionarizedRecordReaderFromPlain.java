package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.dictionaries.api.IDictionary;
import com.ixdaro.tech.dictionaries.api.IDictionaryProvider;
import com.ixdaro.tech.dictionaries.avinternal.IWritableDictionary;
import com.ixdaro.tech.records.api.IRecordAcceptor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;

/**
 * An IRecordReader that also dictionarizes values. This implies
 * that an IDictionaryProvider will be used to get the dictionaries and translate values. 
 */
public class DictionarizedRecordReaderFromPlain extends ARecordReader {
	
	/** The format of the dictionarized records. */
	protected final IRecordFormat dictionarizedFormat;
	/** The dictionary provider used to read a record and dictionarize it simultaneously. */
	protected final IDictionaryProvider dictionaries;
	/** The record reader giving access to the non-encoded tuple. */
	protected IRecordReader plainRecord;

	/**
	 * Constructs a reader that dictionarizes the values of a plain record.
	 * @param dictionarizedFormat The dictionarized record format.
	 * @param dictionaries The dictionary provider.
	 */
	public DictionarizedRecordReaderFromPlain(IRecordFormat dictionarizedFormat, IDictionaryProvider dictionaries){
		// The dictionary provider is looked up by the same field index as the plain record, so
		// both formats must list their fields in the same order.
		this.dictionaries = dictionaries;
		this.dictionarizedFormat = dictionarizedFormat;
	}

	/**
	 * Returns the inner plain record.
	 * @return The inner plain record.
	 */
	public IRecordReader getPlainRecord() {
		return this.plainRecord;
	}
	
	/**
	 * Sets the inner plain record.
	 * @param plainRecord The inner plain record.
	 */
	public void setPlainRecord(IRecordReader plainRecord) {
		this.plainRecord = plainRecord;
	}

	@Override
	public void transfer(Object[] tuple) {
		// A null format gives zero fields and leaves the tuple untouched; otherwise the tuple
		// needs at least getFieldCount() slots.
		final int fieldCount = this.dictionarizedFormat == null ? 0 : this.dictionarizedFormat.getFieldCount();
		for (int c = 0; c < fieldCount; c++)
			tuple[c] = read(c);
	}

	@Override
	public void transfer(IRecordAcceptor acceptor) {
		// Only array-based transfer is supported; this overload always throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IRecordFormat getFormat(){
		return this.dictionarizedFormat;
	}

	@Override
	public Object read(int fieldIndex) {
		// A field with no dictionary returns its plain value unchanged; a dictionarized field
		// returns the dictionary's mapping of the plain value.
		final IWritableDictionary<Object> dic = getWritableDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.read(fieldIndex);
		return dic.map(this.plainRecord.read(fieldIndex));
	}

	@Override
	public boolean readBoolean(int fieldIndex) {
		// Non-int primitive reads work only on fields with no dictionary, because a dictionarized
		// field's value is the int that the dictionary maps it to.
		final IDictionary<?> dic = this.dictionaries.getDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.readBoolean(fieldIndex);
		throw new UnsupportedOperationException("Cannot read 'boolean' value from a dictionarized value");
	}

	@Override
	@SuppressWarnings("unchecked")
	public int readInt(int fieldIndex) {
		// For a dictionarized field, the plain value is read as an object and the dictionary maps
		// it to an int, never through the plain readInt.
		final IWritableDictionary<Object> dic = getWritableDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.readInt(fieldIndex);
		return dic.map(this.plainRecord.read(fieldIndex));
	}

	@Override
	public long readLong(int fieldIndex) {
		final IDictionary<?> dic = this.dictionaries.getDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.readLong(fieldIndex);
		throw new UnsupportedOperationException("Cannot read 'long' value from a dictionarized value");
	}

	@Override
	public float readFloat(int fieldIndex) {
		final IDictionary<?> dic = this.dictionaries.getDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.readFloat(fieldIndex);
		throw new UnsupportedOperationException("Cannot read 'float' value from a dictionarized value");
	}

	@Override
	public double readDouble(int fieldIndex) {
		final IDictionary<?> dic = this.dictionaries.getDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.readDouble(fieldIndex);
		throw new UnsupportedOperationException("Cannot read 'double' value from a dictionarized value");
	}

	@Override
	public boolean isNull(int fieldIndex) {
		// Nullness is tested on the translated value, so this runs the dictionary lookup too.
		return read(fieldIndex) == null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int readHashCode(int fieldIndex) {
		final IWritableDictionary<Object> dic = getWritableDictionary(fieldIndex);
		if (dic == null) 
			return plainRecord.readHashCode(fieldIndex);
		// For a dictionarized field, the hash is that of the mapped int, not of the plain value.
		return Integer.hashCode(dic.map(this.plainRecord.read(fieldIndex)));
	}
	
	@SuppressWarnings("unchecked")
	private IWritableDictionary<Object> getWritableDictionary(int fieldIndex) {
		// Every non-null dictionary from the provider must be writable; any other kind fails this
		// cast with a ClassCastException.
		return (IWritableDictionary<Object>) this.dictionaries.getDictionary(fieldIndex);
	}

	@Override
	public boolean equals(Object o){
		return super.equals(o);
	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}

}
