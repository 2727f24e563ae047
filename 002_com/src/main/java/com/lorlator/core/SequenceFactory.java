/*
 * Opens an EnrollmentStatus for a bean key and slot. When store options are given and enabled, a
 * SequenceStore builds it. Otherwise the database schema is checked, and upgraded where needed,
 * before a plain EnrollmentStatus is built.
 */
package com.lorlator.core;

import com.lorlator.core.schema.DynamicAttributeMapper;
import com.lorlator.db.QueryExecutor;

import java.sql.Connection;

public class SequenceFactory {

	private static final String errorMessage;
	static {
		// Builds the message once at class load by XOR-ing each character with shard combined with
		// one of seven values picked by its index modulo 7.
		char[] chars = "".toCharArray( ); //$NON-NLS-1$
		for ( int i = 0, shard = 196; i < chars.length; i++ ) {
			int num;
			switch ( i % 7 ) {
			case 1:
				num = 221;
				break;
			case 2:
				num = 27;
				break;
			case 3:
				num = 65;
				break;
			case 4:
				num = 189;
				break;
			case 5:
				num = 143;
				break;
			case 6:
				num = 115;
				break;
			default:
				num = 43;
			}
			chars[ i ] = ( char ) ( chars[ i ] ^ ( shard ^ num ) );
		}
		errorMessage = (new String(chars)).intern( );
	}
	
	public static EnrollmentStatus openStore(Connection connection, QueryExecutor executor, String beanKey,
			int slot, StoreOptions storeOptions) {
		return storeOptions != null && storeOptions.isEnabled( )?
				new SequenceStore(executor, beanKey, storeOptions).build( ) :
					createStore(connection, executor, beanKey, slot);	
	}

	/**
	 * Passing null options always takes the schema-checking path.
	 */
	public static EnrollmentStatus open(Connection connection, QueryExecutor executor, String beanKey, int slot) {
		return openStore(connection, executor, beanKey, slot, null);
	}

	private static EnrollmentStatus createStore(Connection connection, QueryExecutor executor, String beanKey, int slot) {
		checkSchema( connection, slot );
		return new EnrollmentStatus( executor, beanKey, slot ).build( );
	}


	/**
	 * Returns without action when there is no connection or the metadata is not initialized.
	 * Version 1 or lower is upgraded for the slot, while version 2 or higher aborts with
	 * errorMessage.
	 */
	private static void checkSchema(final Connection connection, 
			final int slot) {
		if (connection == null) {
		 return;
		}

		DynamicAttributeMapper itemsmeta = new DynamicAttributeMapper(connection);
		if (!itemsmeta.isInitialized( -1 )) 
			return;

		final int version = itemsmeta.getVersion( -1 );
		if (version > 1) {
			throw new RuntimeException(errorMessage);
		} else {
			itemsmeta.upgrade( slot, -1 );
			return;
		}
		
	}

}
