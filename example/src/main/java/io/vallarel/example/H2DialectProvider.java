package io.vallarel.example;

import com.ixdaro.database.jdbc.api.IDirectQuerySqlDialectProvider;
import com.ixdaro.database.jdbc.api.SqlDialect;

/** The dialect of H2 for the generic JDBC connector: standard SQL, under the key {@code H2}. */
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
