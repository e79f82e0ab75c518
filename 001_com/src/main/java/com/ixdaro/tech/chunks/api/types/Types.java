package com.ixdaro.tech.chunks.api.types;

/**
 * Int codes of field types. The low byte is the content type (the constants below, in the order of
 * {@link ContentType}); the flags {@link #ARRAY}, {@link #NULLABLE} and {@link #DICTIONARIZED} are
 * or-ed onto it, e.g. {@code Types.STRING | Types.NULLABLE}.
 */
public final class Types {

  private Types() {}

  public static final int INT = 0;
  public static final int LONG = 1;
  public static final int FLOAT = 2;
  public static final int DOUBLE = 3;
  public static final int BOOLEAN = 4;
  public static final int STRING = 5;
  public static final int LOCAL_DATE = 6;
  public static final int LOCAL_DATE_TIME = 7;
  public static final int LOCAL_TIME = 8;
  public static final int INSTANT = 9;
  public static final int ZONED_DATE_TIME = 10;
  /** Values of any class. */
  public static final int OBJECT = 11;

  /** Flag: the field holds arrays of its content type. */
  public static final int ARRAY = 1 << 8;
  /** Flag: the field may be null. */
  public static final int NULLABLE = 1 << 9;
  /** Flag: the field holds int positions in a dictionary of values of its content type. */
  public static final int DICTIONARIZED = 1 << 10;

  private static final int CONTENT_MASK = 0xFF;

  /**
   * @param type a type code
   * @return its content type (of the elements for an array)
   */
  public static ContentType getContentType(int type) {
    return ContentType.values()[type & CONTENT_MASK];
  }

  /**
   * @param type a type code
   * @return the name of its content type, as {@link ContentType#name()}
   */
  public static String getContentTypeString(int type) {
    return getContentType(type).name();
  }

  /**
   * Gives the name of the Java class of the type's values, as {@link Class#getSimpleName()} gives
   * it (e.g. "Double", "String[]"), so that it matches keys made from classes.
   *
   * @param type a type code
   * @return the simple name of its value class
   */
  public static String getTypeString(int type) {
    final String name = getContentType(type).getJavaClass().getSimpleName();
    return isArray(type) ? name + "[]" : name;
  }

  /** @return whether the type has the {@link #DICTIONARIZED} flag */
  public static boolean isDictionarized(int type) {
    return (type & DICTIONARIZED) != 0;
  }

  /** @return the type with the {@link #DICTIONARIZED} flag */
  public static int dictionarize(int type) {
    return type | DICTIONARIZED;
  }

  /** @return the type without the {@link #DICTIONARIZED} flag */
  public static int undictionarize(int type) {
    return type & ~DICTIONARIZED;
  }

  /** @return whether the type has the {@link #ARRAY} flag */
  public static boolean isArray(int type) {
    return (type & ARRAY) != 0;
  }

  /** @return whether the type has the {@link #NULLABLE} flag */
  public static boolean isNullable(int type) {
    return (type & NULLABLE) != 0;
  }
}
