package io.vallarel.stubs.bigquery;

import com.google.cloud.ServiceRpc;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.spi.BigQueryRpcFactory;

/**
 * Stand-in for the BigQuery service: the client library finds this factory with
 * {@link java.util.ServiceLoader} (it is listed under {@code META-INF/services}) and then sends
 * its calls to an {@link H2BigQueryRpc}, which serves them from an H2 database.
 */
public class H2BigQueryRpcFactory implements BigQueryRpcFactory {

  @Override
  public ServiceRpc create(BigQueryOptions options) {
    return new H2BigQueryRpc(options);
  }
}
