package io.vallarel.runtime.private_.plugins;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.registry.Registry;

import io.vallarel.runtime.internal.plugins.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The plug-ins that the server has loaded, by name. */
public final class CorePluginRegistry {

  private static final Map<String, Plugin> PLUGINS = new ConcurrentHashMap<>();

  private CorePluginRegistry() {}

  /**
   * Registers a plug-in under its name.
   *
   * @param plugin the plug-in
   */
  public static void register(Plugin plugin) {
    PLUGINS.put(plugin.getName(), plugin);
  }

  /**
   * Makes each {@link Plugin} contributed to the {@link Registry}, initialises it and registers it.
   */
  public static void loadPlugins() {
    for (final Class<?> pluginClass : Registry.getContributions(Plugin.class)) {
      final Plugin plugin;
      try {
        plugin = (Plugin) pluginClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IxdaRoRuntimeException("Cannot make the plug-in " + pluginClass.getName(), e);
      }
      plugin.initialize();
      register(plugin);
    }
  }
}
