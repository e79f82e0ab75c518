/*
 * Contributes MsSqlPlugin to the registry as a value of the Plugin type, the one contribution
 * returned; Set.of yields an unmodifiable set, so callers cannot add to it.
 */
package com.ixdaro.vallarel.directquery.mssql.private_;

import io.vallarel.runtime.internal.plugins.Plugin;
import com.ixdaro.vallarel.directquery.mssql.internal.MsSqlPlugin;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.contributions.impl.PluginValueContribution;

import java.util.Set;

/** Manages required contributions to the registry. */
public class RegistryContributions implements IRegistryContributor {

  @Override
  public Set<IPluginValueContribution> getPluginValueContributions() {
    return Set.of(new PluginValueContribution(Plugin.class, MsSqlPlugin.class));
  }
}
