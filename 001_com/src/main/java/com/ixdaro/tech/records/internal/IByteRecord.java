package com.ixdaro.tech.records.internal;

import com.ixdaro.tech.records.api.IRecord;

/**
 * A record whose values are stored in byte buffers, laid out by its
 * {@link com.ixdaro.tech.records.internal.impl.RecordFormat}: primitive values, null flags of the
 * primitive fields, and object values, each from its offset.
 */
public interface IByteRecord extends IRecord {

  /** @return the buffer of primitive values */
  byte[] getPrimitiveData();

  /** @return where this record starts in {@link #getPrimitiveData()} */
  int getPrimitiveDataOffset();

  /** @return the buffer of null flags */
  byte[] getNullFlags();

  /** @return where this record starts in {@link #getNullFlags()} */
  int getNullFlagsOffset();

  /** @return the buffer of object values */
  Object[] getObjectData();

  /** @return where this record starts in {@link #getObjectData()} */
  int getObjectDataOffset();
}
