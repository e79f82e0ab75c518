package com.ixdaro.tech.core.internal.contributions.impl;

import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;

import lombok.Value;

/** An implementation class contributed for a plugin type. */
@Value
public class PluginValueContribution implements IPluginValueContribution {

  /** The plugin type. */
  Class<?> type;
  /** The class implementing the plugin type. */
  Class<?> implementation;
}
