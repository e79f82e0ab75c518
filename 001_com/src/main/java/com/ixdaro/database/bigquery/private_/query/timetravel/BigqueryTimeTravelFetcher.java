package com.ixdaro.database.bigquery.private_.query.timetravel;

import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.query.timetravel.TimestampExternalVersionProvider.ILastModificationTimeFetcher;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.Table;
import com.google.cloud.bigquery.TableId;
import com.google.cloud.http.HttpTransportOptions;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the last modification times of BigQuery tables through the client. */
public class BigqueryTimeTravelFetcher implements ILastModificationTimeFetcher {

  /** A client of the configuration's service whose calls wait at most the timeout. */
  private final BigQuery bigquery;

  /**
   * Constructor.
   *
   * @param configuration the configuration, with the client
   * @param timeout how long reading a table may take
   */
  public BigqueryTimeTravelFetcher(final BigqueryConfiguration configuration, final Duration timeout) {
    this.bigquery =
        configuration.getBigquery().getOptions().toBuilder()
            .setTransportOptions(
                HttpTransportOptions.newBuilder().setReadTimeout(Math.toIntExact(timeout.toMillis())).build())
            .build()
            .getService();
  }

  @Override
  public Map<SqlTableId, Instant> fetchLastModificationTimes(final List<SqlTableId> tables) {
    final Map<SqlTableId, Instant> times = new LinkedHashMap<>();
    for (final SqlTableId id : tables) {
      final Table table =
          bigquery.getTable(TableId.of(id.getCatalogName(), id.getSchemaName(), id.getTableName()));
      if (table == null) {
        throw new IxdaRoRuntimeException("Cannot read the version of the missing table " + id);
      }
      times.put(id, Instant.ofEpochMilli(table.getLastModifiedTime()));
    }
    return times;
  }
}
