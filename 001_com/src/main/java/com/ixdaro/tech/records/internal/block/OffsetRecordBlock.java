package com.ixdaro.tech.records.internal.block;

import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecordBlock;

/**
 * A view of another block from a row on: row r of this view is row offset + r of the underlying
 * block. It lets a writer that starts at row 0 append after the rows already written.
 *
 * @param <T> the type of the records held
 */
public class OffsetRecordBlock<T extends IRecordReader> extends ARecordBlock<T> {

  /** The block written into. */
  protected final IWritableRecordBlock<T> underlying;
  /** The row of the underlying block where this view starts. */
  protected int offset;

  /**
   * Constructor, with an offset of 0.
   *
   * @param underlying the block written into
   */
  public OffsetRecordBlock(IWritableRecordBlock<T> underlying) {
    this.underlying = underlying;
  }

  /**
   * Moves the start of this view.
   *
   * @param offset the row of the underlying block where this view starts
   */
  public void setOffset(int offset) {
    this.offset = offset;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return underlying.getRecordFormat();
  }

  @Override
  public int getCapacity() {
    return underlying.getCapacity() - offset;
  }

  @Override
  public void ensureCapacity(int capacity) {
    underlying.ensureCapacity(offset + capacity);
  }

  @Override
  public void writeStarted(int position) {
    underlying.writeStarted(offset + position);
  }

  @Override
  public void writeComplete(int position) {
    underlying.writeComplete(offset + position);
  }

  @Override
  public void write(int position, int fieldIndex, Object fieldValue) {
    underlying.write(offset + position, fieldIndex, fieldValue);
  }

  @Override
  public void writeBoolean(int position, int fieldIndex, boolean fieldValue) {
    underlying.writeBoolean(offset + position, fieldIndex, fieldValue);
  }

  @Override
  public void writeInt(int position, int fieldIndex, int fieldValue) {
    underlying.writeInt(offset + position, fieldIndex, fieldValue);
  }

  @Override
  public void writeLong(int position, int fieldIndex, long fieldValue) {
    underlying.writeLong(offset + position, fieldIndex, fieldValue);
  }

  @Override
  public void writeFloat(int position, int fieldIndex, float fieldValue) {
    underlying.writeFloat(offset + position, fieldIndex, fieldValue);
  }

  @Override
  public void writeDouble(int position, int fieldIndex, double fieldValue) {
    underlying.writeDouble(offset + position, fieldIndex, fieldValue);
  }

  @Override
  public void writeDefault(int position, int fieldIndex) {
    underlying.writeDefault(offset + position, fieldIndex);
  }

  @Override
  public void copy(IRecordReader record, int[] sourcePositions, int destIndex, int[] destPositions) {
    underlying.copy(record, sourcePositions, offset + destIndex, destPositions);
  }

  @Override
  public void clear() {
    // Only the rows of the view could be cleared, and blocks clear all their rows.
    throw new UnsupportedOperationException("An offset view cannot be cleared");
  }
}
