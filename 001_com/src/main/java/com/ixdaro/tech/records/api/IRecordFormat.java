package com.ixdaro.tech.records.api;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.dictionaries.api.IDictionary;
import com.ixdaro.tech.dictionaries.api.IDictionaryProvider;
import com.ixdaro.tech.records.internal.impl.RecordFormat;

import gnu.trove.TIntCollection;

import java.io.Externalizable;
import java.util.List;

/**
 * Interface encapsulating the structural information of a record.
 *
 * @see RecordFormat
 */
public interface IRecordFormat extends Externalizable {

  /** @return The number of fields in this format. */
  int getFieldCount();

  /**
   * Gets the name of the field at the given index.
   *
   * @param index The (zero-based) index of the field.
   * @return The field name.
   */
  String getFieldName(int index);

  /**
   * Gets the index of the given field.
   *
   * @param fieldName The name of the field.
   * @return The zero-based field index, or -1 if the field name is not in this format.
   */
  int getFieldIndex(String fieldName);

  /**
   * Gets the content class for the given field.
   *
   * @param index The (zero-based) index of the field.
   * @return The <em>Java</em> class mapping to this field value. If the field content class is not
   * known (i.e. {@link Types#OBJECT} type), then returns {@link Object}.class.
   */
  Class<?> getContentClass(int index);

  /**
   * Gets the type for the given field index.
   *
   * @param index The (zero-based) index of the field.
   * @return The field type. For possible data types, see the enumeration of constants in {@link
   * Types}.
   */
  int getType(int index);

  /**
   * Gets the default value for the given field index.
   *
   * @param index The (zero-based) index of the field.
   * @return The default value for the field.
   */
  Object getDefault(int index);

  /**
   * Returns whether the <em>candidate</em> object represents the default value for the given field
   * <em>index</em>.
   *
   * <p>Having the exact same reference of the default value is enough to return <code>true</code>,
   * without having to call {@link #getDefault(int)} (avoiding a potential cost).
   *
   * @param fieldIndex the index of the field considered
   * @param candidate the object compared to the default value
   * @return whether the <em>candidate</em> is the default value of the identified field
   */
  boolean useDefault(int fieldIndex, Object candidate);

  /**
   * Create a new <em>writable</em> record of this format using default values.
   */
  IWritableRecord newRecord();

  /**
   * Create a new (readable) record from the given values.
   *
   * @param data The record values.
   * @return A new record with the given data.
   */
  IRecord newRecord(Object... data);

  /**
   * Writes the default value for the given record field.
   *
   * @param record The (writable) record to update.
   * @param fieldIndex The field index to request default value write.
   */
  void writeDefault(IWritableRecord record, int fieldIndex);

  /**
   * Bulk operation to write the default value for the given record field. On the given record
   * block, the specified field of the given rows will receive the default value.
   *
   * @param recordBlock The record block to update
   * @param fieldIndex The field index to request default value write.
   * @param rows array of row indices that designate the row of the record block to update. Only the
   * <code>size</code> first values are visited.
   * @param size number of rows to update
   * @return the number of modified rows
   */
  int writeDefault(
      IWritableRecordBlock<?> recordBlock,
      int fieldIndex,
      int[] rows,
      int size);

  /**
   * @return the field names of this format
   */
  List<String> getFieldNames();

  /**
   * Get the comma-separated list of field names corresponding to the passed field indices.
   *
   * @param fieldIndices field indices
   * @return comma-separated list of field names
   */
  default String getFieldNames(TIntCollection fieldIndices) {
    // Names are joined in the collection's iteration order, with a comma only between names; an
    // empty collection gives an empty string. Example: indices {0, 2} over fields a, b, c give
    // "a,c".
    final StringBuilder strBuilder = new StringBuilder();
    fieldIndices.forEach(column -> {
      if (strBuilder.length() > 0) {
        strBuilder.append(",");
      }
      strBuilder.append(getFieldName(column));
      // Returning true tells the Trove forEach to keep going; returning false would stop after the
      // first name.
      return true;
    });
    return strBuilder.toString();
  }

  /**
   * Returns the field types of this format, where each dictionarized type is replaced by its
   * non-dictionarized version.
   *
   * @return a new array of non-dictionarized field types
   */
  default int[] getNonDictionarizedTypes() {
    final int numFields = getFieldCount();
    final int[] fieldTypes = new int[numFields];

    for (int i = 0; i < numFields; i++) {
      final int type = getType(i);
      // Only dictionarized types are converted; every other type is copied as is.
      fieldTypes[i] = Types.isDictionarized(type) ? Types.undictionarize(type) : type;
    }

    return fieldTypes;
  }

  /**
   * Returns the <em>non-dictionarized</em> version of <em>format</em>.
   *
   * <p>That is, any dictionarized types get converted into their corresponding native types.
   *
   * @param format input format
   * @param dictionaries mapping from format field indexes to dictionaries
   * @return the non-dictionarized version of <em>format</em>
   */
  static IRecordFormat undictionarize(
      IRecordFormat format,
      IDictionaryProvider dictionaries) {
    final int fieldCount = format.getFieldCount();
    final String[] fieldNames = new String[fieldCount];
    final int[] undictionarizedTypes = new int[fieldCount];
    final Object[] defaultValues = new Object[fieldCount];
    final Class<?>[] contentClasses = new Class[fieldCount];

    // The result keeps the same field names, order and content classes; only types and default
    // values change.
    for (int i = 0; i < fieldCount; ++i) {
      fieldNames[i] = format.getFieldName(i);

      final int previousType = format.getType(i);
      undictionarizedTypes[i] = Types.undictionarize(previousType);
      contentClasses[i] = format.getContentClass(i);

      final Object defaultValue = format.getDefault(i);
      // A dictionarized field holds its default as an int position in its dictionary, so that
      // position is read back to get the native default. The default must be an Integer, and a
      // dictionary must exist for every dictionarized field index.
      defaultValues[i] = Types.isDictionarized(previousType)
          ? dictionaries.getDictionary(i).read((int) defaultValue)
          : defaultValue;
    }

    // Content classes are passed through unchanged, since they already describe the native values.
    return new RecordFormat(fieldNames, defaultValues, contentClasses, undictionarizedTypes);
  }

  /**
   * Returns a version of <em>format</em> where any non-dictionarized fields are <i>dictionarized</i>.
   *
   * <p>That is, they are converted into their corresponding dictionarized version.
   *
   * @param format input format
   * @param dictionaries mapping from format field indexes to dictionaries
   * @return a dictionarized version of <em>format</em>
   */
  static IRecordFormat dictionarize(
      IRecordFormat format,
      IDictionaryProvider dictionaries) {
    final int fieldCount = format.getFieldCount();
    final String[] fieldNames = new String[fieldCount];
    final int[] types = new int[fieldCount];
    final Object[] defaultValues = new Object[fieldCount];
    final Class<?>[] contentClasses = new Class[fieldCount];

    for (int i = 0; i < fieldCount; ++i) {
      fieldNames[i] = format.getFieldName(i);
      contentClasses[i] = format.getContentClass(i);

      @SuppressWarnings("unchecked")
      final IDictionary<Object> dic = (IDictionary<Object>) dictionaries.getDictionary(i);
      // A field with no dictionary keeps both its type and its default value untouched.
      if (dic != null) {
        final int previousType = format.getType(i);
        types[i] = Types.dictionarize(previousType);

        final Object defaultValue = format.getDefault(i);
        // A default that is already dictionarized is already a position and is kept; otherwise the
        // native default is looked up and stored as its boxed position.
        defaultValues[i] = Types.isDictionarized(previousType)
            ? defaultValue
            : Integer.valueOf(dic.getPosition(defaultValue));
      } else {
        types[i] = format.getType(i);
        defaultValues[i] = format.getDefault(i);
      }
    }

    return new RecordFormat(fieldNames, defaultValues, contentClasses, types);
  }
}
