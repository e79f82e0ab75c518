package io.vallarel.runtime.private_.directquery.sql;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The options of the DirectQuery connectors, by group, and how their string values are read.
 * Durations are given in seconds.
 */
public final class DirectQueryOptionsUtils {

  private DirectQueryOptionsUtils() {}

  /**
   * Checks that every option is one of the given groups.
   *
   * @param options the options
   * @param groups the enums whose constant names are the allowed options
   * @throws IllegalArgumentException naming the unknown options and the allowed ones
   */
  @SafeVarargs
  public static void validateOptions(Map<String, String> options, Class<? extends Enum<?>>... groups) {
    final Set<String> allowed =
        Arrays.stream(groups)
            .flatMap(group -> Arrays.stream(group.getEnumConstants()))
            .map(Enum::name)
            .collect(Collectors.toCollection(TreeSet::new));
    final Set<String> unknown = new TreeSet<>(options.keySet());
    unknown.removeAll(allowed);
    if (!unknown.isEmpty()) {
      throw new IllegalArgumentException(
          "Unknown options " + unknown + ". The allowed options are " + allowed + ".");
    }
  }

  /**
   * Reads whether to cache the data.
   *
   * @param optionName the name of the option
   * @param options the options
   * @param defaultValue the value when the option is absent
   * @return whether to cache
   */
  public static boolean parseUseCache(String optionName, Map<String, String> options, boolean defaultValue) {
    return parseBoolean(options, optionName, defaultValue);
  }

  private static boolean parseBoolean(Map<String, String> options, String name, boolean defaultValue) {
    final String value = options.get(name);
    if (value == null) {
      return defaultValue;
    }
    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
      throw new IllegalArgumentException("Option " + name + " must be true or false, not " + value);
    }
    return Boolean.parseBoolean(value);
  }

  private static Duration parseSeconds(Map<String, String> options, String name, int defaultSeconds) {
    return Duration.ofSeconds(parseInt(options, name, defaultSeconds));
  }

  private static int parseInt(Map<String, String> options, String name, int defaultValue) {
    final String value = options.get(name);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Option " + name + " must be a whole number, not " + value, e);
    }
  }

  /** The options of every connector. */
  public enum BaseOptions {
    /** Seconds that a query may take (default 60). */
    EXTERNAL_DATABASE_QUERY_TIMEOUT,
    /** Seconds that a query feeding the application's data may take (default 3600). */
    EXTERNAL_DATABASE_FEEDING_QUERY_TIMEOUT,
    /** How many sub-queries one multi-step query may run (default 100). */
    MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEP_QUERY,
    /** How queries by key are run (no default). */
    GET_BY_KEY_BEHAVIOR,
    /** Whether to use the clustering fields of the tables (default false). */
    USE_CLUSTERING_FIELDS;

    /**
     * @param options the options
     * @return the query timeout
     */
    public static Duration parseExternalDatabaseQueryTimeout(Map<String, String> options) {
      return parseSeconds(options, EXTERNAL_DATABASE_QUERY_TIMEOUT.name(), 60);
    }

    /**
     * @param options the options
     * @return the feeding query timeout
     */
    public static Duration parseExternalDatabaseFeedingQueryTimeout(Map<String, String> options) {
      return parseSeconds(options, EXTERNAL_DATABASE_FEEDING_QUERY_TIMEOUT.name(), 3600);
    }

    /**
     * @param options the options
     * @return the maximum number of sub-queries
     */
    public static int parseMaxSubQueriesAllowedInMultiStepQuery(Map<String, String> options) {
      return parseInt(options, MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEP_QUERY.name(), 100);
    }

    /**
     * @param options the options
     * @return the behaviour of queries by key, or null
     */
    public static String parseGetByKeyBehavior(Map<String, String> options) {
      return options.get(GET_BY_KEY_BEHAVIOR.name());
    }

    /**
     * @param options the options
     * @return whether to use the clustering fields
     */
    public static boolean parseUseClusteringFields(Map<String, String> options) {
      return parseBoolean(options, USE_CLUSTERING_FIELDS.name(), false);
    }
  }

  /** The options of the discovery of tables. */
  public enum DiscovererOptions {
    /** The delimiter of the column names to gather into array fields (none by default). */
    AUTO_VECTORIZATION_DELIMITER;

    /**
     * @param options the options
     * @return the discoverer settings
     */
    public static DiscovererSettings parseDiscovererOptions(Map<String, String> options) {
      return DiscovererSettings.builder()
          .autoVectorizationDelimiter(options.get(AUTO_VECTORIZATION_DELIMITER.name()))
          .build();
    }
  }

  /** The options of native time travel. */
  public enum TimeTravelOptions {
    /** Whether to use the database's own time travel. */
    USE_TIME_TRAVEL;

    /**
     * @param options the options
     * @param defaultValue the value when the option is absent, "true" or "false"
     * @return whether to use time travel
     */
    public static boolean parseUseTimeTravel(Map<String, String> options, String defaultValue) {
      return parseBoolean(options, USE_TIME_TRAVEL.name(), Boolean.parseBoolean(defaultValue));
    }
  }

  /** The options of emulated time travel; both or none are given. */
  public enum EmulatedTimeTravelOptions {
    /** The column where a row starts to be valid. */
    EMULATED_TIME_TRAVEL_VALID_FROM_FIELD,
    /** The column where a row stops being valid. */
    EMULATED_TIME_TRAVEL_VALID_TO_FIELD;

    /**
     * @param options the options
     * @return the description, or null when neither option is given
     */
    public static EmulatedTimeTravelDescription parseEmulatedTimeTravel(Map<String, String> options) {
      final String from = options.get(EMULATED_TIME_TRAVEL_VALID_FROM_FIELD.name());
      final String to = options.get(EMULATED_TIME_TRAVEL_VALID_TO_FIELD.name());
      if (from == null && to == null) {
        return null;
      }
      if (from == null || to == null) {
        throw new IllegalArgumentException(
            "Emulated time travel needs both "
                + EMULATED_TIME_TRAVEL_VALID_FROM_FIELD
                + " and "
                + EMULATED_TIME_TRAVEL_VALID_TO_FIELD);
      }
      return new EmulatedTimeTravelDescription(from, to);
    }
  }
}
