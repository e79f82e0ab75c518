package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;

/** Discovers the description of the tables of an external database. */
public interface IInternalDiscoverer {

  /**
   * Discovers a table.
   *
   * @param tableId the table
   * @return its description
   * @throws IllegalArgumentException if the table does not exist
   */
  InternalTableDescription fromTableId(SqlTableId tableId);
}
