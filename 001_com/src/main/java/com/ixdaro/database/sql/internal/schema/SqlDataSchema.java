package com.ixdaro.database.sql.internal.schema;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.AInternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;

import java.util.List;

import lombok.Value;

/** The schema of a version of a database: its id, its tables and its emulated time travel. */
@Value
public class SqlDataSchema {

  /** The id of the database. */
  DatabaseId databaseId;

  /** The tables. */
  InternalSchemaDescription schemaDescription;

  /** The emulated time travel, or null for none. */
  EmulatedTimeTravelDescription emulatedTimeTravelDescription;

  /** @return the tables, in the order they were added */
  public List<InternalTableDescription> getTables() {
    return schemaDescription.tables();
  }

  /**
   * Gives this schema with a table added, or replacing the table of the same local name.
   *
   * @param table the table
   * @return the new schema
   */
  public SqlDataSchema withTable(InternalTableDescription table) {
    return new SqlDataSchema(
        databaseId, schemaDescription.withTable(table), emulatedTimeTravelDescription);
  }

  /**
   * Finds a table.
   *
   * @param localName its local name
   * @return the table
   * @throws IllegalArgumentException if the schema has no such table
   */
  public InternalTableDescription getTable(String localName) {
    final InternalTableDescription table = schemaDescription.getTable(localName);
    if (table == null) {
      throw new IllegalArgumentException("Unknown table " + localName + " in " + databaseId.id());
    }
    return table;
  }

  /**
   * Finds a field of a table.
   *
   * @param table the table
   * @param localName the local name of the field
   * @return the field
   * @throws IllegalArgumentException if the table has no such field
   */
  public static AInternalFieldDescription getField(InternalTableDescription table, String localName) {
    final AInternalFieldDescription field = table.getField(localName);
    if (field == null) {
      throw new IllegalArgumentException(
          "Unknown field " + localName + " in table " + table.getLocalName());
    }
    return field;
  }
}
