package io.vallarel.directquery.jdbc.private_;

import com.ixdaro.database.jdbc.api.IDirectQuerySqlDialectProvider;
import com.ixdaro.database.jdbc.api.SqlDialect;

/** The H2 dialect of the tests, under the connector key {@code H2}: H2 speaks standard SQL. */
public class H2DialectProvider implements IDirectQuerySqlDialectProvider {

  @Override
  public String getKey() {
    return "H2";
  }

  @Override
  public SqlDialect createSqlDialect() {
    return new SqlDialect() {};
  }
}
