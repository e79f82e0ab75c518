package com.ixdaro.database.api;

import java.util.logging.Logger;

/** Loggers shared by the database connectors. */
public final class DatabaseLoggerConstants {

  private DatabaseLoggerConstants() {}

  /** Logger of the discovery of external tables. */
  public static final Logger DISCOVERY_LOGGER = Logger.getLogger("com.ixdaro.database.discovery");
}
