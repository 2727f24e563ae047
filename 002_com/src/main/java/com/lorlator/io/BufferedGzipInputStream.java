package com.lorlator.io;

import com.google.common.io.Closer;
import com.lorlator.archive.GzipChunkOutputStream;
import com.lorlator.archive.StreamSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Deque;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

/**
 * Reads the gzip-compressed form of the owner's byte source.
 */
class BufferedGzipInputStream extends InputStream {

    private static final int NO_DATA = -1;
    private static final int BUFFER_SIZE = 8192;
    final InputStream source;
    // Read position within the first chunk
    int readPos;
    // Queue of compressed chunks not yet fully read
    Deque<byte[]> chunks;
    // Receives the compressed output before it is moved into chunks
    final ByteArrayOutputStream pending;
    // The GZIP writes deflated pieces to the pending stream for chunking
    final GZIPOutputStream gzip;
    // When the input stream is finished
    boolean eof;
    final StreamSource owner;

    BufferedGzipInputStream(StreamSource owner) throws IOException {
        this.owner = owner;
        this.source = owner.byteSource.openBufferedStream();
        this.readPos = 0;
        this.chunks = new LinkedList<>();
        this.pending = new ByteArrayOutputStream(8192);
        this.gzip = new GzipChunkOutputStream(this, pending, 8192);
        this.eof = false;
    }

    private synchronized int fill(int requestedLength) throws IOException {
        // Let's check if we have any in stock
        byte[] bytes = new byte[BUFFER_SIZE];
        int buffed = available();
        // Or maybe we should read some more data
        while (!eof && (buffed < requestedLength)) {
            int read = source.read(bytes);
            if (read == -1) {
                eof = true;
                gzip.close();
            } else {
                gzip.write(bytes, 0, read);
            }
            if (pending.size() > 0) {
                chunks.add(pending.toByteArray());
                pending.reset();
            }
            buffed = available();
        }
        // If there are no bytes left, return end-of-stream
        return buffed > 0 ? buffed : NO_DATA;
    }

    @Override
    public synchronized int available() {
        int avail = 0;
        for (byte[] s : chunks) {
            avail += s.length;
        }
        return avail - readPos;
    }

    public byte[] currentChunk() {
        byte[] current = chunks.peek();
        while (current != null && readPos == current.length) {
            chunks.removeFirst();
            readPos = 0;
            current = chunks.peek();
        }
        return current;
    }

    @Override
    public synchronized int read() throws IOException {
        int r = fill(1);
        if (r == NO_DATA) {
            return NO_DATA;
        } else {
            // convert the signed byte into the 0..255 range
            return currentChunk()[readPos++] & 0xFF;
        }
    }

    @Override
    public synchronized int read(byte[] target, int targetPost, int targetSize) throws IOException {
        int r = fill(targetSize);
        if (r == NO_DATA) {
            return -1;
        } else {
            int totalCopied = 0;
            byte[] bytes = currentChunk();
            while ((bytes != null) && (targetSize > 0)) {
                int chunkLeft = bytes.length - readPos;
                int copySize = Math.min(chunkLeft, targetSize);
                System.arraycopy(bytes, readPos, target, targetPost, copySize);
                targetPost += copySize;
                targetSize -= copySize;
                totalCopied += copySize;
                readPos += copySize;
                bytes = currentChunk();
            }
            return totalCopied;
        }
    }

    @Override
    public void close() throws IOException {
        Closer closer = Closer.create();
        closer.register(gzip);
        closer.register(source);
        closer.close();
    }
}
