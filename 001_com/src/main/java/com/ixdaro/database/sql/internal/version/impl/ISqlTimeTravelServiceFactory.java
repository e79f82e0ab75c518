package com.ixdaro.database.sql.internal.version.impl;

import com.ixdaro.database.sql.internal.query.timetravel.ITimeTravelService;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;

/**
 * Builds the time-travel service of a version.
 *
 * @param <T> the type of the service
 */
@FunctionalInterface
public interface ISqlTimeTravelServiceFactory<T extends ITimeTravelService> {

  /**
   * Builds the service for the tables of a schema.
   *
   * @param schema the schema of the version
   * @return the service
   */
  T build(SqlDataSchema schema);
}
