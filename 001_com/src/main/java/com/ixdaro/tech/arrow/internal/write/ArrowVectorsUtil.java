package com.ixdaro.tech.arrow.internal.write;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.core.api.registry.IFactoryValue;
import com.ixdaro.tech.core.api.registry.Registry;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.arrow.memory.RootAllocator;

/**
 * Utility class to handle Arrow vectors in write API. Provide a default vector if no dedicated one
 * exists.
 */
public class ArrowVectorsUtil {

  /** Private constructor. */
  private ArrowVectorsUtil() {}

  /** The default allocator used in this class. */
  protected static final RootAllocator allocator = new RootAllocator(Long.MAX_VALUE);

  /** The logger. */
  protected static final Logger LOGGER = Logger.getLogger(ArrowVectorsUtil.class.getSimpleName());

  /**
   * Create a new {@link IArrowVectorFeeder} used in the write API as a holder for data to
   * write. If the given type has no associated Arrow vector plugin, it will default to a
   * {@link StringArrowVectorFeeder}.
   *
   * @param name the vector name, preferably the same as the chunk field name.
   * @param type the content type, used as the plugin key of the vector feeder.
   * @return the corresponding Arrow vector.
   */
  public static IArrowVectorFeeder createVector(final String name, final String type) {
    // The registry lookup is raw-cast to a typed factory. A null result means no feeder plugin is
    // registered under this type key.
    final IFactoryValue<IArrowVectorFeeder> arrowVectorFeederFactory =
        (IFactoryValue) Registry.getExtendedPlugin(IArrowVectorFeeder.class)
            .valueOf(type);
    if (arrowVectorFeederFactory != null) {
      // Every feeder built here shares the one static allocator, whose limit of Long.MAX_VALUE
      // bytes is in effect unbounded.
      return arrowVectorFeederFactory.create(allocator, name);
    } else {
      // The guard avoids building the message string when INFO logging is disabled.
      if (LOGGER.isLoggable(Level.INFO)) {
        LOGGER.info(
            "No Arrow vector feeder found for "
                + type
                + ", creating a "
                + StringArrowVectorFeeder.class.getSimpleName()
                + " instead.");
      }
      // Unknown types fall back to a string feeder, so this method returns a feeder for any key.
      return new StringArrowVectorFeeder(allocator, name);
    }
  }
  /**
   * Get the plugin key of {@link IArrowVectorFeeder} to find the corresponding vector feeder from
   * a given class.
   *
   * @param type the type of object with is matched with a field of a chunk.
   * @return the corresponding field content type.
   */
  public static String getPluginKeyFrom(final Class<?> type) {
    // Keys use the simple name, so two classes with the same simple name in different packages map
    // to the same feeder key.
    return type.getSimpleName();
  }

  /**
   * Get the plugin key of {@link IArrowVectorFeeder} to find the corresponding vector feeder from
   * a given constant from {@link Types}.
   *
   * @param dataType the type of object with is matched with a field of a chunk.
   * @return the corresponding field content type.
   */
  public static String getPluginKeyFrom(final int dataType) {
    return Types.getTypeString(dataType);
  }
}
