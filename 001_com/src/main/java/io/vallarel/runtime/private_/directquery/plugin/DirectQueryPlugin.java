package io.vallarel.runtime.private_.directquery.plugin;

import io.vallarel.runtime.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.directquery.IExternalDatabaseApiFactory;
import io.vallarel.runtime.internal.plugins.Plugin;

import java.util.Map;
import java.util.Set;

/** A plug-in contributing a DirectQuery connector. */
public abstract class DirectQueryPlugin extends Plugin {

  /** The aggregation keys under which each connector offers the sum-product aggregation. */
  public static final Set<String> VALLAREL_SUM_PRODUCT_KEYS = Set.of("SUM_PRODUCT");

  /**
   * Gives the connector's API factory with its key.
   *
   * @return the entry to register, or null when the plug-in registers its factory itself
   */
  protected Map.Entry<String, IExternalDatabaseApiFactory> getApiFactory() {
    return null;
  }

  /** Registers the API factory under its key. */
  @Override
  public void initialize() {
    final Map.Entry<String, IExternalDatabaseApiFactory> factory = getApiFactory();
    if (factory != null) {
      ExternalDatabaseApiFactoryRegistry.registerApiFactory(factory.getKey(), factory.getValue());
    }
  }
}
