package com.ixdaro.database.sql.api.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

/** Thrown when an SQL dialect cannot write a feature that a query needs. */
public class FeatureNotSupportedBySqlDialectException extends IxdaRoRuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception.
   *
   * @param feature the feature that is not supported
   */
  public FeatureNotSupportedBySqlDialectException(String feature) {
    super("Not supported by the SQL dialect: " + feature);
  }
}
