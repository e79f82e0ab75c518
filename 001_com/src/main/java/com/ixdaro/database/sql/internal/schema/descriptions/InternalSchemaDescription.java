package com.ixdaro.database.sql.internal.schema.descriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of the tables that a database exposes.
 *
 * @param tables the tables, in the order they were added
 */
public record InternalSchemaDescription(List<InternalTableDescription> tables) {

  /** @return a description without tables */
  public static InternalSchemaDescription emptySchema() {
    return new InternalSchemaDescription(List.of());
  }

  /**
   * Gives this description with a table added, or replacing the table of the same local name.
   *
   * @param table the table
   * @return the new description
   */
  public InternalSchemaDescription withTable(InternalTableDescription table) {
    final List<InternalTableDescription> newTables = new ArrayList<>(tables);
    newTables.removeIf(t -> t.getLocalName().equals(table.getLocalName()));
    newTables.add(table);
    return new InternalSchemaDescription(List.copyOf(newTables));
  }

  /**
   * Finds a table by its local name.
   *
   * @param localName the local name
   * @return the table, or null if there is none of that name
   */
  public InternalTableDescription getTable(String localName) {
    return tables.stream().filter(t -> t.getLocalName().equals(localName)).findFirst().orElse(null);
  }
}
