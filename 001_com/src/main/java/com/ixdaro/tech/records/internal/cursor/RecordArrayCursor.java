package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecordBlock;

/**
 * A {@link RecordArrayCursor} is cursor over some records.
 *
 */
public class RecordArrayCursor extends ACursor {
  /** The format */
  protected final IRecordFormat recordFormat;
  /** The records */
  protected final IRecord[] records;
  /** Current position */
  protected int position;

  /**
   * Constructs a {@link RecordArrayCursor} using the given
   * {@link IRecordFormat format} and list of {@link IRecord records}.
   *
   * @param format  The format of the records
   * @param records The records
   */
  public RecordArrayCursor(IRecordFormat format, IRecord[] records) {
    this.recordFormat = format;
    this.records = records;
    // -1 means before the first record; the first next() moves to 0.
    this.position = -1;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return this.recordFormat;
  }

  @Override
  public boolean hasNext() {
    return this.position + 1 < records.length;
  }

  @Override
  public boolean next() {
    if (this.position + 1 < records.length) {
      this.position++;
      return true;
    }
    return false;
  }

  @Override
  public int getCurrentRow() {
    ensureNext();
    return this.position;
  }

  @Override
  public IRecordReader getRecord() {
    ensureNext();
    return this.records[this.position];
  }

  /**
   * Ensure the {@link #next()} call was made correctly.
   */
  protected void ensureNext() {
    // Reading before the first next() fails. After the end, position stays on the last record, so
    // it remains readable.
    if (this.position == -1) {
      throw new IllegalStateException("next should have been called");
    }
  }

  @Override
  public int transfer(IWritableRecordBlock<? extends IRecordReader> recordsBuffer, int[] rowsBuffer, int size) {
    // an empty cursor has nothing to transfer
    if (this.records.length == 0) {
      return 0;
    }
    // force transfer all fields of records
    final int[] fields = new int[this.records[0].getFormat().getFieldCount()];
    // The identity list 0..n-1 is used for both the source and target fields, so field f copies
    // into field f. n comes from the first record's format.
    for (int f = 0; f < fields.length; f++) {
      fields[f] = f;
    }
    // Only records not yet consumed are sent. Example: 5 records, position 1 and size 10 give
    // min(3, 10) = 3.
    final int numToTransfer = Math.min(this.records.length - (this.position + 1), size);
    // Target rows always start at 0 on every call, so the block must hold numToTransfer rows.
    recordsBuffer.ensureCapacity(numToTransfer);
    for (int i = 0; i < numToTransfer; i++) {
      // Each row is bracketed by writeStarted and writeComplete around its copy.
      recordsBuffer.writeStarted(i);
      // Pre-incrementing consumes the record, so later next() or transfer calls skip it;
      // rowsBuffer needs numToTransfer slots.
      recordsBuffer.copy(this.records[++this.position], fields, i, fields);
      rowsBuffer[i] = i;
      recordsBuffer.writeComplete(i);
    }

    return numToTransfer;
  }

  @Override
  public void close() {
    // nothing to do
  }
}
