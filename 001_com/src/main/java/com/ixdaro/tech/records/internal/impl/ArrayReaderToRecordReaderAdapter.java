/*
 * Presents an IPositionalReader as a record reader whose format is supplied by the caller. Each
 * field index is passed straight to the reader as its position, while name lookup, equality,
 * hashing and printing come from ARecordReader. Nothing here checks that the format matches what
 * the reader holds, so the two must agree on field count and types.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;
import com.ixdaro.tech.records.api.IRecordFormat;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Adapt an {@link IPositionalReader} into an {@link IRecordReader} with a user specified format.
 *
 */
@AllArgsConstructor
public final class ArrayReaderToRecordReaderAdapter extends ARecordReader {

	/** The user specified format */
	@Getter
	private final IRecordFormat format;

	/** The underlying positional reader */
	private final IPositionalReader reader;

	@Override
	public boolean isNull(int position) {
		// Field index and reader position are the same number, with no offset or remapping.
		return reader.isNull(position);
	}

	@Override
	public Object read(int position) {
		return reader.read(position);
	}

	@Override
	public boolean readBoolean(int position) {
		return reader.readBoolean(position);
	}

	@Override
	public int readInt(int position) {
		return reader.readInt(position);
	}

	@Override
	public long readLong(int position) {
		return reader.readLong(position);
	}

	@Override
	public double readDouble(int position) {
		return reader.readDouble(position);
	}

	@Override
	public float readFloat(int position) {
		return reader.readFloat(position);
	}

}
