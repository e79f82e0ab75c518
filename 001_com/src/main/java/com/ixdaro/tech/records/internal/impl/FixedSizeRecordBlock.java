package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;

import java.util.BitSet;

/**
 * The plain {@link AWritableFixedSizeRecordBlock}: it holds the rows whose writing was completed.
 * Cursor transfers write into it.
 */
public class FixedSizeRecordBlock extends AWritableFixedSizeRecordBlock {

	/** The rows whose writing was completed. */
	protected final BitSet written = new BitSet();

	/**
	 * Constructor.
	 *
	 * @param recordCount the fixed capacity in number of records
	 * @param recordsFormat the format of the records, a {@link RecordFormat}
	 */
	public FixedSizeRecordBlock(int recordCount, IRecordFormat recordsFormat) {
		super(recordCount, recordsFormat);
	}

	@Override
	public void writeStarted(int position) {
		// A row being rewritten holds no record until its writing completes.
		written.clear(position);
	}

	@Override
	public void writeComplete(int position) {
		written.set(position);
	}

	@Override
	protected boolean hasRecord(int position) {
		return written.get(position);
	}

	@Override
	public void copy(IRecordReader record, int[] sourcePositions, int destIndex, int[] destPositions) {
		for (var k = 0; k < sourcePositions.length; k++) {
			write(destIndex, destPositions[k], record.read(sourcePositions[k]));
		}
	}
}
