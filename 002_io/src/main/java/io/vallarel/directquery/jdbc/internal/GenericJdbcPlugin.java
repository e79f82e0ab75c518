/*
 * Registers the generic JDBC connector as a DirectQuery plugin: key() and getName() return fixed
 * strings, and getApiFactory pairs a key with a factory that builds a GenericJdbcDatabaseApi from
 * a DataManager.
 */
package io.vallarel.directquery.jdbc.internal;

import io.vallarel.directquery.jdbc.private_.GenericJdbcDatabaseApi;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;

import java.util.Map;

/** DirectQuery plugin for generic JDBC databases. */
public class GenericJdbcPlugin extends DirectQueryPlugin {

  private static final String NAME = "DirectQuery Generic Jdbc";
  private static final String KEY = "directquery-generic-jdbc";

  public String key() {
    return KEY;
  }

  /**
   * The entry key is GENERIC_JDBC_KEY, the same value GenericJdbcDatabaseApi.getKey returns.
   */
  protected Map.Entry<String, IExternalDatabaseApiFactory> getApiFactory() {
    return Map.entry(
        GenericJdbcDatabaseApi.GENERIC_JDBC_KEY,
        GenericJdbcDatabaseApi::new);
  }

  public String getName() {
    return NAME;
  }
}
