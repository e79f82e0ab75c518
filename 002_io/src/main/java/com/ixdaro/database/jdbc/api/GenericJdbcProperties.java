package com.ixdaro.database.jdbc.api;

import java.util.Map;
import java.util.Properties;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/** How to connect to a database through JDBC: its URL and the connection properties. */
@Value
@Builder
public class GenericJdbcProperties {

  /** The JDBC URL. */
  String connectionString;

  /** The connection properties, by name. */
  @Singular
  Map<String, String> additionalOptions;

  /** @return the connection properties */
  public Properties getJdbcProperties() {
    final Properties properties = new Properties();
    properties.putAll(additionalOptions);
    return properties;
  }
}
