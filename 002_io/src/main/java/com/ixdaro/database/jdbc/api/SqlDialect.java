package com.ixdaro.database.jdbc.api;

import com.ixdaro.database.sql.api.query.FeatureNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlDialectValues;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.TypeNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.tech.chunks.api.types.ContentType;
import com.ixdaro.tech.core.api.util.IPair;
import com.github.vertical_blank.sqlformatter.SqlFormatter;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The SQL of a database reached through the generic JDBC connector, given by an {@link
 * IDirectQuerySqlDialectProvider}. Every member has a standard-SQL default, so a dialect overrides
 * only what its database does differently, e.g. {@code new SqlDialect() {}} for standard SQL.
 */
public interface SqlDialect {

  /** @return the keywords and separators; standard SQL by default */
  default Keywords getKeywords() {
    return new Keywords() {};
  }

  /** @return the types and literals; standard SQL by default */
  default Types getTypes() {
    return new Types() {};
  }

  /** @return the operators and scalar functions; standard SQL by default */
  default Functions getFunctions() {
    return new Functions() {};
  }

  /** @return the aggregation functions; standard SQL by default */
  default Aggregations getAggregations() {
    return new Aggregations() {};
  }

  /** @return the table statements and identifiers; standard SQL by default */
  default Tables getTables() {
    return new Tables() {};
  }

  /** @return the formatter of the SQL, or null for none; the standard one by default */
  default @Nullable SqlFormatter.Formatter getSqlFormatter() {
    return SqlFormatter.standard();
  }

  /** Keywords and separators. */
  interface Keywords {

    /** @return the text between words */
    default String whiteSpace() {
      return " ";
    }

    /** @return the select-all wildcard */
    default String wildcard() {
      return "*";
    }

    /** @return the separator of function arguments and listed items */
    default String argumentSeparator() {
      return ", ";
    }

    /** @return SELECT */
    default String selectKeyword() {
      return "SELECT";
    }

    /** @return DISTINCT */
    default String distinctKeyword() {
      return "DISTINCT";
    }

    /** @return FROM */
    default String fromKeyword() {
      return "FROM";
    }

    /** @return WHERE */
    default String whereKeyword() {
      return "WHERE";
    }

    /** @return GROUP BY */
    default String groupByKeyword() {
      return "GROUP BY";
    }

    /** @return IN */
    default String inKeyword() {
      return "IN";
    }

    /** @return AND */
    default String andKeyword() {
      return "AND";
    }

    /** @return OR */
    default String orKeyword() {
      return "OR";
    }

    /** @return AS */
    default String asKeyword() {
      return "AS";
    }

    /** @return CROSS JOIN */
    default String crossJoinKeyword() {
      return "CROSS JOIN";
    }

    /** @return INNER JOIN */
    default String innerJoinKeyword() {
      return "INNER JOIN";
    }

    /** @return FULL OUTER JOIN */
    default String outerJoinKeyword() {
      return "FULL OUTER JOIN";
    }

    /** @return LEFT OUTER JOIN */
    default String leftOuterJoinKeyword() {
      return "LEFT OUTER JOIN";
    }

    /** @return ON */
    default String onKeyword() {
      return "ON";
    }

    /** @return NOT */
    default String notKeyword() {
      return "NOT";
    }

    /** @return HAVING */
    default String havingKeyword() {
      return "HAVING";
    }

    /** @return the opening parenthesis */
    default String startGroupSeparator() {
      return "(";
    }

    /** @return the closing parenthesis */
    default String endGroupSeparator() {
      return ")";
    }

    /** @return the end of a statement */
    default String statementSeparator() {
      return ";";
    }

    /** @return how values are passed: by position, as JDBC does */
    default SqlDialectValues.LiteralParameterType literalParameterType() {
      return SqlDialectValues.LiteralParameterType.POSITIONAL;
    }

    /** @return the marker of a positional parameter */
    default String positionalParameterName() {
      return "?";
    }

    /** @return the prefix of a named parameter */
    default String namedParameterPrefix() {
      return ":";
    }

    /** @return where the row limit goes: at the end of the query */
    default SqlDialectValues.ResultLimitPosition resultLimitPosition() {
      return SqlDialectValues.ResultLimitPosition.END_OF_QUERY;
    }

    /** @return the keyword that precedes the row limit */
    default String limitKeyword() {
      return "LIMIT";
    }
  }

  /** Types and literals. */
  interface Types {

    /** @return TRUE */
    default String trueKeyword() {
      return "TRUE";
    }

    /** @return FALSE */
    default String falseKeyword() {
      return "FALSE";
    }

    /** @return the type of strings */
    default String stringType() {
      return "VARCHAR";
    }

    /** @return the type of ints */
    default String integerType() {
      return "INTEGER";
    }

    /** @return the type of longs */
    default String longType() {
      return "BIGINT";
    }

    /** @return the type of floats */
    default String floatType() {
      return "REAL";
    }

    /** @return the type of doubles */
    default String doubleType() {
      return "DOUBLE PRECISION";
    }

    /** @return the type of booleans */
    default String booleanType() {
      return "BOOLEAN";
    }

    /** @return the type of local dates */
    default String localDateType() throws TypeNotSupportedBySqlDialectException {
      return "DATE";
    }

    /** @return the type of instants */
    default String instantType() throws TypeNotSupportedBySqlDialectException {
      return "TIMESTAMP WITH TIME ZONE";
    }

    /** @return the type of local date-times */
    default String localDateTimeType() throws TypeNotSupportedBySqlDialectException {
      return "TIMESTAMP";
    }

    /** @return the type of zoned date-times */
    default String zonedDateTimeType() throws TypeNotSupportedBySqlDialectException {
      return "TIMESTAMP WITH TIME ZONE";
    }

    /** @return the type of local times */
    default String localTimeType() throws TypeNotSupportedBySqlDialectException {
      return "TIME";
    }

    /** @return whether the nullability of result columns can be trusted; not by default */
    default boolean accurateFieldNullabilityInQueryResult() {
      return false;
    }

    /** @return whether a collection can be passed as one parameter; not by default */
    default boolean canSerializeCollectionParameter() {
      return false;
    }

    /** @return NULL */
    default String nullKeyword() {
      return "NULL";
    }

    /** @return the quote of string literals */
    default String literalQuote() {
      return "'";
    }

    /**
     * Writes a value as an SQL literal: null as NULL, strings quoted (inner quotes doubled),
     * numbers as they are, booleans as TRUE or FALSE, dates and times as typed literals (DATE
     * '2024-01-31', TIMESTAMP '2024-01-31 10:00:00', TIME '10:00:00', instants and zoned date-times
     * as TIMESTAMP WITH TIME ZONE '2024-01-31 10:00:00+00:00'), collections as arrays.
     *
     * @param literal the value
     * @return the literal
     * @throws TypeNotSupportedBySqlDialectException for other values
     */
    default String serializeLiteral(@Nullable Object literal) {
      if (literal == null) {
        return nullKeyword();
      } else if (literal instanceof String string) {
        final String quote = literalQuote();
        return quote + string.replace(quote, quote + quote) + quote;
      } else if (literal instanceof Number) {
        return literal.toString();
      } else if (literal instanceof Boolean bool) {
        return bool ? trueKeyword() : falseKeyword();
      } else if (literal instanceof LocalDate date) {
        return "DATE '" + DateTimeFormatter.ISO_LOCAL_DATE.format(date) + "'";
      } else if (literal instanceof LocalDateTime dateTime) {
        return "TIMESTAMP '"
            + DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(dateTime).replace('T', ' ') + "'";
      } else if (literal instanceof LocalTime time) {
        return "TIME '" + DateTimeFormatter.ISO_LOCAL_TIME.format(time) + "'";
      } else if (literal instanceof Instant instant) {
        return serializeLiteral(instant.atZone(ZoneOffset.UTC));
      } else if (literal instanceof ZonedDateTime dateTime) {
        return "TIMESTAMP WITH TIME ZONE '"
            + DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(dateTime).replace('T', ' ')
            + DateTimeFormatter.ofPattern("xxx").format(dateTime) + "'";
      } else if (literal instanceof Collection<?> collection) {
        return collection.stream()
            .map(this::serializeLiteral)
            .collect(Collectors.joining(
                literalArrayDelimiter(), literalArrayStart(), literalArrayEnd()));
      }
      throw new TypeNotSupportedBySqlDialectException(literal.getClass().getName());
    }

    /** @return the separator of array elements */
    default String literalArrayDelimiter() {
      return ", ";
    }

    /** @return the start of an array literal */
    default String literalArrayStart() {
      return "ARRAY[";
    }

    /** @return the end of an array literal */
    default String literalArrayEnd() {
      return "]";
    }

    /** @return the type, followed by NOT NULL when not nullable */
    default String addNullabilityToType(String rawType, boolean nullable) {
      return nullable ? rawType : rawType + " NOT NULL";
    }

    /**
     * @return the type of arrays of the raw type; standard SQL arrays always allow null elements,
     *     so the nullable flag (of the elements) is not written
     */
    default String arrayType(String rawType, boolean nullable) {
      return rawType + " ARRAY";
    }

    /** @return whether vectors spread over rows can be aggregated into arrays; not by default */
    default boolean supportsMultiRowsVectors() {
      return false;
    }
  }

  /** Operators and scalar functions. */
  interface Functions {

    /** @return = */
    default String equalOperator() {
      return "=";
    }

    /** @return the not-equal operator */
    default String unequalOperator() {
      return "<>";
    }

    /** @return &gt; */
    default String greaterThanOperator() {
      return ">";
    }

    /** @return &gt;= */
    default String greaterThanOrEqualOperator() {
      return ">=";
    }

    /** @return &lt; */
    default String lowerThanOperator() {
      return "<";
    }

    /** @return &lt;= */
    default String lowerThanOrEqualOperator() {
      return "<=";
    }

    /** @return LIKE */
    default String likeOperator() {
      return "LIKE";
    }

    /**
     * @return the name of the function IF(condition, a, b)
     * @throws FeatureNotSupportedBySqlDialectException by default: standard SQL has none, {@link
     *     #ifExpression} writes a CASE instead
     */
    default String ifFunction() {
      throw new FeatureNotSupportedBySqlDialectException("IF function");
    }

    /** @return NULLIF(column, alt) */
    default List<ISqlPart> nullIfFunction(SqlPartPlaceholder column, SqlPartPlaceholder alt) {
      return List.of(
          ISqlPart.text("NULLIF("), column, ISqlPart.text(", "), alt, ISqlPart.text(")"));
    }

    /** @return UPPER */
    default String upperFunction() {
      return "UPPER";
    }

    /** @return CAST(column AS type) */
    default List<ISqlPart> castFunction(SqlPartPlaceholder column, String type) {
      return List.of(ISqlPart.text("CAST("), column, ISqlPart.text(" AS " + type + ")"));
    }

    /** @return column1 IS NOT DISTINCT FROM column2 */
    default List<ISqlPart> isNotDistinctFrom(
        SqlPartPlaceholder column1, SqlPartPlaceholder column2) {
      return List.of(column1, ISqlPart.text(" IS NOT DISTINCT FROM "), column2);
    }

    /** @return COALESCE(column, ...) */
    default List<ISqlPart> coalesceFunction(SqlPartPlaceholder... columns) {
      final List<ISqlPart> parts = new ArrayList<>();
      parts.add(ISqlPart.text("COALESCE("));
      for (int i = 0; i < columns.length; i++) {
        parts.add(ISqlPart.text(i == 0 ? "" : ", "));
        parts.add(columns[i]);
      }
      parts.add(ISqlPart.text(")"));
      return parts;
    }

    /** @return the column where positive, else 0 (null stays null) */
    default List<ISqlPart> positivePartFunction(SqlPartPlaceholder column) {
      return List.of(
          ISqlPart.text("CASE WHEN "), column, ISqlPart.text(" < 0 THEN 0 ELSE "), column,
          ISqlPart.text(" END"));
    }

    /** @return the column where negative, else 0 (null stays null) */
    default List<ISqlPart> negativePartFunction(SqlPartPlaceholder column) {
      return List.of(
          ISqlPart.text("CASE WHEN "), column, ISqlPart.text(" > 0 THEN 0 ELSE "), column,
          ISqlPart.text(" END"));
    }

    /** @return ABS(column) */
    default List<ISqlPart> absFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("ABS("), column, ISqlPart.text(")"));
    }

    /** @return (column * column) */
    default List<ISqlPart> squareFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("("), column, ISqlPart.text(" * "), column, ISqlPart.text(")"));
    }

    /** @return LN(column), the natural logarithm */
    default List<ISqlPart> logFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("LN("), column, ISqlPart.text(")"));
    }

    /** @return column IS NULL */
    default List<ISqlPart> isNull(SqlPartPlaceholder column) {
      return List.of(column, ISqlPart.text(" IS NULL"));
    }

    /** @return column IS NOT NULL */
    default List<ISqlPart> isNotNull(SqlPartPlaceholder column) {
      return List.of(column, ISqlPart.text(" IS NOT NULL"));
    }

    /** @return the LIKE pattern of the values that contain the operand */
    default String buildLikePatternToContainOperand(Object operand) {
      return "%" + operand + "%";
    }

    /** @return the empty array */
    default String emptyArray() {
      return "ARRAY[]";
    }

    /** @return CASE WHEN condition THEN trueBranch ELSE falseBranch END */
    default List<ISqlPart> ifExpression(
        List<ISqlPart> condition, List<ISqlPart> trueBranch, List<ISqlPart> falseBranch) {
      return Stream.of(
              List.of(ISqlPart.text("CASE WHEN ")), condition,
              List.of(ISqlPart.text(" THEN ")), trueBranch,
              List.of(ISqlPart.text(" ELSE ")), falseBranch,
              List.of(ISqlPart.text(" END")))
          .flatMap(List::stream)
          .toList();
    }

    /** @return the array, or NULL when it is empty */
    default List<ISqlPart> changeEmptyArrayToNull(SqlPartPlaceholder inputArray) {
      return List.of(
          ISqlPart.text("CASE WHEN CARDINALITY("), inputArray,
          ISqlPart.text(") = 0 THEN NULL ELSE "), inputArray, ISqlPart.text(" END"));
    }

    /** @return the LIKE wildcards: % and _ */
    default List<String> getLikeWildcardCharacters() {
      return List.of("%", "_");
    }
  }

  /** Aggregation functions. */
  interface Aggregations {

    /** @return SUM(column) */
    default List<ISqlPart> sumFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("SUM("), column, ISqlPart.text(")"));
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default (no standard SQL) */
    default List<ISqlPart> sumNativeArrayFunction(SqlPartPlaceholder column) {
      throw new FeatureNotSupportedBySqlDialectException("sum of arrays");
    }

    /** @return SUM(column * column ...) */
    default List<ISqlPart> sumProductFunction(List<SqlPartPlaceholder> columns) {
      final List<ISqlPart> parts = new ArrayList<>();
      parts.add(ISqlPart.text("SUM("));
      for (int i = 0; i < columns.size(); i++) {
        parts.add(ISqlPart.text(i == 0 ? "" : " * "));
        parts.add(columns.get(i));
      }
      parts.add(ISqlPart.text(")"));
      return parts;
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default (no standard SQL) */
    default List<ISqlPart> sumProductWithNativeArrayFunction(
        SqlPartPlaceholder arrayColumn, List<SqlPartPlaceholder> scalarColumns) {
      throw new FeatureNotSupportedBySqlDialectException("sum-product of arrays");
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default (no standard SQL) */
    default List<ISqlPart> longNativeArrayFunction(SqlPartPlaceholder column) {
      throw new FeatureNotSupportedBySqlDialectException("long sum of arrays");
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default (no standard SQL) */
    default List<ISqlPart> shortNativeArrayFunction(SqlPartPlaceholder column) {
      throw new FeatureNotSupportedBySqlDialectException("short sum of arrays");
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default (no standard SQL) */
    default List<ISqlPart> grossNativeArrayFunction(SqlPartPlaceholder column) {
      throw new FeatureNotSupportedBySqlDialectException("gross sum of arrays");
    }

    /**
     * The product of the non-null values: 0 if one is 0, else exp(sum(ln|x|)) with the sign given
     * by the count of negative values (so a double).
     *
     * @return the product
     */
    default List<ISqlPart> productFunction(SqlPartPlaceholder column, Functions functions) {
      final String equal = " " + functions.equalOperator() + " 0";
      final List<ISqlPart> zero = List.of(ISqlPart.text("0"));
      final List<ISqlPart> one = List.of(ISqlPart.text("1"));
      final List<ISqlPart> absColumn = functions.absFunction(column);
      // LN(CASE WHEN column = 0 THEN 1 ELSE ABS(column) END): the log is written around a slot,
      // filled with the absolute value (1 for 0, whose log the database refuses).
      final SqlPartPlaceholder slot = new SqlPartPlaceholder();
      final List<ISqlPart> absOrOne =
          functions.ifExpression(List.of(column, ISqlPart.text(equal)), one, absColumn);
      final ISqlPart logAbs = values -> ISqlPart.toSql(
          functions.logFunction(slot),
          p -> p == slot ? ISqlPart.toSql(absOrOne, values) : values.apply(p));
      final List<ISqlPart> negative = functions.ifExpression(
          List.of(column, ISqlPart.text(" " + functions.lowerThanOperator() + " 0")), one, zero);
      final List<ISqlPart> product = Stream.of(
              List.of(ISqlPart.text("EXP(SUM("), logAbs, ISqlPart.text(")) * (1 - 2 * MOD(SUM(")),
              negative,
              List.of(ISqlPart.text("), 2))")))
          .flatMap(List::stream)
          .toList();
      final List<ISqlPart> hasZero = Stream.of(
              List.of(ISqlPart.text("MIN(")), absColumn, List.of(ISqlPart.text(")" + equal)))
          .flatMap(List::stream)
          .toList();
      return functions.ifExpression(hasZero, zero, product);
    }

    /** @return MIN(column) */
    default List<ISqlPart> minFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("MIN("), column, ISqlPart.text(")"));
    }

    /** @return MAX(column) */
    default List<ISqlPart> maxFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("MAX("), column, ISqlPart.text(")"));
    }

    /** @return COUNT(*) */
    default List<ISqlPart> countRowsFunction() {
      return List.of(ISqlPart.text("COUNT(*)"));
    }

    /** @return COUNT(column) */
    default List<ISqlPart> countFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("COUNT("), column, ISqlPart.text(")"));
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default: standard SQL has no estimate */
    default List<ISqlPart> approxCountDistinctFunction(List<SqlPartPlaceholder> columns) {
      throw new FeatureNotSupportedBySqlDialectException("approximate count of distinct values");
    }

    /** @return ARRAY_AGG(DISTINCT column) */
    default List<ISqlPart> distinctValuesFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("ARRAY_AGG(DISTINCT "), column, ISqlPart.text(")"));
    }

    /** @return COUNT(DISTINCT column) */
    default List<ISqlPart> countDistinctValuesFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("COUNT(DISTINCT "), column, ISqlPart.text(")"));
    }

    /**
     * The single value of the column: CASE WHEN MIN(column) = MAX(column) THEN MIN(column) ELSE
     * NULL END, so the value when all non-null values are equal, and NULL when they differ (or are
     * all null). A caller that must refuse differing values tells them from nulls with {@link
     * #countDistinctValuesFunction}.
     *
     * @return the single value
     */
    default List<ISqlPart> singleValueFunction(SqlPartPlaceholder column, Functions functions) {
      final List<ISqlPart> min = minFunction(column);
      final List<ISqlPart> condition = Stream.of(
              min,
              List.of(ISqlPart.text(" " + functions.equalOperator() + " ")),
              maxFunction(column))
          .flatMap(List::stream)
          .toList();
      return functions.ifExpression(condition, min, List.of(ISqlPart.text("NULL")));
    }

    /** @return VAR_POP(column) */
    default List<ISqlPart> varPopFunction(SqlPartPlaceholder column) {
      return List.of(ISqlPart.text("VAR_POP("), column, ISqlPart.text(")"));
    }

    /** @return whether {@link #approxCountDistinctFunction} can be used; not by default */
    default boolean supportsApproxCountDistinct() {
      return false;
    }

    /**
     * @return the array of the values, each at its index
     * @throws FeatureNotSupportedBySqlDialectException by default
     */
    default List<ISqlPart> generateArrayAgg(
        SqlPartPlaceholder indexColumn,
        SqlPartPlaceholder valueColumn,
        @Nullable ContentType resultVectorType)
        throws FeatureNotSupportedBySqlDialectException {
      throw new FeatureNotSupportedBySqlDialectException("aggregation into arrays");
    }
  }

  /** Table statements and identifiers. */
  interface Tables {

    /** @return CREATE TABLE table (column type, ...) */
    default String createTableQuery(
        SqlTableId sqlTableId, List<IPair<String, String>> columnsAndTypes) {
      return "CREATE TABLE " + fullyQualifiedTableName(sqlTableId) + " ("
          + columnsAndTypes.stream()
              .map(column -> quoteIdentifier(column.getLeft()) + " " + column.getRight())
              .collect(Collectors.joining(", "))
          + ")";
    }

    /** @return CREATE TABLE target AS (SELECT * FROM source) WITH DATA */
    default String cloneTableQuery(SqlTableId sourceTableId, SqlTableId targetTableId) {
      return "CREATE TABLE " + fullyQualifiedTableName(targetTableId)
          + " AS (SELECT * FROM " + fullyQualifiedTableName(sourceTableId) + ") WITH DATA";
    }

    /** @return DROP TABLE IF EXISTS table */
    default String safeDropTableQuery(SqlTableId sqlTableId) {
      return "DROP TABLE IF EXISTS " + fullyQualifiedTableName(sqlTableId);
    }

    /** @return INSERT INTO table selectQuery */
    default String insertSelectQueryInto(SqlTableId tableId, String selectQuery) {
      return "INSERT INTO " + fullyQualifiedTableName(tableId) + " " + selectQuery;
    }

    /** @return INSERT INTO table VALUES (value, ...), the values written by the types part */
    default String insertSingleRowInto(SqlTableId tableId, List<Object> values, Types types) {
      return insertMultipleRowsInto(tableId, List.of(values), types);
    }

    /** @return INSERT INTO table VALUES (value, ...), ..., the values written by the types part */
    default String insertMultipleRowsInto(
        SqlTableId tableId, List<List<Object>> values, Types types) {
      return "INSERT INTO " + fullyQualifiedTableName(tableId) + " VALUES "
          + values.stream()
              .map(row -> row.stream()
                  .map(types::serializeLiteral)
                  .collect(Collectors.joining(", ", "(", ")")))
              .collect(Collectors.joining(", "));
    }

    /** @return DELETE FROM table WHERE rowFilter */
    default String deleteRowsWhere(SqlTableId sqlTableId, String rowFilter) {
      return "DELETE FROM " + fullyQualifiedTableName(sqlTableId) + " WHERE " + rowFilter;
    }

    /** @return UPDATE table SET updates WHERE rowFilter */
    default String updateRowsWhere(SqlTableId sqlTableId, String updates, String rowFilter) {
      return updateStatement() + " " + fullyQualifiedTableName(sqlTableId) + " "
          + updateStatementFieldSectionDelimiter() + " " + updates + " WHERE " + rowFilter;
    }

    /** @return UPDATE */
    default String updateStatement() {
      return "UPDATE";
    }

    /** @return SET, the keyword between the table and the assigned fields of an update */
    default String updateStatementFieldSectionDelimiter() {
      return "SET";
    }

    /** @return whether (quoted) identifiers are case-sensitive; they are by default */
    default boolean caseSensitiveIdentifier() {
      return true;
    }

    /** @return what makes an identifier case-sensitive, or null when nothing is needed */
    default @Nullable String makeIdentifierCaseSensitive() {
      return null;
    }

    /** @return the identifier quote */
    default String identifierQuote() {
      return "\"";
    }

    /** @return the separator of a table (or schema, catalog) and what it holds */
    default String tableAndFieldSeparator() {
      return ".";
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default */
    default String tableNameWithTimestampAndAlias(
        String tableQueryExpression, String aliasClause, Instant timestamp)
        throws FeatureNotSupportedBySqlDialectException {
      throw new FeatureNotSupportedBySqlDialectException("table access at a timestamp");
    }

    /** @throws FeatureNotSupportedBySqlDialectException by default */
    default String tableNameWithVersionAndAlias(
        String tableQueryExpression, String aliasClause, Integer version)
        throws FeatureNotSupportedBySqlDialectException {
      throw new FeatureNotSupportedBySqlDialectException("table access at a version");
    }

    /** @return the identifier with its quotes doubled, ready to be put between quotes */
    default String sanitizeIdentifier(String identifier) {
      final String quote = identifierQuote();
      return identifier.replace(quote, quote + quote);
    }

    /** @return the identifier between quotes */
    default String quoteIdentifier(String identifier) {
      return identifierQuote() + sanitizeIdentifier(identifier) + identifierQuote();
    }

    /** @return the quoted table and field */
    default String quoteIdentifier(String table, String field) {
      return quoteIdentifier(table) + tableAndFieldSeparator() + quoteIdentifier(field);
    }

    /** @return the quoted catalog, schema and table, leaving out those that are null */
    default String fullyQualifiedTableName(SqlTableId sqlTableId) {
      return Stream.of(
              sqlTableId.getCatalogName(), sqlTableId.getSchemaName(), sqlTableId.getTableName())
          .filter(Objects::nonNull)
          .map(this::quoteIdentifier)
          .collect(Collectors.joining(tableAndFieldSeparator()));
    }

    /** @return the value as a JDBC metadata pattern matching only it (\, % and _ escaped by \) */
    default String identifierAsPattern(String value) {
      return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
  }
}
