/*
 * Decodes BigQuery Storage Arrow data. The constructor deserializes the serialized Arrow schema
 * once. Each processRows call builds fresh vectors for that schema, loads one serialized record
 * batch into them and appends the rows to a single accumulated root. The first batch's root
 * becomes the merged root, and later roots are appended and then closed. getVector returns the
 * accumulated rows, or null before any batch. All vectors come from one shared static root
 * allocator.
 */
package com.ixdaro.database.bigquery.private_.arrow;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.google.cloud.bigquery.storage.v1.ArrowRecordBatch;
import com.google.cloud.bigquery.storage.v1.ArrowSchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.util.Preconditions;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorLoader;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ReadChannel;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.arrow.vector.util.ByteArrayReadableSeekableByteChannel;
import org.apache.arrow.vector.util.VectorSchemaRootAppender;

public class SimpleArrowRowReader implements ArrowRowReader {

    /**
     * This allocator is shared by every instance and is not closed here; Long.MAX_VALUE sets no
     * allocator-level limit on memory.
     */
    public static final BufferAllocator allocator = new RootAllocator(Long.MAX_VALUE);

    /**
     * Null until the first batch is processed; after that it grows with each appended batch.
     */
    private VectorSchemaRoot mergedRoot;
    private final Schema schema;

    /** Constructor for the reader. */
    public SimpleArrowRowReader(ArrowSchema arrowSchema) {
        try {
            this.schema = MessageSerializer.deserializeSchema(
                new ReadChannel(
                    new ByteArrayReadableSeekableByteChannel(
                        arrowSchema.getSerializedSchema().toByteArray())));
            // Fails at construction if deserialization gives no schema, rather than later when
            // vectors are created.
            Preconditions.checkNotNull(schema);
        } catch (IOException e) {
            throw new IxdaRoRuntimeException("Failed to initialise Arrow Reader", e);
        }
    }

    /**
     * Creates one empty vector per field in schema order, so the loader can fill buffers by
     * position; each batch gets its own new vectors.
     */
    private VectorSchemaRoot getVectorSchemaRoot() {
        final List<FieldVector> vectors = new ArrayList<>();
        for (final Field field : schema.getFields()) {
            vectors.add(field.createVector(allocator));
        }
        return new VectorSchemaRoot(vectors);
    }

    @Override
    public void processRows(final ArrowRecordBatch batch) throws IOException {
      final VectorSchemaRoot root = getVectorSchemaRoot();
      final VectorLoader loader = new VectorLoader(root);
      final org.apache.arrow.vector.ipc.message.ArrowRecordBatch deserializedBatch =
          MessageSerializer.deserializeRecordBatch(
              new ReadChannel(
                  new ByteArrayReadableSeekableByteChannel(
                      batch.getSerializedRecordBatch().toByteArray())),
              allocator);
      loader.load(deserializedBatch);
      // Releases the deserialized message once its buffers have been loaded into the vectors of
      // root.
      deserializedBatch.close();
      // The first batch's root is kept as it is, which avoids a copy.
      if (mergedRoot == null) {
        mergedRoot = root;
      } else {
        VectorSchemaRootAppender.append(mergedRoot, root);
        // The rows are copied into the merged root, so this batch's root is released.
        root.close();
      }
    }

    @Override
    public void close() {
    }

    /**
     * Returns null if processRows has never been called.
     */
    public VectorSchemaRoot getVector() {
        return mergedRoot;
    }
  }
