package com.ixdaro.tech.records.internal;

/**
 * A block of {@link IByteRecord}s sharing three buffers, record after record, and read by row and
 * field.
 */
public interface IByteRecordBlock extends Iterable<IByteRecord> {

  /** @return the buffer of primitive values */
  byte[] getPrimitiveData();

  /** @return the buffer of null flags */
  byte[] getNullFlags();

  /** @return the buffer of object values */
  Object[] getObjectData();

  /** @return whether a field of a row is null */
  boolean isNull(int position, int fieldIndex);

  /** @return the value of a field of a row, null for a null field */
  Object read(int position, int fieldIndex);

  /** @return the int value of a field of a row */
  int readInt(int position, int fieldIndex);

  /** @return the long value of a field of a row */
  long readLong(int position, int fieldIndex);

  /** @return the double value of a field of a row */
  double readDouble(int position, int fieldIndex);

  /** @return the float value of a field of a row */
  float readFloat(int position, int fieldIndex);

  /** @return the boolean value of a field of a row */
  boolean readBoolean(int position, int fieldIndex);
}
