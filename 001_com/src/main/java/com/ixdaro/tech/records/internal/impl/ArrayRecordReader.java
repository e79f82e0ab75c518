package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;

import java.util.Objects;

/**
 * Implementation of {@link IRecordReader} that uses an object array as its underlying storage.
 *
 */
public class ArrayRecordReader extends ARecordReader {

	/** The array into which read values */
	protected final Object[] underlying;

	/**
	 * The corresponding format of the array. Not necessarily the same as {@link #underlying} type.
	 **/
	protected final IRecordFormat format;

	/**
	 * Constructor.
	 *
	 * @param underlying the object array to use as underlying storage.
	 * @param format the format of the record.
	 */
	public ArrayRecordReader(final Object[] underlying, final IRecordFormat format) {
		super();
		this.underlying = underlying;
		this.format = format;
	}

	@Override
	public Object read(final String fieldName) {
		return read(format.getFieldIndex(fieldName));
	}

	@Override
	public Object read(final int position) {
		return this.<Object>readValue(position);
	}

	@Override
	public boolean isNull(int position) {
		return this.<Object>readValue(position) == null;
	}

	@Override
	public boolean readBoolean(int position) {
		// This unboxes the stored value, which must be a Boolean. A null element throws
		// NullPointerException, and any other type throws ClassCastException. The other typed
		// reads follow the same rule for their own box type.
		return this.<Boolean>readValue(position);
	}

	@Override
	public int readInt(int position) {
		return this.<Integer>readValue(position);
	}

	@Override
	public long readLong(int position) {
		return this.<Long>readValue(position);
	}

	@Override
	public double readDouble(int position) {
		return this.<Double>readValue(position);
	}

	@Override
	public float readFloat(int position) {
		return this.<Float>readValue(position);
	}

	/**
	 * Reads and returns the Object stored at the given position.
	 *
	 * @param position the position of the field
	 * @param <T>      the type of the read object
	 * @return the read object
	 */
	protected <T> T readValue(int position) {
		// The cast is unchecked, so a type mismatch only surfaces where the caller uses or unboxes
		// the value.
		return (T) this.underlying[position];
	}

	@Override
	public IRecordFormat getFormat() {
		return this.format;
	}

	@Override
	public IRecordReader copy() {
		// The array is cloned, so the copy does not see later changes to this reader's array. The
		// element objects themselves are shared.
		return new ArrayRecordReader(underlying.clone(), format);
	}

	@Override
	public int readHashCode(int fieldIndex) {
		// A null value hashes to 0.
		return Objects.hashCode(this.<Object>readValue(fieldIndex));
	}


}
