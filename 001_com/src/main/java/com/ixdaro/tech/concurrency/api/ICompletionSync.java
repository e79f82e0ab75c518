package com.ixdaro.tech.concurrency.api;

/** Tells that a piece of work has completed: given back by a blocking run once it is done. */
public interface ICompletionSync {

  /** The sync of a work that has already completed. */
  ICompletionSync COMPLETED = new ICompletionSync() {};
}
