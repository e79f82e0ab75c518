package com.ixdaro.database.sql.api.schema;

/**
 * Describes emulated time travel: each row of a table is valid from the value of one column until
 * the value of another (null while still valid).
 *
 * @param validFromField the column where a row starts to be valid
 * @param validToField the column where a row stops being valid
 */
public record EmulatedTimeTravelDescription(String validFromField, String validToField) {}
