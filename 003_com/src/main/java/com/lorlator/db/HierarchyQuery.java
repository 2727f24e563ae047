/*
 * Builds a multimap of string pairs from one database table, starting from a configured key set
 * and following links in one direction, either to descendants or to ancestors. Callers chain the
 * with* setters, then call a query method, which picks one of four strategies: a single full-table
 * read filtered in memory, a level-by-level walk, or one combined query for SQL Server or for
 * Oracle. When either combined query throws a RuntimeException it falls back to the full read. All
 * SQL text is assembled from table column names, the caller's filter clause and fragments from a
 * string table that is unpacked once in the static initializer and decoded on demand.
 */
package com.lorlator.db;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.in;
import static com.google.common.base.Predicates.not;
import static com.google.common.base.Strings.isNullOrEmpty;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlator.db.params.StringMultimapRowMapper;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Mutable builder holding the query configuration. tableName, keyColumn, filterClause and keys
 * must all be set through the with* methods before any query method runs, or query throws
 * NullPointerException.
 */
public class HierarchyQuery {

	/**
	 * Set once in the constructor and used only to name executed queries, as this prefix followed
	 * by a per-strategy suffix.
	 */
	private final String tablePrefix;
	private String tableName;
	private String keyColumn;
	private SqlBuilder filterClause;
	/**
	 * The default comes from the string table. A null or empty value set through withRootKey turns
	 * off both root checks in useDirectQuery and iterate.
	 */
	private String rootKey = decrypt(12353, -15268);
	private ImmutableSet<String> keys;
	/**
	 * Key counts above this make query and iterate switch to the single full read.
	 */
	private int maxBatchSize = 100;
	/**
	 * Levels walked by iterate before it gives up and switches to the full read.
	 */
	private int maxDepth = 5;

	/**
	 * When true, query skips database detection, so every request not sent to the full read goes
	 * through the level walk.
	 */
	private boolean forceFallback = false;

	public HierarchyQuery(String tablePrefix) {

		// A null or empty prefix throws IllegalArgumentException.
		checkArgument(!isNullOrEmpty(tablePrefix));
		this.tablePrefix = tablePrefix;
	}
	
	public Multimap<String, String> getDescendants( Connection con ) {
		
		// Each call runs a new database query; results are not cached on the instance.
		return query( con, Direction.DESCENDANT );
	}
	
	public GraphTraversal newTraversal(Connection con) {
		
		// Wraps a fresh descendant query, so each traversal reflects the database at the time of
		// the call.
		return new GraphTraversal( getDescendants( con ) );
	}
	
	public Collection<String> collectReachable(
		Collection<String> roots, Connection con) {
		
		// One query loads the descendant map for all roots, so the roots share a single database
		// round trip.
		GraphTraversal traverse = this.newTraversal( con );
		
		// A HashSet keeps no order, and nodes reachable from several roots appear once.
		HashSet<String> reachable = Sets.newHashSet();
		for (String root: roots) traverse.preOrderTraversal( root )
			.copyInto(reachable);
		
		return reachable;
	}
	
	public Multimap<String, String> getAncestors( Connection con ) {
		
		return query( con, Direction.ASCENDANT );
	}
	
	public AncestorFunction newAncestorLookup( Connection con ) {
		
		// Like newTraversal, this runs a fresh ancestor query on every call.
		return new AncestorFunction( this.getAncestors( con ) );
	}
	
	protected Multimap<String, String> query( Connection con,
			Direction direction) {
		
		// A null connection throws IllegalArgumentException, while unset configuration fields
		// throw NullPointerException from the checks below.
		checkArgument( con != null );
		checkNotNull( tableName );
		checkNotNull( keyColumn );
		checkNotNull( filterClause );
		checkNotNull( keys );
		
		// With no starting keys, the method returns an empty immutable map and never touches the
		// connection.
		if (keys.isEmpty()) {
			
			return ImmutableMultimap.of();
		}
		
		// Direct-query cases are decided before database detection, so they run the full read even
		// for SQL Server or Oracle.
		if (useDirectQuery( direction ))
			return queryAll( con, direction );
		
		if (!forceFallback) {
			
			DatabaseType dbType = DatabaseType.detect( con );
			
			if (isSqlServer( dbType ))
				return sqlServerQuery( con, direction );
			
			if (dbType == DatabaseType.ORACLE)
				return oracleQuery( con, direction );
		}
		
		// Reached for any other database type or when forceFallback is set.
		return iterate( con, direction );
	}

	/**
	 * Kept protected and separate so a subclass can widen what counts as SQL Server.
	 */
	protected boolean isSqlServer(DatabaseType dbType) {
		return DatabaseType.SQL_SERVER == dbType;
	}
	
	// Walks the hierarchy one level per query; switches to a single full
	// query once a level is too wide or the walk gets too deep.
	private Multimap<String, String> iterate( Connection con,
			Direction direction ) {
		
		// Hash keys with linked-hash-set values: a pair returned by several levels is stored once,
		// and each key's values keep the order in which they first arrived.
		Multimap<String, String> results = MultimapBuilder
				.hashKeys().linkedHashSetValues().build();
		
		// A local copy so that each level can replace the frontier without changing the configured
		// keys.
		ImmutableSet<String> keys = this.keys;
		
		Set<String> visited = new HashSet<>();

		// Seeding visited with the root keeps it out of every later ancestor frontier, so the
		// upward walk stops there.
		if (direction == Direction.ASCENDANT && !isNullOrEmpty( rootKey ))
			visited.add( rootKey );

		// The loop ends when a level yields no keys that are not already in visited.
		for (int level = 1; !keys.isEmpty(); ++level) {
			
			// Pairs gathered on earlier levels are dropped here, because queryAll builds its whole
			// answer again. With the defaults, a sixth level or a frontier of 101 keys triggers
			// it, and maxDepth 0 sends every walk straight to queryAll.
			if (keys.size() > maxBatchSize || level > maxDepth)
				return this.queryAll( con, direction );
		
			SqlBuilder query = SqlBuilders.newBuilder();
			// String-table fragments are joined with the two column names and the filter clause.
			// The list appended next limits the rows to the current frontier.
			query.append(decrypt(12366, -13530)).append(tableName).append("").append(keyColumn).
				append(decrypt(12371, 31609)).appendSql(filterClause).append(decrypt(12357, -26759));
			
			// Descendant levels match the frontier against the column named by tableName, and
			// ancestor levels match it against keyColumn.
			if (direction == Direction.DESCENDANT)
				query.append(SqlBuilders.inList(tableName, keys));
			else {
				assert direction == Direction.ASCENDANT;
				query.append(SqlBuilders.inList(keyColumn, keys));
			}
				
			// Closing fragment, followed by both column names again.
			query.append(decrypt(12364, -7949)).append(tableName).append(decrypt(12367, -12398)).append(keyColumn);

			// Each level's query is named with the prefix plus its level number, for example a
			// prefix of "org" gives "org2" on the second level.
			Multimap<String, String> level_results = execute(
				con, query, "" + level);
			
			results.putAll( level_results );
			
			// Descending continues from the values just found, and ascending continues from the
			// keys just found.
			Iterable<String> next_keys;
			if (direction == Direction.DESCENDANT)
				next_keys = level_results.values();
			else {
				assert direction == Direction.ASCENDANT;
				next_keys = level_results.keys();
			}
			// toSet removes duplicates, and the visited filter drops anything listed there before
			// the next level runs.
			keys = FluentIterable.from( next_keys ).
				filter( not( in( visited ) ) ).toSet();
		}
		
		return results;
	}

	private Multimap<String, String> queryAll( Connection con,
			Direction direction) {
		
		// The same leading fragments as a level query, but with no key list, so one query reads
		// every row the filter clause allows.
		SqlBuilder query = SqlBuilders.newBuilder();
		query.append(decrypt(12366, -13530)).append(tableName).append("").append(keyColumn).
			append(decrypt(12371, 31609)).appendSql(filterClause).append(decrypt(12357, -26759)).
			append(tableName).append(decrypt(12367, -12398)).append(keyColumn);
			
		// The query is named with the prefix plus a suffix from the string table, which sets it
		// apart from the numbered level queries.
		Multimap<String, String> map = execute(con, query, decrypt(12358, -1702));
		
		// The whole map is loaded before the function is chosen, so the walk over it runs in
		// memory.
		Function< String, Iterable<String> > fn = null;
		if (direction == Direction.DESCENDANT)
			fn = new GraphTraversal( map );
		else {
			assert direction == Direction.ASCENDANT;
			fn = new AncestorFunction( map );
		}
		// Each configured key is mapped through the function, and every returned node is gathered
		// into one set.
		Set<String> keys = FluentIterable.from( this.keys ).
				transformAndConcat( fn ).toSet();
		
		// Only entries whose key is in that set survive. For example, if the function returns A
		// and B for key A, the entries under A and B are kept and an unrelated D is dropped. The
		// copy is immutable and no longer depends on the map it came from.
		return ImmutableMultimap.copyOf(
				Multimaps.filterKeys( map, in( keys ) ) );
	}

	private Multimap<String, String> sqlServerQuery(
			Connection con, Direction direction) {
		
		// The whole build-and-execute sequence sits in the try, so a failure while building or
		// while running falls back to the full read.
		try {
			SqlBuilder query = SqlBuilders.newBuilder();
			
			// The query is one statement made of string-table fragments. The first part takes the
			// filter clause and limits rows to the configured keys.
			query.append(decrypt(12382, -8684));
			
			query.append(decrypt(12373, 5253)).
				append(tableName).append("").append(keyColumn).append(decrypt(12378, 27938));
			query.append(decrypt(12352, 26657)).appendSql(filterClause);
			query.append(decrypt(12362, 2294));
			
			// The starting rows are chosen by the same column rule as in iterate.
			if (direction == Direction.DESCENDANT)
				query.append(SqlBuilders.inList(tableName, keys));
			else {
				assert direction == Direction.ASCENDANT;
				query.append(SqlBuilders.inList(keyColumn, keys));
			}
			
			query.append(decrypt(12364, -7949)).
				append(tableName).append(decrypt(12367, -12398)).append(keyColumn);
			
			query.append(decrypt(12361, 28764));
			
			// The second part repeats the column names and the filter clause.
			query.append(decrypt(12376, 14428)).
				append(tableName).append(decrypt(12355, -20885)).
				append(keyColumn).append(decrypt(12381, -14971));
			query.append(decrypt(12352, 26657)).appendSql(filterClause).append(decrypt(12360, -8131));
			query.append(decrypt(12377, 28270));
			
			// The part that differs by direction uses tableName for descendants, and both columns
			// for ancestors.
			if (direction == Direction.DESCENDANT)
				query.append(decrypt(12359, 3663)).append(tableName).append(decrypt(12383, 3053));
			else {
				assert direction == Direction.ASCENDANT;
				
				query.append(decrypt(12359, 3663)).append(keyColumn).append(decrypt(12363, -1414));
				query.append(decrypt(12372, 4873))
					.append(tableName).append(decrypt(12375, 25209)).append(keyColumn);
			}
			
			query.append(decrypt(12370, 31411));
			
			query.append(decrypt(12356, -29147));
			
			query.append(decrypt(12369, -3926));
			
			// All levels come back from this one execution, under their own query-name suffix.
			return execute( con, query, decrypt(12368, -30482) );
		}
		catch (RuntimeException e) {
		
			// Any RuntimeException is answered with the full read in the same direction, so the
			// caller still gets a result.
			return queryAll( con, direction );
		}
	}
	
	private Multimap<String, String> oracleQuery(
			Connection con, Direction direction) {
		
		try {
			SqlBuilder query = SqlBuilders.newBuilder();
			
			// The filter clause and the starting key list come first, chosen by the same column
			// rule as the other strategies.
			query.append(decrypt(12366, -13530)).append(tableName).append("").append(keyColumn).
				append(decrypt(12371, 31609)).appendSql(filterClause).append(decrypt(12374, -17457));

			if (direction == Direction.DESCENDANT)
				query.append(SqlBuilders.inList(tableName, keys));
			else
				query.append(SqlBuilders.inList(keyColumn, keys));
			
			query.append(decrypt(12364, -7949)).
				append(tableName).append(decrypt(12367, -12398)).append(keyColumn);
			query.append(decrypt(12379, -767));
			
			// The two column names are joined by the same fragment in both directions, but their
			// order is swapped, which is what sets the direction.
			if (direction == Direction.DESCENDANT)
				query.append(keyColumn).append(decrypt(12354, 28706)).append(tableName);
			else {
				assert direction == Direction.ASCENDANT;
				
				query.append(tableName).append(decrypt(12354, 28706)).append(keyColumn);
			}
			
			// Executed once under its own suffix, and a failure drops to queryAll as in
			// sqlServerQuery.
			return execute( con, query, decrypt(12365, 1226) );
		}
		catch (RuntimeException e) {
		
			return queryAll( con, direction );
		}
	}
	
	private Multimap<String, String> execute(Connection con,
			SqlBuilder query, String suffix) {
		
		// A new row mapper per call, so results from separate executions never mix.
		StringMultimapRowMapper results = new StringMultimapRowMapper();
		// Every query is named with the constructor prefix and the suffix passed in.
		query.named( tablePrefix + suffix ).execute( con, results );
		
		return results.getResult();
	}
	
	/**
	 * Protected so a subclass can change when the full read is used.
	 */
	protected boolean useDirectQuery( Direction direction ) {
		
		// When descendants of the root key are requested, the walk would start at the root, so one
		// full read is used.
		if (!isNullOrEmpty( rootKey ) && direction == Direction.DESCENDANT
				&& keys.contains( rootKey ))
			return true;
		
		// With the default limit of 100, 101 or more keys go straight to the full read.
		return keys.size() > maxBatchSize;
	}
	
	public HierarchyQuery withKeys( Iterable<String> keys ) {
		
		// ImmutableSet.copyOf drops duplicate keys and throws NullPointerException for a null
		// element.
		this.keys = ImmutableSet.copyOf( keys );
		return this;
	}
	
	public HierarchyQuery withFilterClause( SqlBuilder clause ) {
		
		this.filterClause = clause;
		return this;
	}
	
	/**
	 * Sets tableName, the value appended into the SQL. The constructor's tablePrefix stays
	 * unchanged.
	 */
	public HierarchyQuery withTablePrefix( String name ) {
		
		this.tableName = name;
		return this;
	}
	
	public HierarchyQuery withKeyColumn( String column ) {
		
		this.keyColumn = column;
		return this;
	}
	
	public HierarchyQuery withRootKey( String key ) {
		
		this.rootKey = key;
		return this;
	}
	
	public HierarchyQuery withMaxBatchSize( int maxBatchSize ) {
		
		// Values above 1000 throw IllegalArgumentException.
		checkArgument( maxBatchSize <= 1000 );
		this.maxBatchSize = maxBatchSize;
		return this;
	}
	
	public HierarchyQuery withMaxDepth( int depth ) {
		
		// Negative depths throw IllegalArgumentException. Zero makes every level walk switch to
		// the full read before its first query.
		checkArgument( depth >= 0 );
		this.maxDepth = depth;
		return this;
	}
	
	/**
	 * Kept protected, so only subclasses or code in the same package can force the level walk.
	 */
	protected void setForceFallback( boolean force ) {
		this.forceFallback = force;
	}

	/**
	 * Table filled by the static initializer, indexed through decrypt.
	 */
	private static final String[] encodedStrings;

	/**
	 * Lazily filled cache, with one slot for each entry of encodedStrings.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encoded string table from two length-prefixed blocks.
	static {
		// The table holds 31 entries, the same size as the cache allocated at the end.
		String[] strings = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 3;
		int offset = -1;
		int seed = 152;
		boolean lastBlock = false;
		// Each pass cuts one segment and XORs each of its chars with the seed XORed with a mask.
		// The mask cycles through seven values by position within the segment.
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 208;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 79;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			// The char after a segment gives the length of the next segment, so segments are
			// stored as length-prefixed runs.
			offset += segmentLength;
			if (offset < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			// After the first block is used up, the loop resets offset and length, switches to the
			// second block with seed 10, and stops when that block ends.
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			segmentLength = 31;
			offset = -1;
			seed = 10;
			lastBlock = true;
		}
		encodedStrings = strings;
		// Entries start as null and are filled one at a time by decrypt.
		decodedStrings = new String[31];
	}

	// Decodes and caches one entry of the string table.
	private static String decrypt(int id, int key) {
		// Only bits of id set apart from 0x3043 survive the XOR, and the result is masked to 16
		// bits to form the table index.
		int index = (id ^ 0x3043) & 0xffff;
		// Each entry is decoded at most once per cached slot, and later calls return the interned
		// string.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			// The low byte of the first char selects one of 256 seeds. The default branch covers
			// 255.
			switch (chars[0] & 0xff) {
			case 0:
				seed = 0x27;
				break;
			case 1:
				seed = 0xf;
				break;
			case 2:
				seed = 0xb1;
				break;
			case 3:
				seed = 0xfb;
				break;
			case 4:
				seed = 0xc3;
				break;
			case 5:
				seed = 0x56;
				break;
			case 6:
				seed = 0xce;
				break;
			case 7:
				seed = 0x55;
				break;
			case 8:
				seed = 0x1a;
				break;
			case 9:
				seed = 0x8b;
				break;
			case 10:
				seed = 0xb2;
				break;
			case 11:
				seed = 0xcd;
				break;
			case 12:
				seed = 0x70;
				break;
			case 13:
				seed = 0xaa;
				break;
			case 14:
				seed = 0x3f;
				break;
			case 15:
				seed = 0x2e;
				break;
			case 16:
				seed = 0x7e;
				break;
			case 17:
				seed = 0xc;
				break;
			case 18:
				seed = 0x78;
				break;
			case 19:
				seed = 0x46;
				break;
			case 20:
				seed = 0xff;
				break;
			case 21:
				seed = 0xd2;
				break;
			case 22:
				seed = 0x21;
				break;
			case 23:
				seed = 0xc9;
				break;
			case 24:
				seed = 0xe9;
				break;
			case 25:
				seed = 0x23;
				break;
			case 26:
				seed = 0xbb;
				break;
			case 27:
				seed = 0x6e;
				break;
			case 28:
				seed = 0x5a;
				break;
			case 29:
				seed = 0x92;
				break;
			case 30:
				seed = 0x95;
				break;
			case 31:
				seed = 0x2b;
				break;
			case 32:
				seed = 0x81;
				break;
			case 33:
				seed = 0xf7;
				break;
			case 34:
				seed = 0x18;
				break;
			case 35:
				seed = 0x59;
				break;
			case 36:
				seed = 0x61;
				break;
			case 37:
				seed = 0x69;
				break;
			case 38:
				seed = 0x17;
				break;
			case 39:
				seed = 0x85;
				break;
			case 40:
				seed = 0xb6;
				break;
			case 41:
				seed = 0x89;
				break;
			case 42:
				seed = 0xf0;
				break;
			case 43:
				seed = 0x7f;
				break;
			case 44:
				seed = 0x62;
				break;
			case 45:
				seed = 0x26;
				break;
			case 46:
				seed = 0xf9;
				break;
			case 47:
				seed = 0xd0;
				break;
			case 48:
				seed = 0xa;
				break;
			case 49:
				seed = 0x80;
				break;
			case 50:
				seed = 0xab;
				break;
			case 51:
				seed = 0x79;
				break;
			case 52:
				seed = 0xea;
				break;
			case 53:
				seed = 0x15;
				break;
			case 54:
				seed = 0x75;
				break;
			case 55:
				seed = 0x12;
				break;
			case 56:
				seed = 0x72;
				break;
			case 57:
				seed = 0xdd;
				break;
			case 58:
				seed = 0x28;
				break;
			case 59:
				seed = 0x54;
				break;
			case 60:
				seed = 0x22;
				break;
			case 61:
				seed = 0xe8;
				break;
			case 62:
				seed = 0x8c;
				break;
			case 63:
				seed = 0x3e;
				break;
			case 64:
				seed = 0xfd;
				break;
			case 65:
				seed = 0xba;
				break;
			case 66:
				seed = 0x32;
				break;
			case 67:
				seed = 0xa4;
				break;
			case 68:
				seed = 0x77;
				break;
			case 69:
				seed = 0x16;
				break;
			case 70:
				seed = 0x14;
				break;
			case 71:
				seed = 0x4b;
				break;
			case 72:
				seed = 0x34;
				break;
			case 73:
				seed = 0xd1;
				break;
			case 74:
				seed = 0x63;
				break;
			case 75:
				seed = 0xfa;
				break;
			case 76:
				seed = 0x5f;
				break;
			case 77:
				seed = 0x4;
				break;
			case 78:
				seed = 0x49;
				break;
			case 79:
				seed = 0x3b;
				break;
			case 80:
				seed = 0x9b;
				break;
			case 81:
				seed = 0x24;
				break;
			case 82:
				seed = 0xd7;
				break;
			case 83:
				seed = 0xdb;
				break;
			case 84:
				seed = 0x2a;
				break;
			case 85:
				seed = 0xa7;
				break;
			case 86:
				seed = 0x3c;
				break;
			case 87:
				seed = 0x76;
				break;
			case 88:
				seed = 0x74;
				break;
			case 89:
				seed = 0xd8;
				break;
			case 90:
				seed = 0xc1;
				break;
			case 91:
				seed = 0xe3;
				break;
			case 92:
				seed = 0x9;
				break;
			case 93:
				seed = 0x91;
				break;
			case 94:
				seed = 0x52;
				break;
			case 95:
				seed = 0x48;
				break;
			case 96:
				seed = 0xb9;
				break;
			case 97:
				seed = 0xd;
				break;
			case 98:
				seed = 0xae;
				break;
			case 99:
				seed = 0x6b;
				break;
			case 100:
				seed = 0xe1;
				break;
			case 101:
				seed = 0x19;
				break;
			case 102:
				seed = 0xc8;
				break;
			case 103:
				seed = 0x7a;
				break;
			case 104:
				seed = 0x30;
				break;
			case 105:
				seed = 0xb7;
				break;
			case 106:
				seed = 0xb3;
				break;
			case 107:
				seed = 0xa8;
				break;
			case 108:
				seed = 0x45;
				break;
			case 109:
				seed = 0xe0;
				break;
			case 110:
				seed = 0x35;
				break;
			case 111:
				seed = 0x47;
				break;
			case 112:
				seed = 0x25;
				break;
			case 113:
				seed = 0x8a;
				break;
			case 114:
				seed = 0x6;
				break;
			case 115:
				seed = 0xb4;
				break;
			case 116:
				seed = 0x11;
				break;
			case 117:
				seed = 0x8d;
				break;
			case 118:
				seed = 0xdc;
				break;
			case 119:
				seed = 0xde;
				break;
			case 120:
				seed = 0xad;
				break;
			case 121:
				seed = 0xd6;
				break;
			case 122:
				seed = 0x9a;
				break;
			case 123:
				seed = 0x1e;
				break;
			case 124:
				seed = 0x58;
				break;
			case 125:
				seed = 0xe2;
				break;
			case 126:
				seed = 0x36;
				break;
			case 127:
				seed = 0xc0;
				break;
			case 128:
				seed = 0xda;
				break;
			case 129:
				seed = 0xca;
				break;
			case 130:
				seed = 0xf6;
				break;
			case 131:
				seed = 0x9d;
				break;
			case 132:
				seed = 0xcc;
				break;
			case 133:
				seed = 0x96;
				break;
			case 134:
				seed = 0x1c;
				break;
			case 135:
				seed = 0xcf;
				break;
			case 136:
				seed = 0x20;
				break;
			case 137:
				seed = 0xa5;
				break;
			case 138:
				seed = 0xf4;
				break;
			case 139:
				seed = 0xa1;
				break;
			case 140:
				seed = 0xc2;
				break;
			case 141:
				seed = 0x7c;
				break;
			case 142:
				seed = 0x5;
				break;
			case 143:
				seed = 0x50;
				break;
			case 144:
				seed = 0x4c;
				break;
			case 145:
				seed = 0x1d;
				break;
			case 146:
				seed = 0x5b;
				break;
			case 147:
				seed = 0xec;
				break;
			case 148:
				seed = 0xfe;
				break;
			case 149:
				seed = 0xb;
				break;
			case 150:
				seed = 0x4d;
				break;
			case 151:
				seed = 0xbe;
				break;
			case 152:
				seed = 0x43;
				break;
			case 153:
				seed = 0xb5;
				break;
			case 154:
				seed = 0xbf;
				break;
			case 155:
				seed = 0x44;
				break;
			case 156:
				seed = 0x66;
				break;
			case 157:
				seed = 0x90;
				break;
			case 158:
				seed = 0x2d;
				break;
			case 159:
				seed = 0xe;
				break;
			case 160:
				seed = 0x9c;
				break;
			case 161:
				seed = 0xc5;
				break;
			case 162:
				seed = 0x37;
				break;
			case 163:
				seed = 0xed;
				break;
			case 164:
				seed = 0x2f;
				break;
			case 165:
				seed = 0x7;
				break;
			case 166:
				seed = 0x83;
				break;
			case 167:
				seed = 0x3;
				break;
			case 168:
				seed = 0x9e;
				break;
			case 169:
				seed = 0x1f;
				break;
			case 170:
				seed = 0x5e;
				break;
			case 171:
				seed = 0x39;
				break;
			case 172:
				seed = 0x6c;
				break;
			case 173:
				seed = 0x87;
				break;
			case 174:
				seed = 0xaf;
				break;
			case 175:
				seed = 0x33;
				break;
			case 176:
				seed = 0x51;
				break;
			case 177:
				seed = 0x6a;
				break;
			case 178:
				seed = 0x0;
				break;
			case 179:
				seed = 0x42;
				break;
			case 180:
				seed = 0xe5;
				break;
			case 181:
				seed = 0x73;
				break;
			case 182:
				seed = 0x2c;
				break;
			case 183:
				seed = 0x64;
				break;
			case 184:
				seed = 0xf2;
				break;
			case 185:
				seed = 0xee;
				break;
			case 186:
				seed = 0x65;
				break;
			case 187:
				seed = 0xbc;
				break;
			case 188:
				seed = 0xc6;
				break;
			case 189:
				seed = 0x7b;
				break;
			case 190:
				seed = 0xbd;
				break;
			case 191:
				seed = 0xd4;
				break;
			case 192:
				seed = 0x31;
				break;
			case 193:
				seed = 0x5c;
				break;
			case 194:
				seed = 0x6d;
				break;
			case 195:
				seed = 0xac;
				break;
			case 196:
				seed = 0x53;
				break;
			case 197:
				seed = 0xf5;
				break;
			case 198:
				seed = 0xb8;
				break;
			case 199:
				seed = 0x97;
				break;
			case 200:
				seed = 0xe4;
				break;
			case 201:
				seed = 0xd5;
				break;
			case 202:
				seed = 0x1b;
				break;
			case 203:
				seed = 0xa6;
				break;
			case 204:
				seed = 0xf3;
				break;
			case 205:
				seed = 0x60;
				break;
			case 206:
				seed = 0x3a;
				break;
			case 207:
				seed = 0xe6;
				break;
			case 208:
				seed = 0x4e;
				break;
			case 209:
				seed = 0xcb;
				break;
			case 210:
				seed = 0x5d;
				break;
			case 211:
				seed = 0xf1;
				break;
			case 212:
				seed = 0xa9;
				break;
			case 213:
				seed = 0x71;
				break;
			case 214:
				seed = 0x68;
				break;
			case 215:
				seed = 0x3d;
				break;
			case 216:
				seed = 0xd3;
				break;
			case 217:
				seed = 0x93;
				break;
			case 218:
				seed = 0xeb;
				break;
			case 219:
				seed = 0x86;
				break;
			case 220:
				seed = 0x82;
				break;
			case 221:
				seed = 0x38;
				break;
			case 222:
				seed = 0x6f;
				break;
			case 223:
				seed = 0xe7;
				break;
			case 224:
				seed = 0x94;
				break;
			case 225:
				seed = 0x40;
				break;
			case 226:
				seed = 0x67;
				break;
			case 227:
				seed = 0xfc;
				break;
			case 228:
				seed = 0x13;
				break;
			case 229:
				seed = 0xc4;
				break;
			case 230:
				seed = 0x4a;
				break;
			case 231:
				seed = 0xb0;
				break;
			case 232:
				seed = 0x41;
				break;
			case 233:
				seed = 0x99;
				break;
			case 234:
				seed = 0x10;
				break;
			case 235:
				seed = 0xef;
				break;
			case 236:
				seed = 0xdf;
				break;
			case 237:
				seed = 0x98;
				break;
			case 238:
				seed = 0xa0;
				break;
			case 239:
				seed = 0xa3;
				break;
			case 240:
				seed = 0x57;
				break;
			case 241:
				seed = 0x1;
				break;
			case 242:
				seed = 0xf8;
				break;
			case 243:
				seed = 0x4f;
				break;
			case 244:
				seed = 0x84;
				break;
			case 245:
				seed = 0xc7;
				break;
			case 246:
				seed = 0x2;
				break;
			case 247:
				seed = 0xa2;
				break;
			case 248:
				seed = 0x88;
				break;
			case 249:
				seed = 0x8f;
				break;
			case 250:
				seed = 0x7d;
				break;
			case 251:
				seed = 0xd9;
				break;
			case 252:
				seed = 0x29;
				break;
			case 253:
				seed = 0x8;
				break;
			case 254:
				seed = 0x8e;
				break;
			default:
				seed = 0x9f;
				break;
			}
			// The low byte of key minus the seed, wrapped into 0 to 255, starts the even-position
			// key. For example, 0x10 minus 0x27 gives -23, which becomes 233.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0)
				evenKey += 256;
			// The high byte of the low 16 bits of key, minus the same seed and wrapped the same
			// way, starts the odd-position key.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0)
				oddKey += 256;
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// After each char, its key is rotated right by 3 within 8 bits (0x01 becomes
					// 0x20) and XORed with the char just decoded. Every char therefore depends on
					// all earlier chars in the same even or odd lane.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded string is interned and stored, so repeat calls with the same id skip the
			// work.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
