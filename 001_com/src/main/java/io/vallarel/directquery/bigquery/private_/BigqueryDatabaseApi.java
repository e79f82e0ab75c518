/*
 * Turns a connection's option map into BigQuery database settings and a cache flag, then creates a
 * BigqueryManager and connects it. connectToDatabase first checks the options against the accepted
 * option groups and only then parses them. getCache reads the flag back from the configuration
 * that connectToBigquery installs on the manager, so it depends on connectToDatabase having run.
 * The class is registered under BIGQUERY_KEY, which getKey also returns.
 */
package io.vallarel.directquery.bigquery.private_;

import static io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseQueryTimeout;
import static io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.BaseOptions.parseMaxSubQueriesAllowedInMultiStepQuery;
import static io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.DiscovererOptions.parseDiscovererOptions;
import static io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.EmulatedTimeTravelOptions.parseEmulatedTimeTravel;
import static io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.parseUseCache;
import static io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.validateOptions;

import com.ixdaro.database.bigquery.api.BigqueryDatabaseSettings;
import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.BaseOptions;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.DiscovererOptions;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.EmulatedTimeTravelOptions;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils.TimeTravelOptions;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;

import java.nio.file.Paths;
import java.util.Map;

/**
 * API to query a Bigquery database.
 */
public class BigqueryDatabaseApi extends ASqlDatabaseApi<BigqueryManager> {

	/** The key used to reference Bigquery when connecting to a direct query store. */
	public static final String BIGQUERY_KEY = "BIGQUERY";

	/**
	 * Creates a new Bigquery database API.
	 *
	 * @param dataManager the data manager
	 */
	public BigqueryDatabaseApi(final DataManager dataManager) {
		super(dataManager);
	}

	@Override
	public String getKey() {
		return BIGQUERY_KEY;
	}


	@Override
	public void connectToDatabase(final String url, final String password,
			final Map<String, String> options) {
		// The check covers the base, discoverer, time-travel, emulated time-travel and
		// BigQuery-specific option groups, so a key accepted here must belong to one of them.
		validateOptions(options, BaseOptions.class, DiscovererOptions.class, TimeTravelOptions.class,
				EmulatedTimeTravelOptions.class, BigQuerySpecificOptions.class);

		final EmulatedTimeTravelDescription emulatedTimeTravel = parseEmulatedTimeTravel(options);
		// Native time travel defaults to "true" only when no emulated time travel was parsed; when
		// emulation is configured, native time travel is off unless the option sets it explicitly.
		final String nativeTimeTravelDefaultValue = Boolean.toString(emulatedTimeTravel == null);

		// Every setting is parsed from the same options map, and the emulated description parsed
		// above is reused rather than parsed twice.
		final BigqueryDatabaseSettings dbSettings = BigqueryDatabaseSettings.builder()
				.maxSubQueriesAllowedInMultiStepQuery(parseMaxSubQueriesAllowedInMultiStepQuery(options))
				.getByKeyBehavior(BaseOptions.parseGetByKeyBehavior(options))
				.useClusteringFields(BaseOptions.parseUseClusteringFields(options))
				.feedingQueryTimeout(BaseOptions.parseExternalDatabaseFeedingQueryTimeout(options))
				.emulatedTimeTravelDescription(emulatedTimeTravel)
				.useNativeTimeTravel(TimeTravelOptions.parseUseTimeTravel(options, nativeTimeTravelDefaultValue))
				.build();

		// The option key is the enum constant's name, "USE_CACHE", and caching is on when the
		// option is absent.
		final boolean useCache = parseUseCache(BigQuerySpecificOptions.USE_CACHE.name(), options, true);

		// The manager must exist before connectToBigquery below, since getManager returns the
		// instance built here.
		buildManager(() -> new BigqueryManager(this.dataManager));

		// A null url becomes a null path, which makes the manager fall back to application default
		// credentials; otherwise the url is treated as the path of a credentials file.
		getManager().connectToBigquery(
				url == null ? null : Paths.get(url),
				parseExternalDatabaseQueryTimeout(options),
				dbSettings,
				parseDiscovererOptions(options),
				useCache
		);
	}

	/**
	 * Tells if the caching of source data is enabled.
	 *
	 * @return <code>true</code> is enabled, <code>false</code> otherwise.
	 */
	public Boolean getCache() {
		// The configuration is installed by connectToBigquery.
		return getManager().config().useCache();
	}

	/**
	 * Enumeration of Bigquery-specific options.
	 */
	public enum BigQuerySpecificOptions {

		/**
		 * Indicates whether the Bigquery API must cache retrieved data.
		 */
		USE_CACHE
	}

}
