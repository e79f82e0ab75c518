package com.ixdaro.database.sql.internal;

import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.database.sql.internal.version.ISqlVersionAccessor;

/** An external SQL database: its schema grows as discovered tables are added. */
public interface ISqlDatabase {

  /**
   * Adds a table to the schema, or replaces the table of the same local name, and publishes the
   * new schema as a new master head.
   *
   * @param table the discovered table
   */
  void addTable(InternalTableDescription table);

  /** @return the accessor of the versions of the database */
  ISqlVersionAccessor<?> getVersionAccessor();
}
