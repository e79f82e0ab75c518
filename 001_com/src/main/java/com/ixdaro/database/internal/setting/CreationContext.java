package com.ixdaro.database.internal.setting;

import com.ixdaro.tech.mvcc.api.IEpoch;

import java.util.concurrent.atomic.AtomicLong;

/** Context shared by a database and its version accessor: it issues the epochs of its versions. */
public class CreationContext {

  private final AtomicLong lastEpochId = new AtomicLong();

  /** @return a new epoch, later than every epoch issued before by this context */
  public IEpoch nextEpoch() {
    final long id = lastEpochId.incrementAndGet();
    return () -> id;
  }
}
