package com.ixdaro.tech.core.internal.contributions;

/** An implementation class contributed for a plugin type. */
public interface IPluginValueContribution {

  /** @return the plugin type */
  Class<?> getType();

  /** @return the class implementing the plugin type */
  Class<?> getImplementation();
}
