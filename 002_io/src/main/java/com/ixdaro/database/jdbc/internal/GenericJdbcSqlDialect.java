/*
 * Answers ISqlDialect queries by forwarding each one to a single part of the wrapped SqlDialect:
 * its SQL formatter, or its keyword, type, function, aggregation or table group. No method adds
 * logic of its own. Each one reads its group again on every call, keeps nothing, and passes
 * arguments, results and checked exceptions through unchanged. Four methods also hand over a
 * second group: the product and single-value aggregations receive the function group, and the
 * single-row and multi-row inserts receive the type group.
 */
package com.ixdaro.database.jdbc.internal;

import com.ixdaro.database.jdbc.api.SqlDialect;
import com.ixdaro.database.sql.api.query.FeatureNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlDialectValues;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.TypeNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.tech.chunks.api.types.ContentType;
import com.ixdaro.tech.core.api.util.IPair;
import com.github.vertical_blank.sqlformatter.SqlFormatter;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/** Implements {@link ISqlDialect} for any SQL database through a jdbc database. */
@RequiredArgsConstructor
public class GenericJdbcSqlDialect implements ISqlDialect {

  /**
   * The only state, set once by the Lombok-generated constructor; every method below reaches its
   * group through it.
   */
  private final SqlDialect sqlDialect;

  /**
   * Declared nullable, so callers must handle a null formatter.
   */
  public @Nullable SqlFormatter.Formatter sqlFormatter() {
    return sqlDialect.getSqlFormatter();
  }

  /**
   * The keyword getters from here to namedParameterPrefix all read the keyword group; the strings
   * are whatever the dialect defines, not constants of this class.
   */
  public String whiteSpace() {
    return sqlDialect.getKeywords().whiteSpace();
  }

  public String wildcard() {
    return sqlDialect.getKeywords().wildcard();
  }

  public String argumentSeparator() {
    return sqlDialect.getKeywords().argumentSeparator();
  }

  public String selectKeyword() {
    return sqlDialect.getKeywords().selectKeyword();
  }

  public String distinctKeyword() {
    return sqlDialect.getKeywords().distinctKeyword();
  }

  public String fromKeyword() {
    return sqlDialect.getKeywords().fromKeyword();
  }

  public String whereKeyword() {
    return sqlDialect.getKeywords().whereKeyword();
  }

  public String groupByKeyword() {
    return sqlDialect.getKeywords().groupByKeyword();
  }

  public String inKeyword() {
    return sqlDialect.getKeywords().inKeyword();
  }

  public String andKeyword() {
    return sqlDialect.getKeywords().andKeyword();
  }

  public String orKeyword() {
    return sqlDialect.getKeywords().orKeyword();
  }

  public String asKeyword() {
    return sqlDialect.getKeywords().asKeyword();
  }

  public String crossJoinKeyword() {
    return sqlDialect.getKeywords().crossJoinKeyword();
  }

  public String innerJoinKeyword() {
    return sqlDialect.getKeywords().innerJoinKeyword();
  }

  public String outerJoinKeyword() {
    return sqlDialect.getKeywords().outerJoinKeyword();
  }

  public String leftOuterJoinKeyword() {
    return sqlDialect.getKeywords().leftOuterJoinKeyword();
  }

  public String onKeyword() {
    return sqlDialect.getKeywords().onKeyword();
  }

  public String notKeyword() {
    return sqlDialect.getKeywords().notKeyword();
  }

  public String havingKeyword() {
    return sqlDialect.getKeywords().havingKeyword();
  }

  /**
   * The start and end separators are read independently from the keyword group, and nothing here
   * checks that they form a matching pair.
   */
  public String startGroupSeparator() {
    return sqlDialect.getKeywords().startGroupSeparator();
  }

  public String endGroupSeparator() {
    return sqlDialect.getKeywords().endGroupSeparator();
  }

  public String statementSeparator() {
    return sqlDialect.getKeywords().statementSeparator();
  }

  /**
   * Returns an enum value from SqlDialectValues rather than a string, read from the keyword group
   * like the separators above.
   */
  public SqlDialectValues.LiteralParameterType literalParameterType() {
    return sqlDialect.getKeywords().literalParameterType();
  }

  public String positionalParameterName() {
    return sqlDialect.getKeywords().positionalParameterName();
  }

  public String namedParameterPrefix() {
    return sqlDialect.getKeywords().namedParameterPrefix();
  }

  /**
   * From here to supportsMultiRowsVectors the methods read the type group, which covers boolean
   * literals, the null keyword and quoting as well as type names.
   */
  public String trueKeyword() {
    return sqlDialect.getTypes().trueKeyword();
  }

  public String falseKeyword() {
    return sqlDialect.getTypes().falseKeyword();
  }

  public String stringType() {
    return sqlDialect.getTypes().stringType();
  }

  public String integerType() {
    return sqlDialect.getTypes().integerType();
  }

  public String longType() {
    return sqlDialect.getTypes().longType();
  }

  public String floatType() {
    return sqlDialect.getTypes().floatType();
  }

  public String doubleType() {
    return sqlDialect.getTypes().doubleType();
  }

  public String booleanType() {
    return sqlDialect.getTypes().booleanType();
  }

  /**
   * The five temporal type getters declare TypeNotSupportedBySqlDialectException; the type group
   * may throw it, and it reaches the caller unchanged.
   */
  public String localDateType() throws TypeNotSupportedBySqlDialectException {
    return sqlDialect.getTypes().localDateType();
  }

  public String instantType() throws TypeNotSupportedBySqlDialectException {
    return sqlDialect.getTypes().instantType();
  }

  public String localDateTimeType() throws TypeNotSupportedBySqlDialectException {
    return sqlDialect.getTypes().localDateTimeType();
  }

  public String zonedDateTimeType() throws TypeNotSupportedBySqlDialectException {
    return sqlDialect.getTypes().zonedDateTimeType();
  }

  public String localTimeType() throws TypeNotSupportedBySqlDialectException {
    return sqlDialect.getTypes().localTimeType();
  }

  /**
   * A plain boolean flag from the type group; this class draws no conclusion from it.
   */
  public boolean accurateFieldNullabilityInQueryResult() {
    return sqlDialect.getTypes().accurateFieldNullabilityInQueryResult();
  }

  public boolean canSerializeCollectionParameter() {
    return sqlDialect.getTypes().canSerializeCollectionParameter();
  }

  public String nullKeyword() {
    return sqlDialect.getTypes().nullKeyword();
  }

  public String literalQuote() {
    return sqlDialect.getTypes().literalQuote();
  }

  /**
   * Accepts null and forwards it as is, so the type group alone decides how a null literal is
   * serialized.
   */
  public String serializeLiteral(@Nullable Object literal) {
    return sqlDialect.getTypes().serializeLiteral(literal);
  }

  public String literalArrayDelimiter() {
    return sqlDialect.getTypes().literalArrayDelimiter();
  }

  public String literalArrayStart() {
    return sqlDialect.getTypes().literalArrayStart();
  }

  public String literalArrayEnd() {
    return sqlDialect.getTypes().literalArrayEnd();
  }

  /**
   * Both type helpers pass the raw type string and a nullability flag and return the string the
   * type group builds from them.
   */
  public String addNullabilityToType(String rawType, boolean nullable) {
    return sqlDialect.getTypes().addNullabilityToType(rawType, nullable);
  }

  public String arrayType(String rawType, boolean nullable) {
    return sqlDialect.getTypes().arrayType(rawType, nullable);
  }

  public boolean supportsMultiRowsVectors() {
    return sqlDialect.getTypes().supportsMultiRowsVectors();
  }

  /**
   * Operators and scalar functions from here to changeEmptyArrayToNull read the function group;
   * the methods returning a list of ISqlPart return parts built around the placeholders passed in.
   */
  public String equalOperator() {
    return sqlDialect.getFunctions().equalOperator();
  }

  public String unequalOperator() {
    return sqlDialect.getFunctions().unequalOperator();
  }

  public String greaterThanOperator() {
    return sqlDialect.getFunctions().greaterThanOperator();
  }

  public String greaterThanOrEqualOperator() {
    return sqlDialect.getFunctions().greaterThanOrEqualOperator();
  }

  public String lowerThanOperator() {
    return sqlDialect.getFunctions().lowerThanOperator();
  }

  public String lowerThanOrEqualOperator() {
    return sqlDialect.getFunctions().lowerThanOrEqualOperator();
  }

  public String likeOperator() {
    return sqlDialect.getFunctions().likeOperator();
  }

  public String ifFunction() {
    return sqlDialect.getFunctions().ifFunction();
  }

  public List<ISqlPart> nullIfFunction(SqlPartPlaceholder column, SqlPartPlaceholder alt) {
    return sqlDialect.getFunctions().nullIfFunction(column, alt);
  }

  public String upperFunction() {
    return sqlDialect.getFunctions().upperFunction();
  }

  public List<ISqlPart> castFunction(SqlPartPlaceholder column, String type) {
    return sqlDialect.getFunctions().castFunction(column, type);
  }

  public List<ISqlPart> isNotDistinctFrom(SqlPartPlaceholder column1, SqlPartPlaceholder column2) {
    return sqlDialect.getFunctions().isNotDistinctFrom(column1, column2);
  }

  /**
   * The varargs array is passed on as the same array, so a call with no columns reaches the
   * function group as an empty array.
   */
  public List<ISqlPart> coalesceFunction(SqlPartPlaceholder... columns) {
    return sqlDialect.getFunctions().coalesceFunction(columns);
  }

  public List<ISqlPart> positivePartFunction(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().positivePartFunction(column);
  }

  public List<ISqlPart> negativePartFunction(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().negativePartFunction(column);
  }

  public List<ISqlPart> absFunction(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().absFunction(column);
  }

  public List<ISqlPart> squareFunction(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().squareFunction(column);
  }

  public List<ISqlPart> logFunction(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().logFunction(column);
  }

  public List<ISqlPart> isNull(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().isNull(column);
  }

  public List<ISqlPart> isNotNull(SqlPartPlaceholder column) {
    return sqlDialect.getFunctions().isNotNull(column);
  }

  /**
   * Lombok's NonNull makes a null operand fail here with NullPointerException before the function
   * group is reached.
   */
  public String buildLikePatternToContainOperand(@NonNull Object operand) {
    return sqlDialect.getFunctions().buildLikePatternToContainOperand(operand);
  }

  public String emptyArray() {
    return sqlDialect.getFunctions().emptyArray();
  }

  /**
   * The only forwarder that takes already built part lists instead of placeholders; the three
   * lists reach the function group in the same order.
   */
  public List<ISqlPart> ifExpression(
      List<ISqlPart> condition, List<ISqlPart> trueBranch, List<ISqlPart> falseBranch) {
    return sqlDialect.getFunctions().ifExpression(condition, trueBranch, falseBranch);
  }

  public List<ISqlPart> changeEmptyArrayToNull(SqlPartPlaceholder inputArray) {
    return sqlDialect.getFunctions().changeEmptyArrayToNull(inputArray);
  }

  /**
   * The aggregations from here to generateArrayAgg read the aggregation group.
   */
  public List<ISqlPart> sumFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().sumFunction(column);
  }

  public List<ISqlPart> sumNativeArrayFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().sumNativeArrayFunction(column);
  }

  public List<ISqlPart> sumProductFunction(List<SqlPartPlaceholder> columns) {
    return sqlDialect.getAggregations().sumProductFunction(columns);
  }

  public List<ISqlPart> sumProductWithNativeArrayFunction(
      SqlPartPlaceholder arrayColumn, List<SqlPartPlaceholder> scalarColumns) {
    return sqlDialect.getAggregations().sumProductWithNativeArrayFunction(arrayColumn, scalarColumns);
  }

  /**
   * The three native-array variants each take one placeholder and differ only in the group method
   * they call.
   */
  public List<ISqlPart> longNativeArrayFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().longNativeArrayFunction(column);
  }

  public List<ISqlPart> shortNativeArrayFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().shortNativeArrayFunction(column);
  }

  public List<ISqlPart> grossNativeArrayFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().grossNativeArrayFunction(column);
  }

  /**
   * Unlike its neighbours, it also passes this dialect's function group as a second argument.
   */
  public List<ISqlPart> productFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().productFunction(column, sqlDialect.getFunctions());
  }

  public List<ISqlPart> minFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().minFunction(column);
  }

  public List<ISqlPart> maxFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().maxFunction(column);
  }

  public List<ISqlPart> countRowsFunction() {
    return sqlDialect.getAggregations().countRowsFunction();
  }

  public List<ISqlPart> countFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().countFunction(column);
  }

  /**
   * Takes a list of placeholders, not a single one; supportsApproxCountDistinct below reports a
   * separate flag from the same group.
   */
  public List<ISqlPart> approxCountDistinctFunction(List<SqlPartPlaceholder> columns) {
    return sqlDialect.getAggregations().approxCountDistinctFunction(columns);
  }

  public List<ISqlPart> distinctValuesFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().distinctValuesFunction(column);
  }

  public List<ISqlPart> countDistinctValuesFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().countDistinctValuesFunction(column);
  }

  /**
   * Like productFunction, it hands the function group over together with the column.
   */
  public List<ISqlPart> singleValueFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().singleValueFunction(column, sqlDialect.getFunctions());
  }

  public List<ISqlPart> varPopFunction(SqlPartPlaceholder column) {
    return sqlDialect.getAggregations().varPopFunction(column);
  }

  public boolean supportsApproxCountDistinct() {
    return sqlDialect.getAggregations().supportsApproxCountDistinct();
  }

  /**
   * resultVectorType may be null and is forwarded as is; FeatureNotSupportedBySqlDialectException
   * from the group propagates to the caller.
   */
  public List<ISqlPart> generateArrayAgg(SqlPartPlaceholder indexColumn, SqlPartPlaceholder valueColumn, @Nullable ContentType resultVectorType) throws FeatureNotSupportedBySqlDialectException {
    return sqlDialect.getAggregations().generateArrayAgg(indexColumn, valueColumn, resultVectorType);
  }

  /**
   * The builders from here on read the table group, except the type-group argument of the two
   * inserts, the like wildcards and the limit settings.
   */
  public String createTableQuery(SqlTableId sqlTableId, List<IPair<String, String>> columnsAndTypes) {
    return sqlDialect.getTables().createTableQuery(sqlTableId, columnsAndTypes);
  }

  public String cloneTableQuery(SqlTableId sourceTableId, SqlTableId targetTableId) {
    return sqlDialect.getTables().cloneTableQuery(sourceTableId, targetTableId);
  }

  public String safeDropTableQuery(SqlTableId sqlTableId) {
    return sqlDialect.getTables().safeDropTableQuery(sqlTableId);
  }

  public String insertSelectQueryInto(SqlTableId tableId, String selectQuery) {
    return sqlDialect.getTables().insertSelectQueryInto(tableId, selectQuery);
  }

  /**
   * Both insert builders also pass the type group as a third argument alongside the values.
   */
  public String insertSingleRowInto(SqlTableId tableId, List<Object> values) {
    return sqlDialect.getTables().insertSingleRowInto(tableId, values, sqlDialect.getTypes());
  }

  public String insertMultipleRowsInto(SqlTableId tableId, List<List<Object>> values) {
    return sqlDialect.getTables().insertMultipleRowsInto(tableId, values, sqlDialect.getTypes());
  }

  /**
   * rowFilter and updates are raw SQL strings, passed through without any quoting or checking
   * here.
   */
  public String deleteRowsWhere(SqlTableId sqlTableId, String rowFilter) {
    return sqlDialect.getTables().deleteRowsWhere(sqlTableId, rowFilter);
  }

  public String updateRowsWhere(SqlTableId sqlTableId, String updates, String rowFilter) {
    return sqlDialect.getTables().updateRowsWhere(sqlTableId, updates, rowFilter);
  }

  public String updateStatement() {
    return sqlDialect.getTables().updateStatement();
  }

  public String updateStatementFieldSectionDelimiter() {
    return sqlDialect.getTables().updateStatementFieldSectionDelimiter();
  }

  public boolean caseSensitiveIdentifier() {
    return sqlDialect.getTables().caseSensitiveIdentifier();
  }

  /**
   * Declared nullable, so callers must handle a null result.
   */
  public @Nullable String makeIdentifierCaseSensitive() {
    return sqlDialect.getTables().makeIdentifierCaseSensitive();
  }

  /**
   * Read from the function group, although it sits among the table methods.
   */
  public List<String> getLikeWildcardCharacters() {
    return sqlDialect.getFunctions().getLikeWildcardCharacters();
  }

  /**
   * Both limit settings come from the keyword group: an enum position from SqlDialectValues and
   * the keyword string.
   */
  public SqlDialectValues.ResultLimitPosition resultLimitPosition() {
    return sqlDialect.getKeywords().resultLimitPosition();
  }

  public String limitKeyword() {
    return sqlDialect.getKeywords().limitKeyword();
  }

  public String identifierQuote() {
    return sqlDialect.getTables().identifierQuote();
  }

  public String tableAndFieldSeparator() {
    return sqlDialect.getTables().tableAndFieldSeparator();
  }

  /**
   * Both versioned-table builders may throw FeatureNotSupportedBySqlDialectException from the
   * table group; version is a boxed Integer forwarded without a null check here.
   */
  public String tableNameWithTimestampAndAlias(String tableQueryExpression, String aliasClause, Instant timestamp) throws FeatureNotSupportedBySqlDialectException {
    return sqlDialect.getTables().tableNameWithTimestampAndAlias(tableQueryExpression, aliasClause, timestamp);
  }

  public String tableNameWithVersionAndAlias(String tableQueryExpression, String aliasClause, Integer version) throws FeatureNotSupportedBySqlDialectException {
    return sqlDialect.getTables().tableNameWithVersionAndAlias(tableQueryExpression, aliasClause, version);
  }

  /**
   * The identifier helpers to the end of the file read the table group; sanitizing and quoting are
   * separate calls, and this class applies neither on its own.
   */
  public String sanitizeIdentifier(String identifier) {
    return sqlDialect.getTables().sanitizeIdentifier(identifier);
  }

  public String quoteIdentifier(String identifier) {
    return sqlDialect.getTables().quoteIdentifier(identifier);
  }

  /**
   * Two-argument overload for a table and field pair, forwarded to the matching overload of the
   * table group.
   */
  public String quoteIdentifier(String table, String field) {
    return sqlDialect.getTables().quoteIdentifier(table, field);
  }

  public String fullyQualifiedTableName(SqlTableId sqlTableId) {
    return sqlDialect.getTables().fullyQualifiedTableName(sqlTableId);
  }

  /**
   * Forwards the value unchanged; the table group alone defines the pattern it becomes.
   */
  public String identifierAsPattern(String value) {
    return sqlDialect.getTables().identifierAsPattern(value);
  }
}
