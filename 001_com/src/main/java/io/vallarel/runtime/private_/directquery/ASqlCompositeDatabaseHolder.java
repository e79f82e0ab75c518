package io.vallarel.runtime.private_.directquery;

import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ISqlDatabase;

/** Holds the database of a connection, made when it is first asked for. */
public abstract class ASqlCompositeDatabaseHolder {

  private ISqlDatabase database;

  /**
   * Makes the database, with an empty schema.
   *
   * @param context the context of its creation
   * @return the database
   */
  protected abstract ISqlDatabase createEmptyExternalDatabase(CreationContext context);

  /**
   * Wraps a database in the server's cache of external data. The cache belongs to the server that
   * loads the plug-ins; without it, the database is used as it is.
   *
   * @param database the database
   * @param context the context of its creation
   * @return the database to use
   */
  protected ISqlDatabase wrapExternalDbWithCache(ISqlDatabase database, CreationContext context) {
    return database;
  }

  /** @return the database, made on the first call */
  public synchronized ISqlDatabase getDatabase() {
    if (database == null) {
      database = createEmptyExternalDatabase(new CreationContext());
    }
    return database;
  }

  /** Forgets the database. */
  public synchronized void stop() {
    database = null;
  }
}
