package com.ixdaro.database.sql.api.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

/** Thrown when an SQL dialect has no type or literal for a kind of value. */
public class TypeNotSupportedBySqlDialectException extends IxdaRoRuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception.
   *
   * @param type the type that is not supported
   */
  public TypeNotSupportedBySqlDialectException(String type) {
    super("Type not supported by the SQL dialect: " + type);
  }
}
