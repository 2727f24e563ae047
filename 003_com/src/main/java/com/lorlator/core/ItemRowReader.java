/*
 * Turns each result row of id, title and status into an Item2, with the title used as both title
 * and key, and appends it to the shared ItemRegistry list.
 */
package com.lorlator.core;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ItemRowReader implements RowProcessor
{
	@Override
	public void processRow( final ResultSet resultSet ) throws SQLException
	{
		final int itemId = resultSet.getInt( 1 );
		final String itemTitle = resultSet.getString( 2 );
		final String itemStatus = resultSet.getString( 3 );

		final boolean activated = "".equals( itemStatus );

		final Item2 item = new Item2( itemId + "", itemTitle, itemTitle, itemId, activated );
		ItemRegistry.getItems().add( item );
	}
}
