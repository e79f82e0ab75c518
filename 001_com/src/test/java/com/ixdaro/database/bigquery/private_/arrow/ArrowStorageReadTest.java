/*
 * Checks the Arrow read path for BigQuery Storage API data. Two record batches are serialized like
 * Storage API messages and fed to SimpleArrowRowReader, which merges them into one
 * VectorSchemaRoot. That root is then read as records through an ArrowRecordBlock. The tags column
 * gets a custom reader from ArrowCustomReaderConfigurer, while the other columns keep their own
 * readers. The test ends by checking that closing the root frees all the memory of its allocator.
 */
package com.ixdaro.database.bigquery.private_.arrow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.cloud.bigquery.storage.v1.ArrowRecordBatch;
import com.google.cloud.bigquery.storage.v1.ArrowSchema;
import com.google.protobuf.ByteString;
import com.ixdaro.database.sql.internal.query.resolution.SqlResolvedSelectionField;
import com.ixdaro.tech.arrow.internal.read.record.ArrowRecordBlock;
import com.ixdaro.tech.arrow.internal.read.record.DefaultArrowVectorReader;
import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;
import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.chunks.api.vectors.IVector;
import com.ixdaro.tech.core.internal.collections.impl.StreamUtil;
import com.ixdaro.tech.records.internal.impl.RecordFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.VectorUnloader;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.complex.impl.UnionListWriter;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;
import org.junit.jupiter.api.Test;

class ArrowStorageReadTest {

  /**
   * Both the reader's schema message and every batch written by batch are built from this schema,
   * so the two always agree: int id, string name, and tags as a list of ints.
   */
  private static final Schema SCHEMA = new Schema(List.of(
      Field.nullable("id", new ArrowType.Int(32, true)),
      Field.nullable("name", ArrowType.Utf8.INSTANCE),
      new Field("tags", FieldType.nullable(ArrowType.List.INSTANCE),
          List.of(Field.nullable("item", new ArrowType.Int(32, true))))));

  @Test
  void readsMergedStorageBatchesAsRecordsWithCustomReaders() throws IOException {
    final ByteArrayOutputStream schemaBytes = new ByteArrayOutputStream();
    // The reader is given the schema as serialized IPC message bytes, not as an Arrow Schema
    // object.
    MessageSerializer.serialize(new WriteChannel(Channels.newChannel(schemaBytes)), SCHEMA);
    final SimpleArrowRowReader reader = new SimpleArrowRowReader(ArrowSchema.newBuilder()
        .setSerializedSchema(ByteString.copyFrom(schemaBytes.toByteArray())).build());
    // Three rows in two batches; the second row has a null name and an empty tags list, so both
    // edge cases are covered.
    reader.processRows(
        batch(new Object[] {1, "a", List.of(10, 11)}, new Object[] {2, null, List.of()}));
    reader.processRows(batch(new Object[] {3, "c", List.of(30)}));
    // The reader is closed before its merged root is read, yet the root is still used below and is
    // only closed near the end.
    reader.close();

    final VectorSchemaRoot root = reader.getVector();
    // The record format gives each column a name, a default, a class and type flags; tags is
    // declared as an int array read as IVector.
    final ArrowRecordBlock block = new ArrowRecordBlock(root, new RecordFormat(
        new String[] {"id", "name", "tags"}, new Object[] {0, null, null},
        new Class<?>[] {Integer.class, String.class, IVector.class},
        new int[] {Types.INT, Types.STRING | Types.NULLABLE, Types.INT | Types.ARRAY}));
    // The rows of both batches, in batch order.
    assertEquals(List.of(List.of(1, "a"), Arrays.asList(2, null), List.of(3, "c")),
        StreamUtil.toStream(block).map(record -> record.toList().subList(0, 2)).toList());

    // The creator wraps the first vector of the list it receives, which for tags is the single
    // column listed at index 2 below.
    final SqlResolvedSelectionField<List<FieldVector>> tagsField = new SqlResolvedSelectionField<>(
        vectors -> new ArrowArrayReader(new DefaultArrowVectorReader(vectors.get(0))));
    // Each inner list names the root columns that feed a field; a null creator leaves that field's
    // reader as it was.
    final ArrowRecordBlock custom = ArrowCustomReaderConfigurer.withCustomReaders(block,
        List.of(List.of(0), List.of(1), List.of(2)),
        Arrays.asList(null, null, ArrowCustomReaderConfigurer.getCustomReaderCreator(tagsField)));
    // Checked by identity: the block's own reader is reused as is, not copied.
    assertSame(block.getVectorReaders().get(0), custom.getVectorReaders().get(0));
    final IPositionalReader tags = custom.getVectorReaders().get(2);
    // Row 0 holds [10, 11], so its vector has 2 items.
    final IVector first = (IVector) tags.read(0);
    assertEquals(List.of(10, 11), List.of(first.read(0), first.read(1)));
    assertEquals(2, first.size());
    // An empty list is read as null, though its cell is not null.
    assertNull(tags.read(1));
    assertFalse(tags.isNull(1));
    // The block's records read through the custom reader too.
    assertEquals(30, ((IVector) StreamUtil.toStream(custom).toList().get(2).read(2)).read(0));
    // Closing the merged root must free the buffers of both batches, so the allocator drops to 0.
    root.close();
    // Closing the merged root releases every batch's buffers.
    assertEquals(0, SimpleArrowRowReader.allocator.getAllocatedMemory());
  }

  /** Serializes rows (id, name, tags) as a Storage API batch. */
  private static ArrowRecordBatch batch(Object[]... rows) throws IOException {
    // Each batch uses its own RootAllocator, closed by the try block; only the serialized bytes
    // outlive it.
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (BufferAllocator allocator = new RootAllocator();
        VectorSchemaRoot root = VectorSchemaRoot.create(SCHEMA, allocator)) {
      final UnionListWriter tags = ((ListVector) root.getVector(2)).getWriter();
      for (int row = 0; row < rows.length; row++) {
        ((IntVector) root.getVector(0)).setSafe(row, (Integer) rows[row][0]);
        // A null name is simply not written, which leaves the cell null.
        if (rows[row][1] != null) {
          ((VarCharVector) root.getVector(1))
              .setSafe(row, ((String) rows[row][1]).getBytes(StandardCharsets.UTF_8));
        }
        // The writer is moved to each row before startList, so every row's list, even an empty
        // one, lands at its own index.
        tags.setPosition(row);
        tags.startList();
        ((List<?>) rows[row][2]).forEach(tag -> tags.writeInt((Integer) tag));
        tags.endList();
      }
      // Without the row count the unloader would take no rows from the vectors.
      root.setRowCount(rows.length);
      // The record batch owns buffers, so it is closed as soon as it has been serialized.
      try (var recordBatch = new VectorUnloader(root).getRecordBatch()) {
        MessageSerializer.serialize(new WriteChannel(Channels.newChannel(bytes)), recordBatch);
      }
    }
    return ArrowRecordBatch.newBuilder()
        .setSerializedRecordBatch(ByteString.copyFrom(bytes.toByteArray())).build();
  }
}
