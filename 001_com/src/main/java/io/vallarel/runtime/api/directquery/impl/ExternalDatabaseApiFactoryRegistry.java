package io.vallarel.runtime.api.directquery.impl;

import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The API factories of the external database connectors, by connector key. */
public final class ExternalDatabaseApiFactoryRegistry {

  private static final Map<String, IExternalDatabaseApiFactory> FACTORIES = new ConcurrentHashMap<>();

  private ExternalDatabaseApiFactoryRegistry() {}

  /**
   * @param key a connector key
   * @return whether a factory is registered under the key
   */
  public static boolean containsKey(String key) {
    return FACTORIES.containsKey(key);
  }

  /**
   * Registers a factory, replacing any under the same key.
   *
   * @param key the connector key
   * @param factory the factory
   */
  public static void registerApiFactory(String key, IExternalDatabaseApiFactory factory) {
    FACTORIES.put(key, factory);
  }

  /**
   * @param key a connector key
   * @return the factory registered under the key, or null
   */
  public static IExternalDatabaseApiFactory getApiFactory(String key) {
    return FACTORIES.get(key);
  }
}
