package com.ixdaro.tech.core.internal.contributions;

import java.util.Set;

/**
 * Contributes a module's plugin values to the registry; a module lists its contributor for
 * {@link java.util.ServiceLoader}.
 */
public interface IRegistryContributor {

  /** @return the plugin values that the module contributes */
  Set<IPluginValueContribution> getPluginValueContributions();
}
