/*
 * Registers MS SQL as a direct-query plugin: it reports a fixed plugin key and display name, and
 * supplies an API factory, keyed by MsSqlDatabaseApi.MS_SQL_KEY, that builds a MsSqlDatabaseApi
 * from a DataManager.
 */
package com.ixdaro.vallarel.directquery.mssql.internal;

import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import com.ixdaro.vallarel.directquery.mssql.private_.MsSqlDatabaseApi;

import java.util.Map;

public class MsSqlPlugin extends DirectQueryPlugin {

  private static final String KEY = "directquery-mssql";
  private static final String NAME = "DirectQuery MS SQL";

  public String key() {
    return KEY;
  }

  protected Map.Entry<String, IExternalDatabaseApiFactory> getApiFactory() {
    return Map.entry(MsSqlDatabaseApi.MS_SQL_KEY, MsSqlDatabaseApi::new);
  }

  public String getName() {
    return NAME;
  }
}
