package com.ixdaro.tech.records.internal;

import com.ixdaro.tech.records.api.IWritableRecordBlock;

/**
 * A {@link IWritableByteRecordBlock} is a {@link IWritableRecordBlock} whose underlying record
 * implementation is {@link IByteRecord}.
 */
public interface IWritableByteRecordBlock extends IByteRecordBlock,
    IWritableRecordBlock<IByteRecord> {

  /**
   * Writes a default value into row recordIndex; the slot is addressed by offset, not by the field
   * index used in IRecordFormat.writeDefault.
   */
  void writeDefault(int recordIndex, int offset);

  /**
   * Transfers the row of <code>sourceRecord</code> into the row <code>targetIndex</code> into this,
   * where <code>writeStarted</code> was already called <em>but not</em> <code>writeComplete</code>.
   *
   * <p>After this method has been called, a call to
   * <code>writeComplete(targetIndex)</code> is expected.
   *
   * <p>Transfer of <em>dictionaryId</em> fields is possible, although it requires a perfect match of
   * the underlying dictionaries.
   *
   * @param sourceRecord source record
   * @param targetIndex target row
   */
  void copy(final IByteRecord sourceRecord, int targetIndex);
}
