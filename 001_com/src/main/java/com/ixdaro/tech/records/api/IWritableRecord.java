package com.ixdaro.tech.records.api;

/**
 * A record whose values can be written, one by one or by a transfer from another record.
 */
public interface IWritableRecord extends IRecord, IRecordAcceptor {
}
