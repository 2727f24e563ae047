/*
 * Wraps another JDBC result set and forwards every method of the interface to it unchanged: the
 * arguments go through as given, and its return value or SQLException comes straight back. A
 * subclass supplies the wrapped set to the constructor and overrides only the calls whose
 * behaviour it changes, so cursor moves, reads, updates and close still reach the wrapped set. All
 * of the set's state lives in the wrapped object alone: cursor position, the last-read null flag,
 * warnings, pending row updates and the closed state. An override that does not call the delegate
 * therefore leaves that state as it was.
 */
package com.lorlator.db.params;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A result set that hands every call on to another one; subclasses override the calls they change.
 */
@SuppressWarnings("deprecation")
public abstract class DelegatingResultSet implements ResultSet {

    /** The result set the calls go to. */
    protected final ResultSet delegate;

    /**
     * Stores the given result set without checking it. A null is accepted here and fails only
     * later, when the first forwarded call throws NullPointerException.
     */
    protected DelegatingResultSet(final ResultSet delegate) {
        this.delegate = delegate;
    }

    /**
     * Follows the JDBC rule: a positive argument counts from the first row, where 1 is the first
     * row, and a negative one counts back from the last. For example, absolute(-2) on a five-row
     * set lands on row 4. The result tells whether the cursor ended on a row.
     */
    @Override
    public boolean absolute(final int arg0) throws SQLException {
        return delegate.absolute(arg0);
    }

    /**
     * Only the delegate holds the cursor, so a subclass that tracks position must ask the delegate
     * after this move rather than keep its own count.
     */
    @Override
    public void afterLast() throws SQLException {
        delegate.afterLast();
    }

    /**
     * After this call the next call to next() on the delegate lands on the first row, if there is
     * one.
     */
    @Override
    public void beforeFirst() throws SQLException {
        delegate.beforeFirst();
    }

    /**
     * Drops the update* changes made to the delegate's current row. It has an effect only before
     * updateRow writes them.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        delegate.cancelRowUpdates();
    }

    /**
     * Clears only the delegate's warning chain, which is also where getWarnings reads from, so the
     * two calls stay in step.
     */
    @Override
    public void clearWarnings() throws SQLException {
        delegate.clearWarnings();
    }

    /**
     * Closing the wrapper closes the wrapped set, because the wrapper keeps no open or closed flag
     * of its own.
     */
    @Override
    public void close() throws SQLException {
        delegate.close();
    }

    @Override
    public void deleteRow() throws SQLException {
        delegate.deleteRow();
    }

    /**
     * The label is resolved by the delegate into its 1-based column index. Because both the
     * by-label and the by-index getters forward, either form reads the same column.
     */
    @Override
    public int findColumn(final String arg0) throws SQLException {
        return delegate.findColumn(arg0);
    }

    /**
     * Returns false when the delegate has no rows, and leaves the cursor position to the
     * delegate's rules.
     */
    @Override
    public boolean first() throws SQLException {
        return delegate.first();
    }

    /**
     * Column labels are matched by the delegate, so any case rules are the delegate's.
     */
    @Override
    public Array getArray(final String arg0) throws SQLException {
        return delegate.getArray(arg0);
    }

    /**
     * Column indexes start at 1, as everywhere in JDBC. Index 0 is not a column.
     */
    @Override
    public Array getArray(final int arg0) throws SQLException {
        return delegate.getArray(arg0);
    }

    @Override
    public InputStream getAsciiStream(final String arg0) throws SQLException {
        return delegate.getAsciiStream(arg0);
    }

    @Override
    public InputStream getAsciiStream(final int arg0) throws SQLException {
        return delegate.getAsciiStream(arg0);
    }

    /**
     * This is the deprecated form that takes a scale. The class-level warning suppression covers
     * it, and the scale is passed through as given.
     */
    @Override
    public BigDecimal getBigDecimal(final String arg0, final int arg1) throws SQLException {
        return delegate.getBigDecimal(arg0, arg1);
    }

    @Override
    public BigDecimal getBigDecimal(final String arg0) throws SQLException {
        return delegate.getBigDecimal(arg0);
    }

    /**
     * The same deprecated scale form by column index. The result comes unchanged from the
     * delegate.
     */
    @Override
    public BigDecimal getBigDecimal(final int arg0, final int arg1) throws SQLException {
        return delegate.getBigDecimal(arg0, arg1);
    }

    @Override
    public BigDecimal getBigDecimal(final int arg0) throws SQLException {
        return delegate.getBigDecimal(arg0);
    }

    /**
     * Under JDBC a returned stream is read from the delegate's current row. It should be read to
     * the end before the next getter or cursor move on that set.
     */
    @Override
    public InputStream getBinaryStream(final String arg0) throws SQLException {
        return delegate.getBinaryStream(arg0);
    }

    @Override
    public InputStream getBinaryStream(final int arg0) throws SQLException {
        return delegate.getBinaryStream(arg0);
    }

    @Override
    public Blob getBlob(final String arg0) throws SQLException {
        return delegate.getBlob(arg0);
    }

    @Override
    public Blob getBlob(final int arg0) throws SQLException {
        return delegate.getBlob(arg0);
    }

    /**
     * For SQL NULL the primitive getters return false or zero as JDBC defines. Only a following
     * wasNull call tells NULL apart from a stored false or 0.
     */
    @Override
    public boolean getBoolean(final String arg0) throws SQLException {
        return delegate.getBoolean(arg0);
    }

    @Override
    public boolean getBoolean(final int arg0) throws SQLException {
        return delegate.getBoolean(arg0);
    }

    @Override
    public byte getByte(final String arg0) throws SQLException {
        return delegate.getByte(arg0);
    }

    @Override
    public byte getByte(final int arg0) throws SQLException {
        return delegate.getByte(arg0);
    }

    /**
     * Returns the delegate's array itself; whether it is shared with the driver is up to the
     * delegate.
     */
    @Override
    public byte[] getBytes(final String arg0) throws SQLException {
        return delegate.getBytes(arg0);
    }

    @Override
    public byte[] getBytes(final int arg0) throws SQLException {
        return delegate.getBytes(arg0);
    }

    @Override
    public Reader getCharacterStream(final String arg0) throws SQLException {
        return delegate.getCharacterStream(arg0);
    }

    @Override
    public Reader getCharacterStream(final int arg0) throws SQLException {
        return delegate.getCharacterStream(arg0);
    }

    @Override
    public Clob getClob(final String arg0) throws SQLException {
        return delegate.getClob(arg0);
    }

    @Override
    public Clob getClob(final int arg0) throws SQLException {
        return delegate.getClob(arg0);
    }

    /**
     * The delegate's concurrency mode decides whether the update* and row-change calls below are
     * allowed at all. A read-only set rejects them with SQLException.
     */
    @Override
    public int getConcurrency() throws SQLException {
        return delegate.getConcurrency();
    }

    @Override
    public String getCursorName() throws SQLException {
        return delegate.getCursorName();
    }

    /**
     * The calendar supplies the time zone used to build the date, for columns stored without one.
     * It is handed to the delegate untouched.
     */
    @Override
    public Date getDate(final String arg0, final Calendar arg1) throws SQLException {
        return delegate.getDate(arg0, arg1);
    }

    @Override
    public Date getDate(final String arg0) throws SQLException {
        return delegate.getDate(arg0);
    }

    @Override
    public Date getDate(final int arg0, final Calendar arg1) throws SQLException {
        return delegate.getDate(arg0, arg1);
    }

    @Override
    public Date getDate(final int arg0) throws SQLException {
        return delegate.getDate(arg0);
    }

    /**
     * Yields 0.0 for SQL NULL. Call wasNull right after to tell that apart from a stored zero.
     */
    @Override
    public double getDouble(final String arg0) throws SQLException {
        return delegate.getDouble(arg0);
    }

    @Override
    public double getDouble(final int arg0) throws SQLException {
        return delegate.getDouble(arg0);
    }

    /**
     * Read and set only on the delegate. A direction set through setFetchDirection shows up here
     * because both calls reach the same object.
     */
    @Override
    public int getFetchDirection() throws SQLException {
        return delegate.getFetchDirection();
    }

    /**
     * Reports whatever the delegate holds, including a value set earlier through setFetchSize on
     * this wrapper.
     */
    @Override
    public int getFetchSize() throws SQLException {
        return delegate.getFetchSize();
    }

    @Override
    public float getFloat(final String arg0) throws SQLException {
        return delegate.getFloat(arg0);
    }

    @Override
    public float getFloat(final int arg0) throws SQLException {
        return delegate.getFloat(arg0);
    }

    /**
     * Under JDBC, holdability tells whether the delegate stays open after its connection commits.
     */
    @Override
    public int getHoldability() throws SQLException {
        return delegate.getHoldability();
    }

    /**
     * Returns 0 for SQL NULL, like the other numeric getters.
     */
    @Override
    public int getInt(final String arg0) throws SQLException {
        return delegate.getInt(arg0);
    }

    @Override
    public int getInt(final int arg0) throws SQLException {
        return delegate.getInt(arg0);
    }

    @Override
    public long getLong(final String arg0) throws SQLException {
        return delegate.getLong(arg0);
    }

    @Override
    public long getLong(final int arg0) throws SQLException {
        return delegate.getLong(arg0);
    }

    /**
     * Describes the delegate's columns. A subclass that changes what a getter returns does not
     * change the types or names this metadata reports.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return delegate.getMetaData();
    }

    @Override
    public Reader getNCharacterStream(final String arg0) throws SQLException {
        return delegate.getNCharacterStream(arg0);
    }

    @Override
    public Reader getNCharacterStream(final int arg0) throws SQLException {
        return delegate.getNCharacterStream(arg0);
    }

    @Override
    public NClob getNClob(final String arg0) throws SQLException {
        return delegate.getNClob(arg0);
    }

    @Override
    public NClob getNClob(final int arg0) throws SQLException {
        return delegate.getNClob(arg0);
    }

    @Override
    public String getNString(final String arg0) throws SQLException {
        return delegate.getNString(arg0);
    }

    @Override
    public String getNString(final int arg0) throws SQLException {
        return delegate.getNString(arg0);
    }

    /**
     * The delegate performs the conversion to the requested class and throws SQLException when it
     * cannot.
     */
    @Override
    public <T> T getObject(final String arg0, final Class<T> arg1) throws SQLException {
        return delegate.getObject(arg0, arg1);
    }

    /**
     * The map gives the delegate the Java classes to use for SQL user-defined types in this one
     * call.
     */
    @Override
    public Object getObject(final String arg0, final Map<String, Class<?>> arg1) throws SQLException {
        return delegate.getObject(arg0, arg1);
    }

    @Override
    public Object getObject(final String arg0) throws SQLException {
        return delegate.getObject(arg0);
    }

    @Override
    public <T> T getObject(final int arg0, final Class<T> arg1) throws SQLException {
        return delegate.getObject(arg0, arg1);
    }

    @Override
    public Object getObject(final int arg0, final Map<String, Class<?>> arg1) throws SQLException {
        return delegate.getObject(arg0, arg1);
    }

    @Override
    public Object getObject(final int arg0) throws SQLException {
        return delegate.getObject(arg0);
    }

    @Override
    public Ref getRef(final String arg0) throws SQLException {
        return delegate.getRef(arg0);
    }

    @Override
    public Ref getRef(final int arg0) throws SQLException {
        return delegate.getRef(arg0);
    }

    /**
     * Under JDBC the row number starts at 1, and 0 means the cursor is not on a row.
     */
    @Override
    public int getRow() throws SQLException {
        return delegate.getRow();
    }

    @Override
    public RowId getRowId(final String arg0) throws SQLException {
        return delegate.getRowId(arg0);
    }

    @Override
    public RowId getRowId(final int arg0) throws SQLException {
        return delegate.getRowId(arg0);
    }

    @Override
    public SQLXML getSQLXML(final String arg0) throws SQLException {
        return delegate.getSQLXML(arg0);
    }

    @Override
    public SQLXML getSQLXML(final int arg0) throws SQLException {
        return delegate.getSQLXML(arg0);
    }

    @Override
    public short getShort(final String arg0) throws SQLException {
        return delegate.getShort(arg0);
    }

    @Override
    public short getShort(final int arg0) throws SQLException {
        return delegate.getShort(arg0);
    }

    /**
     * Returns the delegate's own statement, so code that reaches back through it never meets this
     * wrapper.
     */
    @Override
    public Statement getStatement() throws SQLException {
        return delegate.getStatement();
    }

    @Override
    public String getString(final String arg0) throws SQLException {
        return delegate.getString(arg0);
    }

    @Override
    public String getString(final int arg0) throws SQLException {
        return delegate.getString(arg0);
    }

    @Override
    public Time getTime(final String arg0, final Calendar arg1) throws SQLException {
        return delegate.getTime(arg0, arg1);
    }

    @Override
    public Time getTime(final String arg0) throws SQLException {
        return delegate.getTime(arg0);
    }

    @Override
    public Time getTime(final int arg0, final Calendar arg1) throws SQLException {
        return delegate.getTime(arg0, arg1);
    }

    @Override
    public Time getTime(final int arg0) throws SQLException {
        return delegate.getTime(arg0);
    }

    @Override
    public Timestamp getTimestamp(final String arg0, final Calendar arg1) throws SQLException {
        return delegate.getTimestamp(arg0, arg1);
    }

    @Override
    public Timestamp getTimestamp(final String arg0) throws SQLException {
        return delegate.getTimestamp(arg0);
    }

    @Override
    public Timestamp getTimestamp(final int arg0, final Calendar arg1) throws SQLException {
        return delegate.getTimestamp(arg0, arg1);
    }

    @Override
    public Timestamp getTimestamp(final int arg0) throws SQLException {
        return delegate.getTimestamp(arg0);
    }

    @Override
    public int getType() throws SQLException {
        return delegate.getType();
    }

    @Override
    public URL getURL(final String arg0) throws SQLException {
        return delegate.getURL(arg0);
    }

    @Override
    public URL getURL(final int arg0) throws SQLException {
        return delegate.getURL(arg0);
    }

    /**
     * Another deprecated getter, forwarded as is under the class-level suppression.
     */
    @Override
    public InputStream getUnicodeStream(final String arg0) throws SQLException {
        return delegate.getUnicodeStream(arg0);
    }

    @Override
    public InputStream getUnicodeStream(final int arg0) throws SQLException {
        return delegate.getUnicodeStream(arg0);
    }

    /**
     * Returns the delegate's chain, or null when it has no warnings.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        return delegate.getWarnings();
    }

    /**
     * Valid only while the delegate's cursor is on the insert row, that is, after moveToInsertRow.
     */
    @Override
    public void insertRow() throws SQLException {
        delegate.insertRow();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        return delegate.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return delegate.isBeforeFirst();
    }

    /**
     * Reflects the delegate only. This wrapper reports closed exactly when the wrapped set is
     * closed, whether the set was closed here or directly.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return delegate.isClosed();
    }

    @Override
    public boolean isFirst() throws SQLException {
        return delegate.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        return delegate.isLast();
    }

    /**
     * Only the delegate is asked, so the answer describes what the wrapped set wraps, not this
     * class or its subclasses.
     */
    @Override
    public boolean isWrapperFor(final Class<?> arg0) throws SQLException {
        return delegate.isWrapperFor(arg0);
    }

    @Override
    public boolean last() throws SQLException {
        return delegate.last();
    }

    /**
     * Returns from the insert row to the row the delegate remembered when moveToInsertRow was
     * called.
     */
    @Override
    public void moveToCurrentRow() throws SQLException {
        delegate.moveToCurrentRow();
    }

    /**
     * The delegate remembers the current row so that moveToCurrentRow can return to it. Values for
     * the new row are then set with the update* calls.
     */
    @Override
    public void moveToInsertRow() throws SQLException {
        delegate.moveToInsertRow();
    }

    /**
     * Drives the usual read loop. It returns false once the delegate moves past its last row, and
     * on an empty set it does so on the first call.
     */
    @Override
    public boolean next() throws SQLException {
        return delegate.next();
    }

    /**
     * Returns false once the cursor moves before the first row.
     */
    @Override
    public boolean previous() throws SQLException {
        return delegate.previous();
    }

    @Override
    public void refreshRow() throws SQLException {
        delegate.refreshRow();
    }

    /**
     * Moves relative to the current row: relative(1) acts like next, relative(-1) like previous,
     * and relative(0) stays in place.
     */
    @Override
    public boolean relative(final int arg0) throws SQLException {
        return delegate.relative(arg0);
    }

    /**
     * Whether a deleted row is still seen is up to the delegate's driver. The answer comes only
     * from it.
     */
    @Override
    public boolean rowDeleted() throws SQLException {
        return delegate.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return delegate.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return delegate.rowUpdated();
    }

    @Override
    public void setFetchDirection(final int arg0) throws SQLException {
        delegate.setFetchDirection(arg0);
    }

    /**
     * Under JDBC this is a hint to the delegate's driver, and 0 leaves the choice to the driver.
     */
    @Override
    public void setFetchSize(final int arg0) throws SQLException {
        delegate.setFetchSize(arg0);
    }

    /**
     * Only the delegate is asked, so a request for this wrapper's own type is not answered by this
     * object.
     */
    @Override
    public <T> T unwrap(final Class<T> arg0) throws SQLException {
        return delegate.unwrap(arg0);
    }

    @Override
    public void updateArray(final String arg0, final Array arg1) throws SQLException {
        delegate.updateArray(arg0, arg1);
    }

    @Override
    public void updateArray(final int arg0, final Array arg1) throws SQLException {
        delegate.updateArray(arg0, arg1);
    }

    /**
     * Three forms exist: an int length, a long length and no length. Each goes to the delegate's
     * matching form, so the driver sees the same call the caller made.
     */
    @Override
    public void updateAsciiStream(final String arg0, final InputStream arg1, final int arg2) throws SQLException {
        delegate.updateAsciiStream(arg0, arg1, arg2);
    }

    /**
     * The long length allows streams longer than an int can count.
     */
    @Override
    public void updateAsciiStream(final String arg0, final InputStream arg1, final long arg2) throws SQLException {
        delegate.updateAsciiStream(arg0, arg1, arg2);
    }

    /**
     * Without a length the delegate reads the stream to its end.
     */
    @Override
    public void updateAsciiStream(final String arg0, final InputStream arg1) throws SQLException {
        delegate.updateAsciiStream(arg0, arg1);
    }

    @Override
    public void updateAsciiStream(final int arg0, final InputStream arg1, final int arg2) throws SQLException {
        delegate.updateAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void updateAsciiStream(final int arg0, final InputStream arg1, final long arg2) throws SQLException {
        delegate.updateAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void updateAsciiStream(final int arg0, final InputStream arg1) throws SQLException {
        delegate.updateAsciiStream(arg0, arg1);
    }

    /**
     * Like every update* call, this only changes the delegate's current row in memory until
     * updateRow or insertRow writes it.
     */
    @Override
    public void updateBigDecimal(final String arg0, final BigDecimal arg1) throws SQLException {
        delegate.updateBigDecimal(arg0, arg1);
    }

    @Override
    public void updateBigDecimal(final int arg0, final BigDecimal arg1) throws SQLException {
        delegate.updateBigDecimal(arg0, arg1);
    }

    @Override
    public void updateBinaryStream(final String arg0, final InputStream arg1, final int arg2) throws SQLException {
        delegate.updateBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void updateBinaryStream(final String arg0, final InputStream arg1, final long arg2) throws SQLException {
        delegate.updateBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void updateBinaryStream(final String arg0, final InputStream arg1) throws SQLException {
        delegate.updateBinaryStream(arg0, arg1);
    }

    @Override
    public void updateBinaryStream(final int arg0, final InputStream arg1, final int arg2) throws SQLException {
        delegate.updateBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void updateBinaryStream(final int arg0, final InputStream arg1, final long arg2) throws SQLException {
        delegate.updateBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void updateBinaryStream(final int arg0, final InputStream arg1) throws SQLException {
        delegate.updateBinaryStream(arg0, arg1);
    }

    /**
     * Blob content can come as a stream with a length, as a stream without one, or as a Blob
     * object. Each form forwards unchanged.
     */
    @Override
    public void updateBlob(final String arg0, final InputStream arg1, final long arg2) throws SQLException {
        delegate.updateBlob(arg0, arg1, arg2);
    }

    @Override
    public void updateBlob(final String arg0, final InputStream arg1) throws SQLException {
        delegate.updateBlob(arg0, arg1);
    }

    @Override
    public void updateBlob(final String arg0, final Blob arg1) throws SQLException {
        delegate.updateBlob(arg0, arg1);
    }

    @Override
    public void updateBlob(final int arg0, final InputStream arg1, final long arg2) throws SQLException {
        delegate.updateBlob(arg0, arg1, arg2);
    }

    @Override
    public void updateBlob(final int arg0, final InputStream arg1) throws SQLException {
        delegate.updateBlob(arg0, arg1);
    }

    @Override
    public void updateBlob(final int arg0, final Blob arg1) throws SQLException {
        delegate.updateBlob(arg0, arg1);
    }

    @Override
    public void updateBoolean(final String arg0, final boolean arg1) throws SQLException {
        delegate.updateBoolean(arg0, arg1);
    }

    @Override
    public void updateBoolean(final int arg0, final boolean arg1) throws SQLException {
        delegate.updateBoolean(arg0, arg1);
    }

    /**
     * Updates use the same 1-based index or label rules as the getters.
     */
    @Override
    public void updateByte(final String arg0, final byte arg1) throws SQLException {
        delegate.updateByte(arg0, arg1);
    }

    @Override
    public void updateByte(final int arg0, final byte arg1) throws SQLException {
        delegate.updateByte(arg0, arg1);
    }

    @Override
    public void updateBytes(final String arg0, final byte[] arg1) throws SQLException {
        delegate.updateBytes(arg0, arg1);
    }

    @Override
    public void updateBytes(final int arg0, final byte[] arg1) throws SQLException {
        delegate.updateBytes(arg0, arg1);
    }

    @Override
    public void updateCharacterStream(final String arg0, final Reader arg1, final int arg2) throws SQLException {
        delegate.updateCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void updateCharacterStream(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void updateCharacterStream(final String arg0, final Reader arg1) throws SQLException {
        delegate.updateCharacterStream(arg0, arg1);
    }

    @Override
    public void updateCharacterStream(final int arg0, final Reader arg1, final int arg2) throws SQLException {
        delegate.updateCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void updateCharacterStream(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void updateCharacterStream(final int arg0, final Reader arg1) throws SQLException {
        delegate.updateCharacterStream(arg0, arg1);
    }

    /**
     * Clob content, like Blob content, can come as a reader with a length, a reader without one,
     * or a Clob object.
     */
    @Override
    public void updateClob(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateClob(arg0, arg1, arg2);
    }

    @Override
    public void updateClob(final String arg0, final Reader arg1) throws SQLException {
        delegate.updateClob(arg0, arg1);
    }

    @Override
    public void updateClob(final String arg0, final Clob arg1) throws SQLException {
        delegate.updateClob(arg0, arg1);
    }

    @Override
    public void updateClob(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateClob(arg0, arg1, arg2);
    }

    @Override
    public void updateClob(final int arg0, final Reader arg1) throws SQLException {
        delegate.updateClob(arg0, arg1);
    }

    @Override
    public void updateClob(final int arg0, final Clob arg1) throws SQLException {
        delegate.updateClob(arg0, arg1);
    }

    @Override
    public void updateDate(final String arg0, final Date arg1) throws SQLException {
        delegate.updateDate(arg0, arg1);
    }

    @Override
    public void updateDate(final int arg0, final Date arg1) throws SQLException {
        delegate.updateDate(arg0, arg1);
    }

    @Override
    public void updateDouble(final String arg0, final double arg1) throws SQLException {
        delegate.updateDouble(arg0, arg1);
    }

    @Override
    public void updateDouble(final int arg0, final double arg1) throws SQLException {
        delegate.updateDouble(arg0, arg1);
    }

    @Override
    public void updateFloat(final String arg0, final float arg1) throws SQLException {
        delegate.updateFloat(arg0, arg1);
    }

    @Override
    public void updateFloat(final int arg0, final float arg1) throws SQLException {
        delegate.updateFloat(arg0, arg1);
    }

    @Override
    public void updateInt(final String arg0, final int arg1) throws SQLException {
        delegate.updateInt(arg0, arg1);
    }

    @Override
    public void updateInt(final int arg0, final int arg1) throws SQLException {
        delegate.updateInt(arg0, arg1);
    }

    @Override
    public void updateLong(final String arg0, final long arg1) throws SQLException {
        delegate.updateLong(arg0, arg1);
    }

    @Override
    public void updateLong(final int arg0, final long arg1) throws SQLException {
        delegate.updateLong(arg0, arg1);
    }

    @Override
    public void updateNCharacterStream(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateNCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void updateNCharacterStream(final String arg0, final Reader arg1) throws SQLException {
        delegate.updateNCharacterStream(arg0, arg1);
    }

    @Override
    public void updateNCharacterStream(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateNCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void updateNCharacterStream(final int arg0, final Reader arg1) throws SQLException {
        delegate.updateNCharacterStream(arg0, arg1);
    }

    @Override
    public void updateNClob(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateNClob(arg0, arg1, arg2);
    }

    @Override
    public void updateNClob(final String arg0, final Reader arg1) throws SQLException {
        delegate.updateNClob(arg0, arg1);
    }

    @Override
    public void updateNClob(final String arg0, final NClob arg1) throws SQLException {
        delegate.updateNClob(arg0, arg1);
    }

    @Override
    public void updateNClob(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        delegate.updateNClob(arg0, arg1, arg2);
    }

    @Override
    public void updateNClob(final int arg0, final Reader arg1) throws SQLException {
        delegate.updateNClob(arg0, arg1);
    }

    @Override
    public void updateNClob(final int arg0, final NClob arg1) throws SQLException {
        delegate.updateNClob(arg0, arg1);
    }

    @Override
    public void updateNString(final String arg0, final String arg1) throws SQLException {
        delegate.updateNString(arg0, arg1);
    }

    @Override
    public void updateNString(final int arg0, final String arg1) throws SQLException {
        delegate.updateNString(arg0, arg1);
    }

    /**
     * Sets the column to SQL NULL on the delegate's current row or insert row.
     */
    @Override
    public void updateNull(final String arg0) throws SQLException {
        delegate.updateNull(arg0);
    }

    @Override
    public void updateNull(final int arg0) throws SQLException {
        delegate.updateNull(arg0);
    }

    /**
     * Under JDBC the int argument is the number of digits after the decimal point for DECIMAL and
     * NUMERIC values, and the length for streams and readers. Other types ignore it.
     */
    @Override
    public void updateObject(final String arg0, final Object arg1, final int arg2) throws SQLException {
        delegate.updateObject(arg0, arg1, arg2);
    }

    @Override
    public void updateObject(final String arg0, final Object arg1) throws SQLException {
        delegate.updateObject(arg0, arg1);
    }

    @Override
    public void updateObject(final int arg0, final Object arg1, final int arg2) throws SQLException {
        delegate.updateObject(arg0, arg1, arg2);
    }

    @Override
    public void updateObject(final int arg0, final Object arg1) throws SQLException {
        delegate.updateObject(arg0, arg1);
    }

    @Override
    public void updateRef(final String arg0, final Ref arg1) throws SQLException {
        delegate.updateRef(arg0, arg1);
    }

    @Override
    public void updateRef(final int arg0, final Ref arg1) throws SQLException {
        delegate.updateRef(arg0, arg1);
    }

    /**
     * Writes the pending update* changes of the delegate's current row to the database. JDBC drops
     * those changes if the cursor moves first.
     */
    @Override
    public void updateRow() throws SQLException {
        delegate.updateRow();
    }

    @Override
    public void updateRowId(final String arg0, final RowId arg1) throws SQLException {
        delegate.updateRowId(arg0, arg1);
    }

    @Override
    public void updateRowId(final int arg0, final RowId arg1) throws SQLException {
        delegate.updateRowId(arg0, arg1);
    }

    @Override
    public void updateSQLXML(final String arg0, final SQLXML arg1) throws SQLException {
        delegate.updateSQLXML(arg0, arg1);
    }

    @Override
    public void updateSQLXML(final int arg0, final SQLXML arg1) throws SQLException {
        delegate.updateSQLXML(arg0, arg1);
    }

    @Override
    public void updateShort(final String arg0, final short arg1) throws SQLException {
        delegate.updateShort(arg0, arg1);
    }

    @Override
    public void updateShort(final int arg0, final short arg1) throws SQLException {
        delegate.updateShort(arg0, arg1);
    }

    /**
     * The by-label and by-index forms both reach the delegate's row, so mixing them on one row is
     * allowed.
     */
    @Override
    public void updateString(final String arg0, final String arg1) throws SQLException {
        delegate.updateString(arg0, arg1);
    }

    @Override
    public void updateString(final int arg0, final String arg1) throws SQLException {
        delegate.updateString(arg0, arg1);
    }

    @Override
    public void updateTime(final String arg0, final Time arg1) throws SQLException {
        delegate.updateTime(arg0, arg1);
    }

    @Override
    public void updateTime(final int arg0, final Time arg1) throws SQLException {
        delegate.updateTime(arg0, arg1);
    }

    @Override
    public void updateTimestamp(final String arg0, final Timestamp arg1) throws SQLException {
        delegate.updateTimestamp(arg0, arg1);
    }

    /**
     * Stores the value as given; any time zone handling is the delegate's.
     */
    @Override
    public void updateTimestamp(final int arg0, final Timestamp arg1) throws SQLException {
        delegate.updateTimestamp(arg0, arg1);
    }

    /**
     * Reports on the delegate's last getter call. If a subclass overrides a getter without reading
     * the delegate, this flag still describes the delegate's earlier read.
     */
    @Override
    public boolean wasNull() throws SQLException {
        return delegate.wasNull();
    }
}
