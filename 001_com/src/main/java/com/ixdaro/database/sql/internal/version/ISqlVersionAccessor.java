package com.ixdaro.database.sql.internal.version;

import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;

/**
 * Gives the versions of a database; its master head is the latest.
 *
 * @param <V> the type of the versions
 */
public interface ISqlVersionAccessor<V extends ASqlDataVersion> {

  /** @return the latest version of the master branch */
  V getMasterHead();

  /**
   * Publishes a new master head holding the given schema, with a new epoch and the next schema
   * version.
   *
   * @param schema the schema
   */
  void publishSchema(SqlDataSchema schema);
}
