/*
 * Checks three things. Loading the core plug-ins and initialising the BigQuery plug-in registers
 * an API factory under each of three keys. A repeated init leaves the registered factory
 * unchanged. Each factory creates an API that reports its own key.
 */
package io.vallarel.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.vallarel.directquery.bigquery.api.BigqueryPlugin;
import io.vallarel.runtime.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.private_.plugins.CorePluginRegistry;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The plug-ins load from the registry contributions and register their API factories. */
class PluginLoadingTest {

  @Test
  void pluginsRegisterTheirFactories() {
    CorePluginRegistry.loadPlugins();
    BigqueryPlugin.init();
    final IExternalDatabaseApiFactory bigquery = ExternalDatabaseApiFactoryRegistry.getApiFactory("BIGQUERY");
    // A second init keeps the factory already registered.
    BigqueryPlugin.init();
    assertSame(bigquery, ExternalDatabaseApiFactoryRegistry.getApiFactory("BIGQUERY"));

    for (final String key : List.of("GENERIC_JDBC", "MS_SQL", "BIGQUERY")) {
      // Each factory's API must report the key it was looked up under, e.g. MS_SQL.
      assertEquals(key, ExternalDatabaseApiFactoryRegistry.getApiFactory(key).create(new DataManager()).getKey());
    }
  }
}
