package com.ixdaro.database.sql.internal.schema.descriptions;

import com.ixdaro.database.sql.api.schema.SqlTableId;

/**
 * A table of the external database.
 *
 * @param tableId its fully qualified identifier
 */
public record ExternalTable(SqlTableId tableId) {

  /**
   * Builds the external table of an identifier.
   *
   * @param tableId the identifier
   * @return the external table
   */
  public static ExternalTable fromTableId(SqlTableId tableId) {
    return new ExternalTable(tableId);
  }
}
