/*
 * Produces Bigquery SQL for aggregate tables with the parameter values written inline.
 * computeQuery builds the query through BigqueryQueryComputer. replaceParameters then puts each
 * named parameter's serialized literal into the SQL text, working from the last parameter to the
 * first.
 */
package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.sql.internal.query.AAggregateTableSqlGenerator;
import com.ixdaro.database.sql.internal.query.ComputedQueryWithNamedParameters;
import com.ixdaro.database.sql.internal.query.ExecutableQueryWithNamedParameters;
import com.ixdaro.database.sql.internal.query.TableManagementSqlGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class BigqueryAggregateTableSqlGenerator
		extends AAggregateTableSqlGenerator<BigqueryDataVersion, ComputedQueryWithNamedParameters> {

	public BigqueryAggregateTableSqlGenerator(final BigqueryDataVersion version) {
		super(version, new TableManagementSqlGenerator(version.getConfiguration().getSqlFlavor().sqlDialect()));
	}

	@Override
	protected ComputedQueryWithNamedParameters computeQuery(final UnifiedApiQuery apiQuery) {
		final BigqueryQueryComputer computer = BigqueryQueryComputer.buildComputer(this.version, apiQuery, true);
		return computer.compute();
	}

	@Override
	protected String replaceParameters(final ComputedQueryWithNamedParameters computedQuery) {

		final ExecutableQueryWithNamedParameters query = computedQuery.getQuery();

		String sql = query.getSql();
		// From the last parameter to the first, so that no literal inlined so far lies before a
		// placeholder still to replace.
		final List<Map.Entry<String, Object>> parameters = new ArrayList<>(query.getParameters().entrySet());
		Collections.reverse(parameters);
		for (final Map.Entry<String, Object> parameter : parameters) {
			sql = replaceParameter(sql, parameter.getKey(), parameter.getValue());
		}

		return sql;
	}

	static String replaceParameter(final String sql, final String parameterName, final Object parameter) {

		// The negative lookahead keeps a name from matching a longer name that only adds digits.
		// With name p1, the pattern does not match inside p10, but it does match p1 followed by a
		// comma or a space.
		final String namedParamRegex = BigquerySqlDialect.INSTANCE.namedParameterPrefix() + parameterName + "(?!\\d)";
		// Only the first match is replaced, once per parameter. quoteReplacement stops a $ or a
		// backslash in the literal from being read as a group reference.
		return sql.replaceFirst(namedParamRegex,
				Matcher.quoteReplacement(BigquerySqlDialect.INSTANCE.serializeLiteral(parameter)));
	}

}
