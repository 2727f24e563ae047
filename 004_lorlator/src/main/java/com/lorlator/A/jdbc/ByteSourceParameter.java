/*
 * Binds a Guava ByteSource to a prepared-statement slot as a binary stream, passing the length
 * when the source reports one and refusing sizes that do not fit in an int. Each stream opened
 * during binding is registered with one shared Closer. The streams stay open while the statement
 * reads them and are all closed together by close(), so callers should close this parameter only
 * after the statement has run.
 */
package com.lorlator.A.jdbc;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;
import com.google.common.io.Closer;
import com.lorlator.graph.SqlParameter;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ByteSourceParameter extends SqlParameter implements AutoCloseable {
    private final ByteSource source;
    /**
     * Collects every stream opened by setValue for the object's whole life, so binding the same
     * parameter repeatedly leaves more streams open until close() is called.
     */
    private final Closer      closer = Closer.create();

    public ByteSourceParameter(ByteSource source) {
        this.source = source;
    }

    @Override
    public void setValue(final PreparedStatement statement, final int idx) throws SQLException {
        Optional<Long> sizeIfKnown = source.sizeIfKnown();
        if(sizeIfKnown.isPresent()) {
            // The length-taking setBinaryStream accepts an int, so a known size above
            // Integer.MAX_VALUE, for example 3 GiB, is rejected before any stream is opened.
            if(sizeIfKnown.get() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(sizeLimitMessage);
            }
            statement.setBinaryStream(idx, openStream(), (int) (long) sizeIfKnown.get());
        } else {
            // With no known size, the driver reads the stream to its end.
            statement.setBinaryStream(idx, openStream());
        }
    }

    private InputStream openStream() throws SQLException {
        try {
            // An IOException from opening the source is wrapped so the failure fits setValue's
            // SQLException contract.
            return closer.register(source.openStream());
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public String toString() {
        return source != null ? source.toString() : "";
    }

    @Override
    public void close() throws IOException {
        closer.close();
    }

    private static final String sizeLimitMessage;

    // Decodes the stored message text.
    static {
        // Each character is XORed with 151 and with a key chosen by its index modulo 7, and the
        // resulting text is interned as the size-limit message.
        final char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 162;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 143;
                    break;
                case 4:
                    key = 20;
                    break;
                case 5:
                    key = 241;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ 151 ^ key);
        }
        sizeLimitMessage = new String(chars).intern();
    }

}
