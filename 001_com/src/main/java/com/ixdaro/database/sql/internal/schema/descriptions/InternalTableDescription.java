package com.ixdaro.database.sql.internal.schema.descriptions;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/** Description of a discovered table: its local name, the external table and its fields. */
@Value
@Builder
public class InternalTableDescription {

  /** The name of the table in the application. */
  String localName;

  /** The table of the external database. */
  ExternalTable externalTable;

  /** The fields, in the order of the external columns. */
  List<AInternalFieldDescription> fields;

  /**
   * Finds a field by its local name.
   *
   * @param localName the local name
   * @return the field, or null if the table has none of that name
   */
  public AInternalFieldDescription getField(String localName) {
    return fields.stream().filter(f -> f.getLocalName().equals(localName)).findFirst().orElse(null);
  }
}
