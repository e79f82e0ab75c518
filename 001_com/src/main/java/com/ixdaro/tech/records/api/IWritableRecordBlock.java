package com.ixdaro.tech.records.api;

/**
 * A block of records, addressed by row, that can be written. A row is written between
 * {@link #writeStarted(int)} and {@link #writeComplete(int)}.
 *
 * @param <T> the type of the records held
 */
public interface IWritableRecordBlock<T extends IRecordReader> {

  /** @return the format of the records */
  IRecordFormat getRecordFormat();

  /** @return the number of rows that this block can hold */
  int getCapacity();

  /**
   * Makes sure that this block can hold the given number of rows.
   *
   * @param capacity the number of rows needed
   * @throws IllegalArgumentException if the block cannot hold them
   */
  void ensureCapacity(int capacity) throws IllegalArgumentException;

  /** Starts the writing of a row. */
  void writeStarted(int position);

  /** Ends the writing of a row, which then holds a record. */
  void writeComplete(int position);

  /** Writes a value, null for a null field, into a field of a row. */
  void write(int position, int fieldIndex, Object fieldValue);

  /** Writes a boolean into a field of a row. */
  void writeBoolean(int position, int fieldIndex, boolean fieldValue);

  /** Writes an int into a field of a row. */
  void writeInt(int position, int fieldIndex, int fieldValue);

  /** Writes a long into a field of a row. */
  void writeLong(int position, int fieldIndex, long fieldValue);

  /** Writes a float into a field of a row. */
  void writeFloat(int position, int fieldIndex, float fieldValue);

  /** Writes a double into a field of a row. */
  void writeDouble(int position, int fieldIndex, double fieldValue);

  /** Writes the format's default value into a field of a row. */
  void writeDefault(int position, int fieldIndex);

  /**
   * Copies fields of a record into a row: field <code>sourcePositions[k]</code> of the record goes
   * to field <code>destPositions[k]</code> of row <code>destIndex</code>.
   *
   * @param record the record to read
   * @param sourcePositions the fields to read
   * @param destIndex the row to write
   * @param destPositions the fields to write
   */
  void copy(IRecordReader record, int[] sourcePositions, int destIndex, int[] destPositions);

  /** Removes every record of this block. */
  void clear();
}
