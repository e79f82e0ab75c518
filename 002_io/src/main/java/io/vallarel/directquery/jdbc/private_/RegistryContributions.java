/*
 * Contributes GenericJdbcPlugin to the registry as a value of the Plugin type, returned as a
 * one-element immutable set.
 */
package io.vallarel.directquery.jdbc.private_;

import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.contributions.impl.PluginValueContribution;

import io.vallarel.directquery.jdbc.internal.GenericJdbcPlugin;
import io.vallarel.runtime.internal.plugins.Plugin;

import java.util.Set;

public class RegistryContributions implements IRegistryContributor {
  @Override
  public Set<IPluginValueContribution> getPluginValueContributions() {
    return Set.of(new PluginValueContribution(Plugin.class, GenericJdbcPlugin.class));
  }
}
