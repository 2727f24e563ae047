/*
 * Wraps a byte source as a JDBC statement argument that streams its bytes into a binary column.
 * setValue opens a fresh stream from the source on each call and registers it with a shared
 * closer. Calling close() closes every stream opened so far, so callers should close this object
 * once the statement has run. When the source reports its size, that size is passed to the driver.
 * A size above the int range is rejected.
 */
package com.lorlator.jdbc;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;
import com.google.common.io.Closer;
import com.lorlator.hierarchy.Argument;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BinaryStreamParam extends Argument implements AutoCloseable {

  /**
   * Message for the exception thrown when the source's known size does not fit in an int.
   */
  private static final String tooLargeMessage;

  static {
    // XOR-decode the stored text
    char[] data = "".toCharArray();
    int size = data.length;
    int driver = 117;
    for (int i = 0; size > i; i++) {
      switch (i % 7) {
        case 0:
          data[i] = ((char) (data[i] ^ (driver ^ 176)));
          break;
        case 1:
          data[i] = ((char) (data[i] ^ (driver ^ 9)));
          break;
        case 2:
          data[i] = ((char) (data[i] ^ (driver ^ 61)));
          break;
        case 3:
          data[i] = ((char) (data[i] ^ (driver ^ 38)));
          break;
        case 4:
          data[i] = ((char) (data[i] ^ (driver ^ 76)));
          break;
        case 5:
          data[i] = ((char) (data[i] ^ (driver ^ 236)));
          break;
        default:
          data[i] = ((char) (data[i] ^ (driver ^ 99)));
      }
    }
    tooLargeMessage = new String(data).intern();
  }

  /**
   * Collects every stream handed to the driver so that close() can release all of them together.
   */
  private final Closer closer = Closer.create();
  private final ByteSource source;

  public BinaryStreamParam(ByteSource s) {
    this.source = s;
  }

  /**
   * The length overload of setBinaryStream takes an int. For example, a size of 3,000,000,000
   * exceeds 2147483647 and throws before any stream is opened. An unknown size falls back to the
   * overload that takes no length.
   */
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    Optional size = this.source.sizeIfKnown();
    if (size.isPresent()) {
      if (((Long)size.get()).longValue() > 2147483647L)
        throw new IllegalArgumentException(tooLargeMessage);
      ps.setBinaryStream(col, openStream(), (int)((Long)size.get()).longValue());
    } else {
      ps.setBinaryStream(col, openStream());
    }
  }

  /**
   * An IOException from opening the source is rethrown as an SQLException, matching the exception
   * type setValue declares.
   */
  private InputStream openStream() throws SQLException {
    try {
      return this.closer.register(this.source.openStream());
    } catch (IOException e) {
      throw new SQLException(e);
    } 
  }

  public String toString() {
    return ((this.source != null) ? this.source.toString() : "");
  }

  public void close() throws IOException {
    this.closer.close();
  }
}
