/*
 * Supplies name-based field reads, equality, hashing and a printable form for record readers, all
 * built on the subclass's getFormat, index-based read and toTuple. equals and hashCode both
 * delegate to Records, so they stay consistent.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecordReader;

import java.util.Arrays;

/**
 * Abstract implementation of an {@link IRecordReader}. It provides implementations for:
 * <ul>
 * <li>{@link #read(String)}</li>
 * <li>{@link #hashCode()}</li>
 * </ul>
 *
 */
public abstract class ARecordReader implements IRecordReader {

	@Override
	public Object read(final String fieldName) {
		final var fieldIndex = this.getFormat().getFieldIndex(fieldName);
		// The format reports an unknown name as index -1, which becomes an
		// IllegalArgumentException naming this record and the field.
		if (-1 == fieldIndex) {
			throw new IllegalArgumentException(
					"Record " + this + " does not have a field named '" + fieldName + "'.");
		}
		return this.read(fieldIndex);
	}

	@Override
	public int hashCode() {
		return Records.hashCode(this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof IRecordReader)) {
			return false;
		}
		// Any IRecordReader, even one of another class, is equal when Records.sameContent finds
		// the same content.
		return Records.sameContent(this, (IRecordReader) obj);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + Arrays.toString(this.toTuple());
	}
}
