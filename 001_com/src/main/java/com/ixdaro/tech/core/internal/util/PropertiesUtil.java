package com.ixdaro.tech.core.internal.util;

import java.util.Properties;

/** Helpers on {@link Properties}. */
public final class PropertiesUtil {

  private PropertiesUtil() {}

  /**
   * Copies properties, defaults included, into a new independent object.
   *
   * @param properties the properties to copy
   * @return the copy
   */
  public static Properties clone(Properties properties) {
    final Properties copy = new Properties();
    properties.stringPropertyNames().forEach(name -> copy.setProperty(name, properties.getProperty(name)));
    properties.forEach(copy::put);
    return copy;
  }
}
