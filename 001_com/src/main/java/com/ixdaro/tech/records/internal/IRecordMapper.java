package com.ixdaro.tech.records.internal;

import com.ixdaro.tech.records.api.IRecordReader;

/**
 * A record reader that shows the fields of another reader, the underlying one, under other
 * indices.
 */
public interface IRecordMapper extends IRecordReader {

  /**
   * Sets the reader whose fields are shown.
   *
   * @param underlying the reader to show
   * @return this mapper
   */
  IRecordMapper setUnderlying(IRecordReader underlying);
}
