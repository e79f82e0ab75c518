package com.ixdaro.database.sql.api.query;

import java.util.function.Function;

/** A slot in SQL fragments, filled by the query generator; each instance is its own slot. */
public final class SqlPartPlaceholder implements ISqlPart {

  @Override
  public String toSql(Function<SqlPartPlaceholder, String> placeholderValues) {
    return placeholderValues.apply(this);
  }
}
