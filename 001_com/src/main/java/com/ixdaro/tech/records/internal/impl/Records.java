package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecordAcceptor;
import com.ixdaro.tech.records.api.IRecordReader;

import java.util.Objects;

/**
 * Operations shared by the record readers.
 */
public final class Records {

	private Records() {}

	/**
	 * Gives every value of a record to an acceptor, in field order.
	 *
	 * @param record the record to read
	 * @param acceptor the acceptor of its values
	 */
	public static void transfer(final IRecordReader record, final IRecordAcceptor acceptor) {
		final int fieldCount = record.getFormat().getFieldCount();
		acceptor.transferStarted(fieldCount);
		for (var i = 0; i < fieldCount; i++) {
			acceptor.write(i, record.read(i));
		}
		acceptor.transferComplete();
	}

	/**
	 * Copies the values of a record into a new record of the same format, which later changes of
	 * the source do not reach.
	 *
	 * @param record the record to copy
	 * @return the copy
	 */
	public static IRecordReader copy(final IRecordReader record) {
		final Object[] values = new Object[record.getFormat().getFieldCount()];
		for (var i = 0; i < values.length; i++) {
			values[i] = record.read(i);
		}
		return new ArrayRecordReader(values, record.getFormat());
	}

	/**
	 * Hashes a record from the hash codes of its values ({@link IRecordReader#readHashCode(int)}),
	 * so that records of {@link #sameContent same content} have the same hash code.
	 *
	 * @param record the record to hash
	 * @return its hash code
	 */
	public static int hashCode(final IRecordReader record) {
		final int fieldCount = record.getFormat().getFieldCount();
		var hash = 1;
		for (var i = 0; i < fieldCount; i++) {
			hash = 31 * hash + record.readHashCode(i);
		}
		return hash;
	}

	/**
	 * Tells whether two records hold equal values in the same order, whatever their
	 * implementations.
	 *
	 * @param first a record
	 * @param second another record
	 * @return whether they have as many fields, with equal values
	 */
	public static boolean sameContent(final IRecordReader first, final IRecordReader second) {
		final int fieldCount = first.getFormat().getFieldCount();
		if (fieldCount != second.getFormat().getFieldCount()) {
			return false;
		}
		for (var i = 0; i < fieldCount; i++) {
			if (!Objects.equals(first.read(i), second.read(i))) {
				return false;
			}
		}
		return true;
	}
}
