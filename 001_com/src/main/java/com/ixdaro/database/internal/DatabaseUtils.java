package com.ixdaro.database.internal;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

/** Checks shared by the databases. */
public final class DatabaseUtils {

  private DatabaseUtils() {}

  /**
   * Checks that the DirectQuery licence allows this database. No licence can be installed or
   * verified in this distribution, so the check always refuses.
   *
   * @throws IxdaRoRuntimeException always
   */
  public static void checkDirectQueryLicense() {
    throw new IxdaRoRuntimeException(
        "No DirectQuery licence is installed: DirectQuery databases cannot be created.");
  }
}
