/*
 * Makes every record-creation and default-writing operation of a record format fail with
 * UnsupportedOperationException, so subclasses only need to supply the reading side of
 * IRecordFormat. Serialization through writeExternal and readExternal is rejected in the same way,
 * with its own message.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IWritableRecord;
import com.ixdaro.tech.records.api.IWritableRecordBlock;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Implementation of {@link IRecordFormat} for the read-only cases.
 *
 */
public abstract class AReadonlyRecordFormat implements IRecordFormat {

	/**
	 * Unlike the other writing methods, useDefault is not final, so a subclass may answer it
	 * instead of throwing.
	 */
	@Override
	public boolean useDefault(int fieldIndex, Object value) {
		return throwForReadonly();
	}

	@Override
	public final IWritableRecord newRecord() {
		return throwForReadonly();
	}

	@Override
	public final IRecord newRecord(Object... tuple) {
		return throwForReadonly();
	}

	@Override
	public final void writeDefault(IWritableRecord writableRecord, int fieldIndex) {
		throwForReadonly();
	}

	@Override
	public final int writeDefault(IWritableRecordBlock<?> records, int fieldIndex, int[] fromRows,
			int numRows) {
		return throwForReadonly();
	}

	/**
	 * The generic return type lets one helper serve methods that return boolean, int, records or
	 * nothing; it never returns because it always throws.
	 */
	private static <T> T throwForReadonly() {
		throw new UnsupportedOperationException("This record can only be read.");
	}

	@Override
	public final void writeExternal(ObjectOutput out) {
		throw throwNotSerializable();
	}

	@Override
	public final void readExternal(ObjectInput in) {
		throw throwNotSerializable();
	}

	/**
	 * The helper throws the exception itself, so the throw at each call site is never reached; the
	 * return type only lets callers write it as a throw statement.
	 */
	private static UnsupportedOperationException throwNotSerializable() {
		throw new UnsupportedOperationException("Non-serializable format.");
	}

}
