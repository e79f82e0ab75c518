package com.ixdaro.tech.core.api.registry;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Holds the plugin values that the modules contribute: every {@link IRegistryContributor} listed
 * for {@link ServiceLoader} is read once, when this class is first used.
 */
public final class Registry {

  /** The contributions of all contributors. */
  private static final List<IPluginValueContribution> CONTRIBUTIONS =
      ServiceLoader.load(IRegistryContributor.class).stream()
          .flatMap(contributor -> contributor.get().getPluginValueContributions().stream())
          .toList();

  /** The extended plugin of each type asked for, made on first use. */
  private static final Map<Class<?>, ExtendedPlugin> PLUGINS = new ConcurrentHashMap<>();

  private Registry() {}

  /**
   * Gives the implementation classes contributed for a type.
   *
   * @param type the contributed type
   * @return the implementation classes, in the order of the contributors
   */
  public static List<Class<?>> getContributions(Class<?> type) {
    return CONTRIBUTIONS.stream()
        .filter(contribution -> contribution.getType().equals(type))
        .<Class<?>>map(IPluginValueContribution::getImplementation)
        .toList();
  }

  /**
   * Gives the plugin of a type: one instance of each contributed implementation, which must be an
   * {@link IFactoryValue}, by its key.
   *
   * @param type the contributed type
   * @return the plugin of the type, empty if nothing is contributed for it
   */
  public static ExtendedPlugin getExtendedPlugin(Class<?> type) {
    return PLUGINS.computeIfAbsent(
        type,
        t -> new ExtendedPlugin(
            getContributions(t).stream()
                .map(Registry::newValue)
                .collect(Collectors.toMap(IFactoryValue::getKey, Function.identity()))));
  }

  private static IFactoryValue<?> newValue(Class<?> implementation) {
    try {
      return (IFactoryValue<?>) implementation.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IxdaRoRuntimeException("Cannot make the plugin value " + implementation, e);
    }
  }

  /** The values registered for one plugin type, by key. */
  @RequiredArgsConstructor
  public static final class ExtendedPlugin {

    private final Map<String, IFactoryValue<?>> values;

    /**
     * @param key the key of a value
     * @return the value registered under the key, or null
     */
    public IFactoryValue<?> valueOf(String key) {
      return values.get(key);
    }
  }
}
