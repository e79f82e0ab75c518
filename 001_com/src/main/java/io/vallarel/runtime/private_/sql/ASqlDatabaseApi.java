package io.vallarel.runtime.private_.sql;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;

import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * API through which the server connects to an external SQL database, and then reaches its
 * manager.
 *
 * @param <M> the type of the manager
 */
public abstract class ASqlDatabaseApi<M extends ASqlDatabaseManager<?, ?>> {

  /** The user property of a JDBC URL, in its {@code key=value} part. */
  private static final Pattern USER_PROPERTY =
      Pattern.compile("[;?&:]user(?:name)?=([^;&]*)", Pattern.CASE_INSENSITIVE);

  /** The data manager on which the API is built. */
  protected final DataManager dataManager;

  private M manager;

  /**
   * Constructor.
   *
   * @param dataManager the data manager
   */
  protected ASqlDatabaseApi(DataManager dataManager) {
    this.dataManager = dataManager;
  }

  /** @return the key of the connector */
  public abstract String getKey();

  /**
   * Connects to the external database.
   *
   * @param url where the database is
   * @param password the password, or null
   * @param options the connector options
   */
  public abstract void connectToDatabase(String url, String password, Map<String, String> options);

  /**
   * Builds a manager that can list and discover tables, but holds no database.
   *
   * @param url where the database is
   * @param password the password, or null
   * @param options the connector options
   * @return the manager
   */
  public M createTemporaryDatabaseManager(String url, String password, Map<String, String> options) {
    throw new UnsupportedOperationException(
        "The " + getKey() + " connector does not build temporary managers.");
  }

  /**
   * Replaces the manager of this API, stopping the previous one.
   *
   * @param managerSupplier builds the new manager
   */
  protected void buildManager(Supplier<M> managerSupplier) {
    if (manager != null) {
      manager.stop();
    }
    manager = managerSupplier.get();
  }

  /** @return the manager of the current connection */
  public M getManager() {
    if (manager == null) {
      throw new IllegalStateException("The " + getKey() + " connector is not connected.");
    }
    return manager;
  }

  /**
   * Reads the user name from the {@code user=} property of a JDBC URL.
   *
   * @param url the URL
   * @return the user name, or null if the URL has none
   */
  protected static String parseUrlToGetUsername(String url) {
    final Matcher matcher = USER_PROPERTY.matcher(url);
    return matcher.find() ? matcher.group(1) : null;
  }
}
