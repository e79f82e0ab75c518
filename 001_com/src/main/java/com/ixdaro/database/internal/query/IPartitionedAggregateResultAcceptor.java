package com.ixdaro.database.internal.query;

import com.ixdaro.tech.records.api.ICursor;

/**
 * Receives the result of an aggregate query, one partition at a time. Each record of a partition
 * holds the grouped fields, then the aggregated fields, in the order of the query.
 */
@FunctionalInterface
public interface IPartitionedAggregateResultAcceptor {

  /**
   * Receives the records of one partition of the result. Partitions may arrive from several
   * threads.
   *
   * @param partitionId the id of the partition
   * @param records the records, whose format names each field
   */
  void accept(int partitionId, ICursor records);
}
