/*
 * Reads one row of a table cursor at a time as a record: setRow moves the held cursor to a row,
 * and every read by field index then returns that row's column value. The cursor is held, not
 * copied, so moving it elsewhere changes what this reader returns, and callers position it with
 * setRow before reading. transfer goes through Records.transfer, while per-field hash codes are
 * not supported.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.chunks.internal.cursor.ITableCursor;
import com.ixdaro.tech.records.api.IRecordAcceptor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.internal.IRecordSetReader;

import lombok.AllArgsConstructor;

/**
 * Implementation of {@link IRecordReader} that use an {@link ITableCursor} as the underlying
 * storage.
 *
 */
@AllArgsConstructor
public class ChunkRecordReader extends ARecordReader implements IRecordSetReader {

	private final IRecordFormat recordFormat;

	/**
	 * This cursor is shared with the caller; its current row is the record this reader exposes.
	 */
	private final ITableCursor cursor;

	@Override
	public void setRow(int row) {
		// Only the cursor moves; no values are cached here, so earlier reads are not kept.
		this.cursor.moveToRow(row);
	}

	@Override
	public IRecordFormat getFormat() {
		return recordFormat;
	}

	@Override
	public boolean isNull(int position) {
		return cursor.isNull(position);
	}

	@Override
	public Object read(int position) {
		return cursor.read(position);
	}

	@Override
	public boolean readBoolean(int position) {
		return cursor.readBoolean(position);
	}

	@Override
	public int readInt(int position) {
		return cursor.readInt(position);
	}

	@Override
	public long readLong(int position) {
		return cursor.readLong(position);
	}

	@Override
	public double readDouble(int position) {
		return cursor.readDouble(position);
	}

	@Override
	public float readFloat(int position) {
		return cursor.readFloat(position);
	}

	@Override
	public void transfer(IRecordAcceptor transferSink) {
		Records.transfer(this, transferSink);
	}

	@Override
	public int readHashCode(int position) {
		// Per-field hashing always fails here, so any code path that needs readHashCode cannot use
		// this reader.
		throw new UnsupportedOperationException();
	}

}
