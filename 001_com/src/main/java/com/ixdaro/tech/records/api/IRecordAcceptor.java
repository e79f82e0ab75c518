package com.ixdaro.tech.records.api;

/**
 * Receives the values of a record, field by field, between {@link #transferStarted(int)} and
 * {@link #transferComplete()}.
 *
 * @see IRecordReader#transfer(IRecordAcceptor)
 */
public interface IRecordAcceptor {

  /**
   * Called before the first value of a record.
   *
   * @param fieldCount the number of fields of the record
   */
  void transferStarted(int fieldCount);

  /**
   * Receives the value of one field.
   *
   * @param fieldIndex the index of the field
   * @param value the value, null for a null field
   */
  void write(int fieldIndex, Object value);

  /** Called after the last value of a record. */
  void transferComplete();
}
