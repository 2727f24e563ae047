/*
 * Database task that writes a sequence's current counter value back to storage. perform binds the
 * counter, the store's status code and the sequence slot as the three parameters of updateSql and
 * runs them as one update on the caller's connection.
 */
package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.lorlator.db.CheckedTask;

class SequenceUpdate implements CheckedTask<Void> {

	final EnrollmentStatus store;
	final IdSequence sequence;

	SequenceUpdate(EnrollmentStatus store, IdSequence sequence) {
		this.store = store;
		this.sequence = sequence;
	}

	@Override
	public final Void perform(Connection connection) {
		// Try-with-resources closes the statement even when the update fails, and SQL errors leave
		// as unchecked exceptions.
		try (PreparedStatement statement = connection.prepareStatement(updateSql)) {
			statement.setLong(1, sequence.current());
			statement.setInt(2, EnrollmentStatus.statusCode(store));
			statement.setInt(3, sequence.slot);
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
		return null;
	}

	/**
	 * Set once during class initialization, so it is ready before any instance can call perform.
	 */
	private static final String updateSql;
	static
	{
		// Each character is XOR-ed with shard combined with a value chosen by its index modulo 7.
		char[] chars = "".toCharArray( ); //$NON-NLS-1$
        for ( int i = 0, shard = 107; i < chars.length; i++ ) {
            int num;
            switch ( i % 7 ) {
            case 1:
                num = 204;
                break;
            case 2:
                num = 18;
                break;
            case 3:
                num = 116;
                break;
            case 4:
                num = 126;
                break;
            case 5:
                num = 156;
                break;
            case 6:
                num = 184;
                break;
            default:
                num = 189;
            }
            chars[ i ] = ( char ) ( chars[ i ] ^ ( shard ^ num ) );
        }
        updateSql = new String( chars ).intern( );
	}
}
