package com.ixdaro.tech.chunks.api.arrays;

/**
 * Reads values by position (a row of a column, or a field of a record).
 *
 * <p>The typed reads default to unboxing {@link #read(int)}; implementations that hold primitive
 * values override them.
 */
public interface IPositionalReader {

  /**
   * @param position the position to read
   * @return whether the value at the position is null
   */
  boolean isNull(int position);

  /**
   * @param position the position to read
   * @return the value at the position, boxed if primitive
   */
  Object read(int position);

  /**
   * @param position the position to read
   * @return the boolean value at the position
   */
  default boolean readBoolean(int position) {
    return (Boolean) read(position);
  }

  /**
   * @param position the position to read
   * @return the int value at the position
   */
  default int readInt(int position) {
    return (Integer) read(position);
  }

  /**
   * @param position the position to read
   * @return the long value at the position
   */
  default long readLong(int position) {
    return (Long) read(position);
  }

  /**
   * @param position the position to read
   * @return the double value at the position
   */
  default double readDouble(int position) {
    return (Double) read(position);
  }

  /**
   * @param position the position to read
   * @return the float value at the position
   */
  default float readFloat(int position) {
    return (Float) read(position);
  }
}
