package com.ixdaro.tech.records.internal.block;

import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecordBlock;

/**
 * Base of the record blocks.
 *
 * @param <T> the type of the records held
 */
public abstract class ARecordBlock<T extends IRecordReader> implements IWritableRecordBlock<T> {
}
