package io.vallarel.runtime.internal.directquery;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;

/** Builds the API of an external database connector on a data manager. */
@FunctionalInterface
public interface IExternalDatabaseApiFactory {

  /**
   * Builds the API.
   *
   * @param dataManager the data manager
   * @return the new API
   */
  ASqlDatabaseApi<?> create(DataManager dataManager);
}
