package com.ixdaro.database.sql.api.query;

/** Generates the comment that leads each SQL query sent to the external database. */
@FunctionalInterface
public interface CommentGenerator {

  /** Adds no comment. */
  CommentGenerator NOOP = () -> "";

  /** @return the comment to put before the query, empty for none */
  String generateComment();
}
