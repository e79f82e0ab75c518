package com.ixdaro.database.bigquery.private_;

import com.ixdaro.database.bigquery.api.BigqueryDatabaseSettings;
import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.bigquery.private_.query.BigqueryQueryRunner;
import com.ixdaro.database.sql.internal.query.timetravel.ITimeTravelInformation;
import com.ixdaro.database.sql.internal.query.timetravel.ITimeTravelService;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;
import com.ixdaro.database.sql.internal.version.impl.ISqlTimeTravelServiceFactory;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;
import com.ixdaro.tech.mvcc.api.IEpoch;

import jakarta.annotation.Nullable;

/**
 * Data version for a BigQuery database. It holds the configuration, the settings and an optional
 * time-travel service built once, when the version is created.
 */
public class BigqueryDataVersion extends ASqlDataVersion {

	private final BigqueryConfiguration configuration;
	private final BigqueryDatabaseSettings databaseSettings;

	@Nullable
	private final ITimeTravelService timeTravelService;

	/**
	 * Creates a new data version in this database.
	 *
	 * @param configuration         the configuration of the database.
	 * @param databaseSettings      settings related to the database.
	 * @param dataSchema            the data model of the data stored in the database.
	 * @param epoch                 an epoch assigned to this version.
	 * @param schemaVersion         the version of the database schema.
	 * @param dictionaryProvider    the dictionaries used by the data of this version.
	 * @param timeTravelServiceFactory the factory to build the time travel service.
	 */
	public BigqueryDataVersion(
			final BigqueryConfiguration configuration,
			final BigqueryDatabaseSettings databaseSettings,
			final SqlDataSchema dataSchema,
			final IEpoch epoch,
			final int schemaVersion,
			final IDomainDictionaryProvider dictionaryProvider,
			final ISqlTimeTravelServiceFactory<? extends ITimeTravelService> timeTravelServiceFactory) {
		super(dataSchema, epoch, schemaVersion, dictionaryProvider);
		this.configuration = configuration;
		this.databaseSettings = databaseSettings;
		// The service is built from this.schema, which super(...) sets, so this must stay after
		// the super call. A null factory disables time travel for this version's whole lifetime.
		this.timeTravelService = timeTravelServiceFactory == null ? null : timeTravelServiceFactory.build(this.schema);
	}

	@Override
	public BigqueryQueryRunner getQueryRunner() {
		// Each call returns a new runner bound to this version.
		return new BigqueryQueryRunner(this);
	}

	@Override
	@Nullable
	public ITimeTravelInformation getTimeTravelInformation() {
		// Returns null when no service was built or the settings disable time travel. The setting
		// is read on every call, not only at construction.
		if (this.timeTravelService != null && this.databaseSettings.useTimeTravel()) {
			return this.timeTravelService.takeTimeTravelInformationSnapshot();
		} else {
			return null;
		}
	}

	@Override
	public BigqueryDatabaseSettings getDatabaseSettings() {
		return this.databaseSettings;
	}

	@Override
	public BigqueryConfiguration getConfiguration() {
		return this.configuration;
	}

}
