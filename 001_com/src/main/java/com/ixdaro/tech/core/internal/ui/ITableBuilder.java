package com.ixdaro.tech.core.internal.ui;

/**
 * Draws a text table row by row, in columns of fixed widths: {@link #startTable(int[])}, then rows
 * and separators, then {@link #endTableAndAppend(StringBuilder)}.
 */
public interface ITableBuilder {

  /** Where a value sits in its cell. */
  enum Orientation {
    /** Against the left border. */
    LEFT
  }

  /**
   * Starts the table with its top border.
   *
   * @param columnWidths the width of each column, in characters
   */
  void startTable(int[] columnWidths);

  /**
   * Adds a row of one cell across all columns, its text centered.
   *
   * @param text the text of the cell
   */
  void addCenteredCell(String text);

  /** Adds a horizontal line between rows. */
  void addLineSeparator();

  /**
   * Adds a row with a value in each column; a value longer than its column is cut.
   *
   * @param orientation where the values sit in their cells
   * @param values the value of each column, shown with {@link String#valueOf(Object)}
   */
  void addCells(Orientation orientation, Object[] values);

  /**
   * Ends the table with its bottom border and appends it.
   *
   * @param output where to append the table
   */
  void endTableAndAppend(StringBuilder output);
}
