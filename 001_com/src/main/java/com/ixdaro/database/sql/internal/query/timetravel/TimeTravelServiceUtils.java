package com.ixdaro.database.sql.internal.query.timetravel;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;

import java.util.List;

/** Helpers of the time-travel services. */
public final class TimeTravelServiceUtils {

  private TimeTravelServiceUtils() {}

  /**
   * Gives the external tables of a schema, each once.
   *
   * @param schema the schema
   * @return the identifiers of its external tables
   */
  public static List<SqlTableId> extractTableNames(SqlDataSchema schema) {
    return schema.getTables().stream().map(t -> t.getExternalTable().tableId()).distinct().toList();
  }
}
