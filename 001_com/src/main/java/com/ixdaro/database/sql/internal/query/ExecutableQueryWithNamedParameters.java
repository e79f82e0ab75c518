package com.ixdaro.database.sql.internal.query;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Value;

/** SQL whose values are named parameters, with the value of each name. */
@Value
public class ExecutableQueryWithNamedParameters {

  /** The SQL, where each parameter is written as the dialect's prefix and its name. */
  String sql;

  /** The value of each parameter, by name (without the prefix). */
  Map<String, Object> parameters;

  /**
   * Writes each named parameter as a JDBC positional parameter {@code ?}.
   *
   * @param namedParameterPrefix the prefix of the parameter names in the SQL
   * @param values receives the value of each {@code ?}, in order
   * @return the SQL with positional parameters
   */
  public String toPositional(String namedParameterPrefix, List<Object> values) {
    final Matcher matcher = Pattern.compile(Pattern.quote(namedParameterPrefix) + "(\\w+)").matcher(sql);
    final StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      if (parameters.containsKey(matcher.group(1))) {
        values.add(parameters.get(matcher.group(1)));
        matcher.appendReplacement(result, "?");
      }
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
