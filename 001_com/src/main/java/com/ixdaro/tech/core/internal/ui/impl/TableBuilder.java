package com.ixdaro.tech.core.internal.ui.impl;

import com.ixdaro.tech.core.internal.ui.ITableBuilder;

import java.util.stream.IntStream;

/**
 * {@link ITableBuilder} drawing with '+', '-' and '|', one line per row:
 *
 * <pre>
 * +-----+-----+
 * |  a title  |
 * +-----+-----+
 * |x    |y    |
 * +-----+-----+
 * </pre>
 */
public class TableBuilder implements ITableBuilder {

  /** The lines drawn so far. */
  private final StringBuilder table = new StringBuilder();
  /** The width of each column. */
  private int[] widths;

  @Override
  public void startTable(int[] columnWidths) {
    this.widths = columnWidths;
    addLineSeparator();
  }

  @Override
  public void addCenteredCell(String text) {
    // The cell also covers the borders between the columns.
    final int width = IntStream.of(widths).sum() + widths.length - 1;
    final String fitted = fit(text, width);
    final int left = (width - fitted.length()) / 2;
    table.append('|').append(" ".repeat(left)).append(fitted)
        .append(" ".repeat(width - left - fitted.length())).append("|\n");
  }

  @Override
  public void addLineSeparator() {
    table.append('+');
    for (final int w : widths) {
      table.append("-".repeat(w)).append('+');
    }
    table.append('\n');
  }

  @Override
  public void addCells(Orientation orientation, Object[] values) {
    table.append('|');
    for (var i = 0; i < widths.length; i++) {
      final String fitted = fit(String.valueOf(values[i]), widths[i]);
      table.append(fitted).append(" ".repeat(widths[i] - fitted.length())).append('|');
    }
    table.append('\n');
  }

  @Override
  public void endTableAndAppend(StringBuilder output) {
    addLineSeparator();
    output.append(table);
  }

  /** Cuts a text to a width. */
  private static String fit(String text, int width) {
    return text.length() <= width ? text : text.substring(0, width);
  }
}
