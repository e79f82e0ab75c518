package com.ixdaro.database.internal.query;

import com.ixdaro.tech.concurrency.api.ICompletionSync;

import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

/** Helpers to run the tasks of database queries. */
public final class DatabaseQueryUtil {

  private DatabaseQueryUtil() {}

  /**
   * Runs a query task in the background and blocks until it has completed. The task is made as the
   * child of a root completer, which it completes when done (as a {@link CountedCompleter} does
   * through {@code tryComplete}), or completes exceptionally on failure.
   *
   * @param taskFactory makes the task, given its parent completer
   * @param submitter submits the task to the executor that runs it
   * @param <T> the type of the task
   * @return the sync of the completed task
   * @throws RuntimeException the failure of the task
   */
  public static <T> ICompletionSync runQueryInThreadAndBlock(
      Function<CountedCompleter<?>, ? extends T> taskFactory, Consumer<? super T> submitter) {
    final CountedCompleter<Void> root =
        new CountedCompleter<>() {
          @Override
          public void compute() {}
        };
    submitter.accept(taskFactory.apply(root));
    try {
      root.get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted while waiting for a query", e);
    } catch (ExecutionException e) {
      if (e.getCause() instanceof RuntimeException runtime) {
        throw runtime;
      }
      if (e.getCause() instanceof Error error) {
        throw error;
      }
      throw new IllegalStateException("The query failed", e.getCause());
    }
    return ICompletionSync.COMPLETED;
  }
}
