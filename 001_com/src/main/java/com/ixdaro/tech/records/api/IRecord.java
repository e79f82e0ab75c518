package com.ixdaro.tech.records.api;

/**
 * A record: the values of one row, read through {@link IRecordReader}.
 */
public interface IRecord extends IRecordReader {
}
