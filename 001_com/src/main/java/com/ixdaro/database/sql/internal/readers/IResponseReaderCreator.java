package com.ixdaro.database.sql.internal.readers;

/**
 * Makes the reader of one selected column from the part of a query response that holds it.
 *
 * @param <T> the type of the response part, e.g. the Arrow vectors of the column
 */
@FunctionalInterface
public interface IResponseReaderCreator<T> {

  /**
   * @param response the response part holding the column
   * @return the reader of the column
   */
  Object apply(T response);
}
