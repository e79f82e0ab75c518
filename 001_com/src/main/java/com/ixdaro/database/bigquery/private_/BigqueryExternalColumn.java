package com.ixdaro.database.bigquery.private_;

import com.google.cloud.bigquery.Field;

/** Rules on the columns of BigQuery tables. */
public final class BigqueryExternalColumn {

  private BigqueryExternalColumn() {}

  /**
   * Tells whether a column may hold nulls: a NULLABLE column (the mode BigQuery assumes when none
   * is given) may; a REQUIRED one may not, nor a REPEATED one, which BigQuery reads as an empty
   * array instead of null.
   *
   * @param field the column
   * @return whether it may hold nulls
   */
  public static boolean isNullable(final Field field) {
    return field.getMode() == null || field.getMode() == Field.Mode.NULLABLE;
  }
}
