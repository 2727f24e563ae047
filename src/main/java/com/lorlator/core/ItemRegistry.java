package com.lorlator.core;

import com.lorlator.appl.permission.PermissionMaps;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * The items of the application as their rows are read (ItemRowReader adds each one).
 * An instance holds the question pools chosen on each level of the pool tree (the exam manager's
 * level choices), kept per assignment between requests; the shared one hands them out.
 */
public class ItemRegistry
{
	public static final ItemRegistry SHARED = new ItemRegistry();

	/** A level's value: nothing chosen. */
	public static final int NOT_CHOSEN = -999;
	/** A level's value: the user may see no pool on it. */
	public static final int NONE = -998;
	/** A level's value: all pools. */
	public static final int ALL = -997;

	private static final List<Item2> items = new CopyOnWriteArrayList<Item2>();

	private static final Map<String, ItemRegistry> chosen = new ConcurrentHashMap<String, ItemRegistry>();

	private static final String SELECT_CHILDREN = "SELECT pool_id, title FROM question_pools WHERE parent_id = ? ORDER BY title";
	private static final String SELECT_TITLE = "SELECT title, parent_id FROM question_pools WHERE pool_id = ?";

	private final Map<Integer, Integer> levels = new ConcurrentHashMap<Integer, Integer>();

	static List<Item2> getItems()
	{
		return items;
	}

	/** The level choices kept for the assignment (a new set where none are kept yet). */
	public ItemRegistry lookup( final Connection connection, final String assignmentId )
	{
		// Keyed by the id as text, so a null id is held under "null". The connection is not read.
		// Entries are shared by all instances and kept for the life of the process.
		return chosen.computeIfAbsent( String.valueOf( assignmentId ), key -> new ItemRegistry() );
	}

	/** The pool chosen on the level, or NOT_CHOSEN. */
	public int get( final int level )
	{
		return levels.getOrDefault( level, NOT_CHOSEN );
	}

	public void set( final int level, final int poolId )
	{
		levels.put( level, poolId );
	}

	/**
	 * Fills the select with the pools under parentId (the top level where it is -1) that the user may see, with an
	 * "all" entry (ALL where allSelectable, else NOT_CHOSEN) where allLabel is given, and noneLabel (NONE) where the
	 * user may see no pool. A nested level whose parent is not a chosen pool lists no pools.
	 * Returns the value chosen: the requested one where it is offered, else the first pool.
	 */
	public int populate( final Connection connection, final PermissionMaps rights, final Select select, final int requested,
			final int parentId, final boolean nested, final String allLabel, final String noneLabel, final boolean allSelectable )
	{
		final Map<Integer, String> pools = new java.util.LinkedHashMap<Integer, String>();
		// A nested level with a negative parent has no pool chosen above it, so the query is
		// skipped and no pools are listed.
		if ( !nested || parentId >= 0 )
		{
			try ( PreparedStatement ps = connection.prepareStatement( SELECT_CHILDREN ) )
			{
				ps.setInt( 1, parentId );
				try ( ResultSet rs = ps.executeQuery() )
				{
					while ( rs.next() )
					{
						// Permissions are keyed by the pool type's code followed by the pool id. A
						// pool is listed when it is either assigned or held.
						final String key = ObjectType.TEST_POOL.getCode() + rs.getInt( 1 );
						if ( rights.getAssigned().containsKey( key ) || rights.getHeld().containsKey( key ) )
							pools.put( rs.getInt( 1 ), rs.getString( 2 ) );
					}
				}
			}
			catch ( SQLException e )
			{
				throw new IllegalStateException( e );
			}
		}
		// When the "all" entry is not selectable, it carries NOT_CHOSEN, and a request for
		// NOT_CHOSEN then matches it.
		final int allValue = allSelectable ? ALL : NOT_CHOSEN;
		int value;
		// The requested value is kept only when offered: a listed pool, or the "all" value with an
		// "all" entry shown. Requested 7 with pools {3, 7} gives 7; with {3, 5} it gives 3, the
		// first by title.
		if ( pools.containsKey( requested ) || ( allLabel != null && !allLabel.isEmpty() && requested == allValue ) )
			value = requested;
		else if ( !pools.isEmpty() )
			value = pools.keySet().iterator().next();
		else
			value = noneLabel != null ? NONE : NOT_CHOSEN;
		// The "all" entry comes first, ahead of the pools.
		if ( allLabel != null && !allLabel.isEmpty() )
			select.addElement( new Option().setValue( allValue ).addElement( allLabel ).setSelected( value == allValue ) );
		// The "none" entry is shown, selected, only when no pool is listed.
		if ( pools.isEmpty() && noneLabel != null )
			select.addElement( new Option().setValue( NONE ).addElement( noneLabel ).setSelected( true ) );
		for ( final Map.Entry<Integer, String> pool : pools.entrySet() )
			select.addElement( new Option().setValue( pool.getKey() ).addElement( pool.getValue() ).setSelected( pool.getKey() == value ) );
		return value;
	}

	/** The title of the pool with its parents' titles before it, separated by " / "; null where there is no such pool. */
	public String getTitle( final Connection connection, final int poolId )
	{
		try ( PreparedStatement ps = connection.prepareStatement( SELECT_TITLE ) )
		{
			ps.setInt( 1, poolId );
			try ( ResultSet rs = ps.executeQuery() )
			{
				if ( !rs.next() )
					return null;
				final String title = rs.getString( 1 );
				final int parentId = rs.getInt( 2 );
				// Walks up one parent per call, ending at a negative parent or a pool that is its
				// own parent. Each level's statement stays open while its parent is read. Pool 5
				// "Algebra" under pool 2 "Maths" gives "Maths / Algebra".
				final String parent = parentId < 0 || parentId == poolId ? null : getTitle( connection, parentId );
				return parent == null ? title : parent + " / " + title;
			}
		}
		catch ( SQLException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
