package com.ixdaro.tech.mvcc.api;

/** An epoch: the point in a database's history at which a version was published. */
public interface IEpoch {

  /** @return the id of the epoch, growing with each new epoch of a database */
  long getId();
}
