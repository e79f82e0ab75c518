/*
 * Manages direct queries to BigQuery. connectToBigquery loads credentials, builds the BigQuery
 * client and a BigqueryConfiguration, registers extra aggregation functions on it, and installs it
 * through setConnection. rawDiscover, listTables and projectId all read that configuration through
 * config(), so they need connectToBigquery to have run first. createDatabaseHolder builds a
 * BigqueryDatabaseHolder from the given configuration and settings.
 */
package io.vallarel.directquery.bigquery.private_;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.bigquery.api.BigqueryDatabaseSettings;
import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.bigquery.internal.BigqueryDiscoverer;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.agg.function.impl.SqlSumProductAggregationFunction;
import com.ixdaro.database.sql.internal.reagg.impl.SumProductReAggregationFunction;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.core.api.exceptions.service.BadArgumentException;
import com.google.api.gax.paging.Page;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.Dataset;
import com.google.cloud.bigquery.TableId;
import com.google.cloud.bigquery.TableInfo;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Object managing direct queries to a BigQuery database.
 */
public class BigqueryManager extends ASqlDatabaseManager<BigqueryConfiguration, BigqueryDatabaseSettings> {

	/**
	 * Constructor.
	 *
	 * @param dataManager
	 *            The data manager
	 */
	public BigqueryManager(final DataManager dataManager) {
		super(dataManager);
	}

	@Override
	protected ASqlCompositeDatabaseHolder createDatabaseHolder(
			final BigqueryConfiguration config,
			final BigqueryDatabaseSettings settings) {
		return new BigqueryDatabaseHolder(config, settings);
	}

	@Override
	protected InternalTableDescription rawDiscover(final SqlTableId tableId) {
		// The SqlTableId is converted into a BigQuery TableId first, with catalog, schema and
		// table becoming project, dataset and table.
		return BigqueryDiscoverer.fromTableId(config(), getDiscovererSettings(), toInternalTableId(tableId));
	}

	@Override
	public Map<String, Map<String, List<String>>> listTables() {
		// Lists the datasets of the client's project, then each dataset's tables. iterateAll walks
		// through every result page, so large projects issue several listing calls.
		final Page<Dataset> datasets = config().getBigquery().listDatasets();
		// Table ids are flattened across datasets and grouped by dataset name into unmodifiable
		// lists of table names. A dataset with no tables adds no ids, so it is missing from the
		// map.
		final Map<String, List<String>> datasetToTables = toStream(datasets.iterateAll())
				.flatMap(
						dataset -> toStream(config().getBigquery().listTables(dataset.getDatasetId()).iterateAll())
				)
				.map(TableInfo::getTableId)
				.collect(Collectors.groupingBy(TableId::getDataset,
						Collectors.mapping(TableId::getTable, Collectors.toUnmodifiableList())));
		// The result has one entry, keyed by the client's project id: datasets d1 with t1 and t2
		// and d2 with t3 give {project: {d1: [t1, t2], d2: [t3]}}.
		return Map.of(projectId(), datasetToTables);
	}

	/**
	 * Initialize the connection to the Bigquery Database.
	 *
	 * @param credentialsPath
	 *            Path to the bigquery credential file or null to use application default credentials
	 * @param queryTimeout
	 *            Duration after which a query timeouts
	 * @param dbSettings
	 *            The Bigquery-specific settings
	 * @param discoSettings
	 *            The discoverer settings
	 * @param useCache
	 *            whether to cache retrieved data.
	 */
	public void connectToBigquery(final Path credentialsPath, final Duration queryTimeout, final BigqueryDatabaseSettings dbSettings, final DiscovererSettings discoSettings, final boolean useCache) {
		// A credentials failure aborts the call before any client or configuration is built.
		final GoogleCredentials credentials = parseCredentials(credentialsPath);
		final BigQuery bigquery = BigQueryOptions.newBuilder().setCredentials(credentials).build().getService();
		final BigqueryConfiguration config = new BigqueryConfiguration(bigquery, queryTimeout, useCache);

		// Each sum-product key gets both an aggregation function and the matching re-aggregation
		// function for that column.
		DirectQueryPlugin.VALLAREL_SUM_PRODUCT_KEYS.forEach(mappedSumProductColumn -> {
			config.addAggregationFunction(new SqlSumProductAggregationFunction(mappedSumProductColumn));
			config.addReAggregationFunction(new SumProductReAggregationFunction(mappedSumProductColumn));
		});

		config.addAggregationFunction(new SingleValueSqlAggregationFunction());
		// Called last, so the configuration already holds every function registered above when it
		// is installed.
		setConnection(config, dbSettings, discoSettings);
	}

	private String projectId() {
		return config().getBigquery().getOptions().getProjectId();
	}

	/**
	 * A null path selects application default credentials; otherwise the file is read as a stream
	 * and closed after parsing. An IOException from either branch becomes a BadArgumentException
	 * that names the credential source.
	 */
	private GoogleCredentials parseCredentials(final Path credentialPath) {
		try {
			if (credentialPath == null) {
				return GoogleCredentials.getApplicationDefault();
			}
			try (final var is = Files.newInputStream(credentialPath)) {
				return GoogleCredentials.fromStream(is);
			}
		} catch (final IOException e) {
			final String errorLocation = credentialPath == null ? "application default credentials" :
					credentialPath.toString();
			throw new BadArgumentException("Cannot connect to BigQuery using " + errorLocation, e);
		}
	}

	/**
	 * Builds a sequential stream over the Iterable.
	 */
	private static <T> Stream<T> toStream(final Iterable<T> iterable) {
		return StreamSupport.stream(iterable.spliterator(), false);
	}

	private TableId toInternalTableId(final SqlTableId tableId) {
		// The catalog name is passed as the BigQuery project, so tables outside the client's
		// default project can be addressed.
		return TableId.of(tableId.getCatalogName(), tableId.getSchemaName(), tableId.getTableName());
	}
}
