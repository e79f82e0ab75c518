package com.ixdaro.database.sql.api.schema;

import lombok.Value;

/** Identifier of a table of an SQL database: catalog, schema and table name. */
@Value
public class SqlTableId {

  /** The catalog (project for BigQuery); may be null. */
  String catalogName;

  /** The schema (dataset for BigQuery); may be null. */
  String schemaName;

  /** The table name. */
  String tableName;
}
