package com.ixdaro.database.bigquery.private_.arrow;

import com.google.cloud.bigquery.storage.v1.ArrowRecordBatch;

import java.io.IOException;

/** Reads the rows of the Arrow record batches of a BigQuery Storage read session. */
public interface ArrowRowReader {

  /**
   * Reads the rows of a batch.
   *
   * @param batch the batch, serialized in the session's Arrow schema
   * @throws IOException if the batch cannot be deserialized
   */
  void processRows(ArrowRecordBatch batch) throws IOException;

  /** Ends the reading. */
  void close();
}
