package io.vallarel.directquery.bigquery.private_;

import com.ixdaro.database.bigquery.api.BigqueryDatabaseSettings;
import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.bigquery.internal.BigqueryDatabase;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;

import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;

/** Database holder for the BigQuery direct query plugin. */
public class BigqueryDatabaseHolder extends ASqlCompositeDatabaseHolder {

	/** Configuration of the underlying database. */
	private final BigqueryConfiguration configuration;

	/** Settings of the underlying database. */
	private final BigqueryDatabaseSettings settings;

	/**
	 * Constructor.
	 *
	 * @param configuration {@link BigqueryConfiguration} of the database
	 * @param settings {@link BigqueryDatabaseSettings} of the database
	 */
	public BigqueryDatabaseHolder(final BigqueryConfiguration configuration, final BigqueryDatabaseSettings settings) {
		this.configuration = configuration;
		this.settings = settings;
	}

	@Override
	protected ISqlDatabase createEmptyExternalDatabase(final CreationContext context) {
		// The database starts with an empty schema description; the server's cache wraps it only
		// when the connection asks for caching.
		final ISqlDatabase database = new BigqueryDatabase(
				this.configuration, this.settings, InternalSchemaDescription.emptySchema(), context);
		return this.configuration.useCache() ? wrapExternalDbWithCache(database, context) : database;
	}
}
