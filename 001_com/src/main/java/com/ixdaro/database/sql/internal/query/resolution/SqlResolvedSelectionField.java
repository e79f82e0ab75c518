package com.ixdaro.database.sql.internal.query.resolution;

import com.ixdaro.database.sql.internal.readers.IResponseReaderCreator;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A selected field of a resolved SQL query.
 *
 * @param <T> the type of the response part from which its reader is made
 */
@Getter
@RequiredArgsConstructor
public class SqlResolvedSelectionField<T> {

  /** Makes the reader of this field's column, or null to use the default reader. */
  private final IResponseReaderCreator<T> customReaderCreator;
}
