package com.ixdaro.database.bigquery.internal;

import com.ixdaro.database.api.DatabaseLoggerConstants;
import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.bigquery.private_.BigqueryExternalColumn;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.IInternalDiscoverer;
import com.ixdaro.database.sql.internal.schema.descriptions.AInternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.DescriptionVectorizer;
import com.ixdaro.database.sql.internal.schema.descriptions.ExternalTable;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.chunks.api.types.FieldType;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;
import com.ixdaro.tech.core.internal.collections.impl.StreamUtil;
import com.google.api.gax.paging.Page;
import com.google.cloud.bigquery.Dataset;
import com.google.cloud.bigquery.Field;
import com.google.cloud.bigquery.LegacySQLTypeName;
import com.google.cloud.bigquery.Schema;
import com.google.cloud.bigquery.Table;
import com.google.cloud.bigquery.TableId;
import com.google.cloud.bigquery.TableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Utils for bigquery discovery of tables and columns.
 */
@RequiredArgsConstructor
public class BigqueryDiscoverer implements IInternalDiscoverer {

  /** Bigquery configuration for the database. */
  private final BigqueryConfiguration config;

  /** Object representing the settings applied to the {@link BigqueryDiscoverer} */
  private final DiscovererSettings discovererSettings;

  public InternalTableDescription fromTableId(final SqlTableId sqlTableId) {
    // Catalog maps to the project, schema to the dataset and table to the table. For example, the
    // catalog "p", schema "d" and table "t" become TableId p.d.t.
    final TableId tableId = TableId.of(sqlTableId.getCatalogName(), sqlTableId.getSchemaName(), sqlTableId.getTableName());
    return fromTableId(tableId);
  }

  /**
   * Build a {@link InternalTableDescription} from a Bigquery {@link TableId}.
   *
   * @param tableId the {@link TableId} of the table.
   * @return a {@link InternalTableDescription} the table description.
   */
  public InternalTableDescription fromTableId(final TableId tableId) {
    Table table = this.config.getBigquery().getTable(tableId);
    String tableName = tableId.getTable();
    // A missing table, whether the lookup returns null or a table that does not exist, is reported
    // as an IllegalArgumentException rather than as an empty description.
    if (table == null || !table.exists()) {
      throw new IllegalArgumentException("Table " + tableId + " does not exist.");
    }

    Schema schema = table.getDefinition().getSchema();
    // A table whose definition carries no schema cannot yield fields, so discovery fails here
    // instead of returning a table with no columns.
    if (null == schema) {
      throw new IllegalArgumentException(
          "Table " + tableId + " has no schema.");
    }

    // Fields keep the order of the table schema, and each local name equals its external name.
    final List<AInternalFieldDescription> fields = new ArrayList<>();
    for (Field field : schema.getFields()) {
      final IFieldType type = matchType(field);
      fields.add(InternalFieldDescription.builder()
          .localName(field.getName())
          .externalFieldName(field.getName())
          .isExternalFieldNullable(BigqueryExternalColumn.isNullable(field))
          .type(type)
          .build());
    }

    // Runs on the complete field list before the description is built, so any change it makes to
    // the list ends up in the result.
    DescriptionVectorizer.autoVectorizeFieldsIfEnabled(
        fields,
        this.discovererSettings);

    // The local name is the bare table name, while the external table is fully qualified with a
    // project.
    return InternalTableDescription.builder()
        .localName(tableName)
        .externalTable(ExternalTable.fromTableId(tableIdWithProject(tableId)))
        .fields(fields)
        .build();
  }

  /**
   * Build a {@link InternalTableDescription} from a Bigquery {@code tableId}.
   *
   * @param configuration the Bigquery connection configuration.
   * @param discovererSettings the discoverer settings.
   * @param tableId the {@link TableId} of the table.
   * @return a {@link InternalTableDescription} the table description.
   */
  public static InternalTableDescription fromTableId(
      final BigqueryConfiguration configuration,
      final DiscovererSettings discovererSettings,
      final TableId tableId) {
    return new BigqueryDiscoverer(configuration, discovererSettings).fromTableId(tableId);
  }

  /**
   * List all tables in Bigquery.
   *
   * @param config bigquery configuration.
   * @return the map of datasets and tables created.
   */
  public static Map<String, List<SqlTableId>> listTables(final BigqueryConfiguration config) {
    final Page<Dataset> datasetPage = config.getBigquery().listDatasets();
    // iterateAll walks every page of datasets and tables. Results are grouped by dataset, so a
    // dataset with no tables does not appear as a key. For example, tables a and b in dataset
    // "sales" give {"sales": [a, b]}.
    return StreamUtil.toStream(datasetPage.iterateAll())
        .flatMap(
            dataset ->
                StreamUtil.toStream(
                    config.getBigquery().listTables(dataset.getDatasetId()).iterateAll()))
        .map(TableInfo::getTableId)
        .map(BigqueryDiscoverer::toGenericTableId)
        .collect(Collectors.groupingBy(SqlTableId::getSchemaName));
  }

  /**
   * Converts the table id to a {@link SqlTableId}, using the project id of the configured Bigquery
   * client when the table id has none, so that the table name is fully qualified.
   *
   * @param tableId {@link TableId}
   * @return a {@link SqlTableId} with project
   */
  private SqlTableId tableIdWithProject(TableId tableId) {
    // A null or empty project is replaced by the project id of the configured client. A table id
    // of ("", "d", "t") therefore becomes (clientProject, "d", "t").
    return new SqlTableId(
        tableId.getProject() == null || tableId.getProject().equals("")
            ? this.config.getBigquery().getOptions().getProjectId()
            : tableId.getProject(),
        tableId.getDataset(),
        tableId.getTable());
  }

  /** Converts a bigquery {@link TableId} to a {@link SqlTableId}. */
  private static SqlTableId toGenericTableId(final TableId tableId) {
    // Unlike tableIdWithProject, the project is copied as is, even when it is null or empty.
    return new SqlTableId(
        tableId.getProject(),
        tableId.getDataset(),
        tableId.getTable());
  }

  /** Try to match a Bigquery external {@link Field} with a supported {@link IFieldType}. */
  static IFieldType matchType(final Field field) {
    // REPEATED fields go to the array mapping, which ignores the field's nullability.
    if (Field.Mode.REPEATED == field.getMode()) {
      return matchArrayType(field);
    }
    return matchSingleType(field);
  }

  /** Try to match a Bigquery {@link Field} with a supported {@link IFieldType}. */
  private static IFieldType matchSingleType(final Field field) {
    final LegacySQLTypeName sqlType = field.getType();
    final boolean isNullable = BigqueryExternalColumn.isNullable(field);

    // Strings
    if (LegacySQLTypeName.STRING.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_STRING : StandardTypes.STRING;
    }
    // INT ?
    else if (LegacySQLTypeName.INTEGER.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_LONG : StandardTypes.LONG;
    }
    // BOOLEAN ?
    else if (LegacySQLTypeName.BOOLEAN.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_BOOLEAN : StandardTypes.BOOLEAN;
    }
    // DOUBLE ?
    else if (LegacySQLTypeName.FLOAT.equals(sqlType)
        || LegacySQLTypeName.NUMERIC.equals(sqlType)) {
      // NUMERIC maps to the double types too, so that it keeps its fractional digits.
      return isNullable ? StandardTypes.NULLABLE_DOUBLE : StandardTypes.DOUBLE;
    }
    // DATE ?
    else if (LegacySQLTypeName.DATE.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_LOCAL_DATE : StandardTypes.LOCAL_DATE;
    }
    // DATETIME ?
    else if (LegacySQLTypeName.DATETIME.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_LOCAL_DATE_TIME : StandardTypes.LOCAL_DATE_TIME;
    }
    // TIME ?
    else if (LegacySQLTypeName.TIME.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_LOCAL_TIME : StandardTypes.LOCAL_TIME;
    } // TIMESTAMP ?
    else if (LegacySQLTypeName.TIMESTAMP.equals(sqlType)) {
      return isNullable ? StandardTypes.NULLABLE_TIMESTAMP : StandardTypes.TIMESTAMP;
    } // BYTES
    else if (LegacySQLTypeName.BYTES.equals(sqlType)) {
      // BYTES is always nullable, whatever the field's mode.
      return FieldType.builder().dataClass(byte[].class).nullable(true).build();
    } else {
      // Default
      DatabaseLoggerConstants.DISCOVERY_LOGGER.info(() -> "Could not resolve field type of " + field + ". Using Object type.");
      // Any type not matched above, such as RECORD, falls back to Object with an info log instead
      // of failing discovery.
      return StandardTypes.OBJECT;
    }
  }

  /**
   * Try to match a Bigquery array {@link Field} with a supported {@link IFieldType} of type
   * array.
   */
  private static IFieldType matchArrayType(final Field field) {
    final LegacySQLTypeName sqlType = field.getType();
    if (LegacySQLTypeName.FLOAT.equals(sqlType)) {
      // Only FLOAT, INTEGER and STRING arrays get typed vectors. Every other element type becomes
      // Object[].
      return StandardTypes.DOUBLE_ARRAY;
    } else if (LegacySQLTypeName.INTEGER.equals(sqlType)) {
      return StandardTypes.LONG_ARRAY;
    } else if (LegacySQLTypeName.STRING.equals(sqlType)) {
      return StandardTypes.STRING_ARRAY;
    } else {
      DatabaseLoggerConstants.DISCOVERY_LOGGER.info(() -> "Cannot find vector type of " + field + ". Using Object[].");
      return StandardTypes.OBJECT_ARRAY;
    }
  }
}
