package com.ixdaro.tech.core.api.registry;

/**
 * A plugin value that makes instances of its plugin type; the {@link Registry} files it under its
 * key.
 *
 * @param <T> the type of the made instances
 */
public interface IFactoryValue<T> {

  /** @return the key under which this value is registered */
  String getKey();

  /**
   * Makes an instance.
   *
   * @param args the arguments that the plugin type expects
   * @return the new instance
   */
  T create(Object... args);
}
