/*
 * Fetches parent-to-child id pairs from a hierarchy relation, starting from a set of start ids and
 * walking either down to descendants or up to ancestors. queryHierarchy picks one strategy: a
 * single full read filtered in memory, a vendor-specific single statement for SQL Server or
 * Oracle, or level-by-level batched queries. The vendor statements fall back to the full read on a
 * RuntimeException, and the batched walk falls back when a frontier or depth limit is passed.
 * Callers must configure columns, base query and start ids through the chained setters before any
 * query method runs. Query text is assembled from those settings and from fragments returned by
 * decryptString, a cached decoder over tables filled by the static initializer.
 */
package com.lorlator.db;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Sets;
import com.lorlator.database.ResultCollector;
import com.lorlator.hierarchy.DatabaseType;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.in;
import static com.google.common.base.Predicates.not;
import static com.google.common.collect.FluentIterable.from;
import static com.google.common.collect.Multimaps.filterKeys;
import static com.lorlator.hierarchy.DatabaseType.ORACLE;
import static com.lorlator.db.TraversalDirection.ASCENDANT;
import static com.lorlator.db.TraversalDirection.DESCENDANT;

/**
 * Holds its configuration in mutable fields that every query method reads at call time, so a
 * setter called between two queries changes only the later one.
 */
public class HierarchyQuery {

    /**
     * Column holding the parent id of each pair; queryHierarchy fails with NullPointerException
     * while it is unset.
     */
    private String parentColumn;
    private String childColumn;
    private SqlBuilder baseQuery;
    /**
     * Prefix of every executed query's name; executeQuery appends a suffix such as the batch
     * level, so round 2 under key "org" runs as "org2". Fixed at construction and never null or
     * empty.
     */
    private final String rootKey;
    /**
     * Optional root id with two effects: a descendant query whose start ids contain it takes the
     * full-read path, and the ascendant batched walk never expands past it. setRootNode with null
     * or empty turns both effects off.
     */
    private String rootNode = decryptString(-19415, -17356);
    /**
     * Immutable copy of the ids the walk starts from; null until setStartIds, and queryHierarchy
     * rejects a null value.
     */
    private ImmutableSet<String> startIds;
    /**
     * Largest start set and largest per-round frontier that may be sent as an IN list; anything
     * larger is handled by queryFiltered instead. setBatchSize keeps it at or below 1000.
     */
    private int batchSize = 100;
    /**
     * Number of rounds the batched walk may issue; with the default 5, reaching level 6 switches
     * to the full read.
     */
    private int maxDepth  = 5;
    /**
     * When true, queryHierarchy asks the connection nothing about its dialect and uses the batched
     * walk unless shouldUseFilter chooses the full read.
     */
    private boolean skipVendorDetection = false;

    /**
     * Constructs new query instance.
     * @param rootKey Non-empty prefix that is combined with a suffix to name each executed query.
     */
    public HierarchyQuery(String rootKey) {
        // The key must be non-empty because every query name is built as rootKey plus a suffix.
        checkArgument(!Strings.isNullOrEmpty(rootKey));
        this.rootKey = rootKey;
    }

    /**
     * Queries the descendants of the start ids.
     * @param con JDBC connection to pass to {@link #queryHierarchy(java.sql.Connection, TraversalDirection)}.
     * @return Multimap of parent id -&gt; child ids covering all descendants of provided startIds.
     * @see #setStartIds(Iterable)
     */
    public Multimap<String,String> getDescendants(Connection con) {
        // In the returned map each key is a parent reached from the start ids and its values are
        // that parent's children.
        return queryHierarchy(con, DESCENDANT);
    }

    /**
     * Builds new traversal object.
     * @param con JDBC connection to pass to connect traversal with data source.
     * @return Traversal object.
     */
    public Traversal traverser(Connection con) {
        // The descendant query runs at once, inside this call, and the Traversal is built over the
        // map it returned, so later database changes are not reflected in it.
        return new Traversal(getDescendants(con), null);
    }

    /**
     * Traverses all startIds in preorder and returns collection of all retrieved ids.
     * @param startIds Root nodes to query descendants hierarchy.
     * @param con JDBC connection to pass to {@link #traverser(java.sql.Connection)}.
     * @return Set of all child nodes found.
     * @see Traversal#preOrderTraversal(Object)
     */
    public Collection<String> traverseAll(Collection<String> startIds, Connection con) {
        // The descendant map comes from the ids given to setStartIds, not from this method's
        // parameter; the parameter only chooses the node each preorder walk begins at.
        Traversal traverser = traverser(con);
        // A hash set merges the ids reached from all walks, so an id found under two start ids
        // appears once and no order is kept.
        Set<String> result  = Sets.newHashSet();
        for (String id : startIds)
            traverser.preOrderTraversal(id).copyInto(result);
        return result;
    }

    /**
     * Queries the ancestors of the start ids.
     * @param con JDBC connection to pass to {@link #queryHierarchy(java.sql.Connection, TraversalDirection)}.
     * @return Multimap of parent id -&gt; child ids covering all ancestors of provided startIds.
     * @see #setStartIds(Iterable)
     */
    public Multimap<String,String> getAncestors(Connection con) {
        // In the returned map keys are still parents and values children; only the set of pairs
        // differs, covering the chains above the start ids.
        return queryHierarchy(con, ASCENDANT);
    }

    /**
     * Returns inverse lookup instance.
     * @param con JDBC connection to pass to {@link #getAncestors(java.sql.Connection)}.
     * @return Returns inverse lookup instance capable to query ancestors of any descendant id.
     * @see #setStartIds(Iterable)
     */
    public InverseLookup ancestorLookup(Connection con) {
        // Runs the ancestor query immediately and wraps the resulting parent-to-child map for
        // reverse lookup.
        return new InverseLookup(getAncestors(con));
    }

    /**
     * Queries database for hierarchy information in specified direction.
     * @param con JDBC connection.
     * @param direction Direction to query.
     * @return Multimap mapping parent id to its child ids.
     * @throws IllegalArgumentException (NullPointerException) if required query properties are not properly initialized via setters.
     * @see #setStartIds(Iterable) 
     * @see #setBaseQuery(SqlBuilder)
     * @see #setParentColumn(String)
     * @see #setChildColumn(String) 
     */
    protected Multimap<String,String> queryHierarchy(Connection con, TraversalDirection direction) {

        // The checks run before any database work: a null connection fails with
        // IllegalArgumentException, and each unset setter value fails with NullPointerException.
        checkArgument(con != null);
        checkNotNull(parentColumn);
        checkNotNull(childColumn);
        checkNotNull(baseQuery);
        checkNotNull(startIds);
        // An empty start set returns an empty immutable map without touching the connection; it
        // comes after the null checks so unset columns are still reported.
        if (startIds.isEmpty()) return ImmutableMultimap.of();

        // shouldUseFilter is consulted before dialect detection, so a root-node start or an
        // oversized start set never costs a dialect lookup on the connection.
        if (shouldUseFilter(direction))
            return queryFiltered(con, direction);

        if (!skipVendorDetection) {

            // Dialect detection happens only here and only when skipVendorDetection is false.
            DatabaseType dialect = DatabaseType.detect(con);

            // The SQL Server test goes through the overridable isSqlServer, while the Oracle test
            // compares against ORACLE directly.
            if (isSqlServer(dialect))
                return querySqlServer(con, direction);

            if (dialect == ORACLE)
                return queryOracle(con, direction);
        }

        // Reached for any other dialect, or when detection is skipped.
        return queryBatched(con, direction);
    }

    /**
     * Answers if current dialect is SQL Server, with detected dialect passed.
     * <p>
     * Default implementation checks if supplied dialect is {@link DatabaseType#SQL_SERVER}. Override to change behavior.
     * </p>
     *
     * @param dialect Detected dialect.
     * @return <code>true</code> if current dialect is SQL Server.
     */
    protected boolean isSqlServer(DatabaseType dialect) {
        return (DatabaseType.SQL_SERVER == dialect);
    }

    /**
     * Walks one level per query: each round selects pairs whose parent (down) or child (up) is in
     * the current frontier, merges them into result, and takes the other end of those pairs as the
     * next frontier. The walk ends when a frontier comes back empty. Visited ids are not tracked,
     * so a cycle keeps the frontier non-empty until level passes maxDepth and the method switches
     * to queryFiltered.
     */
    private Multimap<String,String> queryBatched(Connection con, TraversalDirection direction) {

        // Hash keys with linked-hash-set values store a pair returned in two rounds only once and
        // keep each parent's children in arrival order.
        Multimap<String,String> result = MultimapBuilder.hashKeys().linkedHashSetValues().build();
        ImmutableSet<String> ids = startIds;
        // level counts rounds from 1 and also names each round's query.
        int level = 1;
        Set<String> excludeIds = new HashSet<>();

        // Only the upward walk excludes the root: pairs naming it are still stored, but it never
        // enters a frontier, so no query asks for the parents of the root.
        if (direction == ASCENDANT && !Strings.isNullOrEmpty(rootNode)) {
            excludeIds.add(rootNode);
        }

        while (!ids.isEmpty()) {

            // Either limit discards the partial result and rereads the whole relation; with
            // batchSize 100, a frontier of 101 ids triggers this, as does round 6 when maxDepth is
            // 5.
            if (ids.size() > batchSize || level > maxDepth) {
                return queryFiltered(con, direction);
            }

            // A fresh builder is needed each round because the IN list changes with the frontier.
            SqlBuilder query = BooleanQuery2.create();

            query.append(decryptString(-19408, 15356)).append(parentColumn).append("").append(childColumn).append(decryptString(-19421, 3776)).appendQuery(baseQuery).append(decryptString(-19395, 11849));

            if (direction == DESCENDANT) {
                // Descending, the frontier is matched against the parent column, so the round
                // returns the children of the frontier.
                query.append(BooleanQuery2.inClause(parentColumn, ids));
            } else {
                assert direction == ASCENDANT;
                // Ascending, the frontier is matched against the child column, so the round
                // returns the parents of the frontier.
                query.append(BooleanQuery2.inClause(childColumn, ids));
            }

            query.append(decryptString(-19410, -15556)).append(parentColumn).append(decryptString(-19398, 16883)).append(childColumn);

            // The round number becomes the query-name suffix, so the queries for rounds 1 and 2
            // run under different names.
            Multimap<String,String> map = executeQuery(con, query, "" + level);
            result.putAll(map);

            Iterable<String> edge;

            if (direction == DESCENDANT) {
                // Children of this round become the next parents to expand.
                edge = map.values();
            } else {
                assert direction == ASCENDANT;
                // keys() yields each parent once per child; the set built below removes those
                // repeats.
                edge = map.keys();
            }

            // Builds the next frontier as a set, so duplicates collapse and excluded ids are
            // dropped; ids already expanded in earlier rounds are not removed.
            ids = from(edge).filter(not(in(excludeIds))).toSet();
            level++;
        }

        return result;
    }

    /**
     * Reads every pair of the base query in one statement with no IN list, then finds the
     * reachable ids locally: a Traversal from each start id when descending, an InverseLookup when
     * ascending. It keeps only the map entries whose parent is among those ids. Every strategy
     * falls back here, so its result depends only on the base query and never on the dialect.
     */
    private Multimap<String,String> queryFiltered(Connection con, TraversalDirection direction) {
        SqlBuilder query = BooleanQuery2.create();
        query.append(decryptString(-19408, 15356)).append(parentColumn).append("").append(childColumn);
        query.append(decryptString(-19421, 3776)).appendQuery(baseQuery).append(decryptString(-19395, 11849));
        query.append(parentColumn).append(decryptString(-19398, 16883)).append(childColumn);
        // The suffix is fixed, so every full read runs under the same name.
        Multimap<String,String> map = executeQuery(con, query, decryptString(-19399, -23152));

        Function<String, Iterable<String>> traverser;

        if (direction == DESCENDANT) {
            traverser = new Traversal(map, null);
        } else {
            assert direction == ASCENDANT;
            traverser = new InverseLookup(map);
        }

        // transformAndConcat applies the traverser to each start id in turn and concatenates the
        // id sequences it returns; toSet collapses ids shared by several start ids.
        ImmutableSet<String> filteredIds = from(startIds).transformAndConcat(traverser).toSet();
        // filterKeys returns a live view over map; copying it into an ImmutableMultimap detaches
        // the result from that view.
        Multimap<String,String> filteredResult   = filterKeys(map, in(filteredIds));
        return ImmutableMultimap.copyOf(filteredResult);
    }

    /**
     * Builds one statement that contains the base query twice: the first copy is restricted by an
     * IN list on the start ids, and the second is followed by a condition naming parentColumn when
     * descending or both columns when ascending. With the default shouldUseFilter, at most
     * batchSize start ids reach the IN list. Any RuntimeException while building or executing
     * sends the call to queryFiltered.
     */
    private Multimap<String,String> querySqlServer(Connection con, TraversalDirection direction) {
        
        try {

        SqlBuilder query  = BooleanQuery2.create();
        query.append(decryptString(-19414, 23191));
        query.append(decryptString(-19420, 14526)).append(parentColumn).append("").append(childColumn).append(decryptString(-19417, -19991));
        query.append(decryptString(-19401, -4440)).appendQuery(baseQuery);
        query.append(decryptString(-19397, 9840));

        if (direction == DESCENDANT) {
            // Descending, the start ids are matched on the parent column; ascending, on the child
            // column.
            query.append(BooleanQuery2.inClause(parentColumn, startIds));
        } else {
            assert direction == ASCENDANT;
            query.append(BooleanQuery2.inClause(childColumn, startIds));
        }

        query.append(decryptString(-19410, -15556)).append(parentColumn).append(decryptString(-19398, 16883)).append(childColumn);
        query.append(decryptString(-19411, 25283));
        query.append(decryptString(-19393, -15876)).append(parentColumn).append(decryptString(-19422, 18390)).append(childColumn).append(decryptString(-19412, -7386));
        query.append(decryptString(-19401, -4440)).appendQuery(baseQuery).append(decryptString(-19406, -12667));
        query.append(decryptString(-19407, -6851));

        if (direction == DESCENDANT) {
            // The direction decides which column ties the second copy of the base query to the
            // earlier rows, and the ascending branch adds a second condition over both columns.
            query.append(decryptString(-19409, 10633)).append(parentColumn).append(decryptString(-19403, -22526));
        } else {
            assert direction == ASCENDANT;
            query.append(decryptString(-19409, 10633)).append(childColumn).append(decryptString(-19405, -3725));
            query.append(decryptString(-19404, 11789)).append(parentColumn).append(decryptString(-19400, 4258)).append(childColumn);
        }

        query.append(decryptString(-19423, 31571));
        query.append(decryptString(-19424, -20789));
        query.append(decryptString(-19419, -8753));

        // The query name is rootKey plus a suffix fixed for this strategy.
        return executeQuery(con, query, decryptString(-19394, -15139));

        } catch (RuntimeException e) {
            // The fallback reruns the whole relation through queryFiltered, so a failed statement
            // costs one extra round trip but still yields a result.
            return queryFiltered(con, direction);
        }
    }

    /**
     * Builds one statement: the base query with an IN list on the start ids, a fixed fragment,
     * then a condition that pairs childColumn with parentColumn when descending and the reverse
     * when ascending. Any RuntimeException falls back to queryFiltered, as in querySqlServer.
     */
    private Multimap<String,String> queryOracle(Connection con, TraversalDirection direction) {

        try {

        SqlBuilder query = BooleanQuery2.create();

        query.append(decryptString(-19408, 15356)).append(parentColumn).append("").append(childColumn);
        query.append(decryptString(-19421, 3776)).appendQuery(baseQuery).append(decryptString(-19402, -22309));

        if (direction == DESCENDANT) {
            // The start ids are matched on parentColumn when descending and on childColumn
            // otherwise.
            query.append(BooleanQuery2.inClause(parentColumn, startIds));
        } else {
            query.append(BooleanQuery2.inClause(childColumn, startIds));
        }

        query.append(decryptString(-19410, -15556)).append(parentColumn).append(decryptString(-19398, 16883)).append(childColumn);

        // This fragment is appended in both directions; only the column order after it differs.
        query.append(decryptString(-19418, -7394));

        if (direction == DESCENDANT) {
            query.append(childColumn).append(decryptString(-19413, -27319)).append(parentColumn);
        } else {
            assert direction == ASCENDANT;
            query.append(parentColumn).append(decryptString(-19413, -27319)).append(childColumn);
        }

        // As for SQL Server, the name suffix is fixed per strategy and prefixed by rootKey.
        return executeQuery(con, query, decryptString(-19396, -26768));

        } catch (RuntimeException e) {
            return queryFiltered(con, direction);
        }
    }

    /**
     * Each call uses a new ResultCollector, names the query rootKey plus depthAlias, executes it
     * on the given connection and returns whatever map the collector holds once execute returns.
     */
    private Multimap<String,String> executeQuery(Connection con, SqlBuilder query, String depthAlias) {
        ResultCollector output = new ResultCollector();
        query.named(rootKey + depthAlias).execute(con, output);
        return output.getResult();
    }

    /**
     * Answers whether to use full table scan and filter in local memory or do database queries and
     * local traversal of partial results.
     * <p>
     * The default implementation used by {@link #queryHierarchy(java.sql.Connection, TraversalDirection)}
     * returns <code>true</code>, if either of two following conditions is met:
     * </p>
     *
     * <ul>
     *
     *  <li>{@link #rootNode} is not empty, direction is {@link TraversalDirection#DESCENDANT} and
     *      {@link #startIds} contains {@link #rootNode}.</li>
     *
     *  <li>Size of {@link #startIds} exceeds {@link #batchSize}.</li>
     * </ul>
     *
     * @param direction Direction to query that will be used.
     *
     * @return <code>true</code> if {@link #queryHierarchy(java.sql.Connection, TraversalDirection)} will
     *         query without database recursive functions and filter results in local memory.
     */
    protected boolean shouldUseFilter(TraversalDirection direction) {

        // startIds is non-null here when called from queryHierarchy, which checks it first. The
        // root test applies only to descendant queries: asking for everything under the root makes
        // per-level queries pointless.
        if (!Strings.isNullOrEmpty(rootNode) && direction == DESCENDANT && startIds.contains(rootNode)) {
            return true;
        }

        // With batchSize 100, a start set of 150 ids returns true and one of 100 ids returns
        // false.
        return (startIds.size() > batchSize);
    }

    /**
     * Sets {@link #startIds}.
     *
     * @param startIds Root node ids to create query.
     *
     * @return <code>this</code> for chaining.
     */
    public HierarchyQuery setStartIds(Iterable<String> startIds) {
        // ImmutableSet.copyOf takes a snapshot, so later changes to the caller's iterable do not
        // affect queries; duplicates collapse, iteration order is kept, and a null element throws
        // NullPointerException.
        this.startIds = ImmutableSet.copyOf(startIds);
        return this;
    }

    /**
     * Sets {@link #baseQuery}.
     * 
     * @param baseQuery Base query.
     * @return <code>this</code> for chaining.
     */
    public HierarchyQuery setBaseQuery(SqlBuilder baseQuery) {
        // Stored by reference and appended into every query built afterwards.
        this.baseQuery = baseQuery;
        return this;
    }

    /**
     * Sets {@link #parentColumn}.
     * 
     * @param parentColumn Name of parent id column in hierarchy relation.
     * 
     * @return <code>this</code> for chaining.
     */
    public HierarchyQuery setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
        return this;
    }

    /**
     * Sets {@link #childColumn}.
     * 
     * @param childColumn Name of child id column in hierarchy relation.
     * 
     * @return <code>this</code> for chaining.
     */
    public HierarchyQuery setChildColumn(String childColumn) {
        this.childColumn = childColumn;
        return this;
    }

    /**
     * Sets {@link #rootNode}.
     * 
     * @param rootNode Root node id.
     * 
     * @return <code>this</code> for chaining.
     * 
     * @see #shouldUseFilter(com.lorlator.db.TraversalDirection)
     */
    public HierarchyQuery setRootNode(String rootNode) {
        // Passing null or an empty string disables both uses of the root node, because each check
        // uses Strings.isNullOrEmpty.
        this.rootNode = rootNode;
        return this;
    }

    /**
     * Sets {@link #batchSize}.
     * 
     * @param batchSize Batch size for queries, at most 1000.
     * 
     * @return <code>this</code> for chaining.
     * 
     * @see #shouldUseFilter(com.lorlator.db.TraversalDirection)
     */
    public HierarchyQuery setBatchSize(int batchSize) {
        // Only the upper bound is checked; with 0 or a negative value every non-empty start set
        // exceeds it, so shouldUseFilter always picks the full read.
        checkArgument(batchSize <= 1000);
        this.batchSize = batchSize;
        return this;
    }

    /**
     * Sets {@link #maxDepth}.
     * 
     * @param maxDepth Maximum number of levels queried in batches.
     * 
     * @return <code>this</code> for chaining.
     */
    public HierarchyQuery setMaxDepth(int maxDepth) {
        // With 0, the first batched round already has level 1 > 0, so the batched walk goes
        // straight to queryFiltered.
        checkArgument(maxDepth >= 0);
        this.maxDepth = maxDepth;
        return this;
    }

    /**
     * Sets whether to skip {@link DatabaseType#detect(java.sql.Connection)} and the
     * corresponding specialized method.
     * 
     * @param skipVendorDetection <code>true</code> to disable dialect detection.
     */
    protected void setSkipVendorDetection(boolean skipVendorDetection) {
        // Unlike the public setters this returns nothing, so it cannot be chained.
        this.skipVendorDetection = skipVendorDetection;
    }

    private static final String[] encryptedStrings;
    private static final String[] decryptedCache;


    // Decodes the encoded string at the index derived from key1 and caches the result.
    private static String decryptString(int key1, int key2) {

        // The table index comes from key1 by an XOR with a fixed mask, keeping the low 16 bits;
        // the result must fall inside the 31-slot tables.
        int phase = (key1 ^ 0xffffb437) & 0xffff;

        // A cached entry is returned as is, so each index is decoded at most once per cache slot.
        if (decryptedCache[phase] != null)
            return decryptedCache[phase];

        char[] buffer = encryptedStrings[phase].toCharArray();

        // The low byte of the first encoded char selects a substitution value through the switch
        // that follows.
        int phaseKey = buffer[0] & 255;

        // Each low-byte value from 0 to 254 has its own case; the default covers 255.
        switch (phaseKey) {

            case 0: phaseKey = 108; break;
            case 1: phaseKey = 100; break;
            case 2: phaseKey = 228; break;
            case 3: phaseKey = 208; break;
            case 4: phaseKey = 67; break;
            case 5: phaseKey = 173; break;
            case 6: phaseKey = 2; break;
            case 7: phaseKey = 230; break;
            case 8: phaseKey = 140; break;
            case 9: phaseKey = 252; break;
            case 10: phaseKey = 126; break;
            case 11: phaseKey = 50; break;
            case 12: phaseKey = 119; break;
            case 13: phaseKey = 205; break;
            case 14: phaseKey = 152; break;
            case 15: phaseKey = 30; break;
            case 16: phaseKey = 113; break;
            case 17: phaseKey = 240; break;
            case 18: phaseKey = 223; break;
            case 19: phaseKey = 166; break;
            case 20: phaseKey = 141; break;
            case 21: phaseKey = 53; break;
            case 22: phaseKey = 193; break;
            case 23: phaseKey = 137; break;
            case 24: phaseKey = 145; break;
            case 25: phaseKey = 160; break;
            case 26: phaseKey = 9; break;
            case 27: phaseKey = 203; break;
            case 28: phaseKey = 52; break;
            case 29: phaseKey = 15; break;
            case 30: phaseKey = 8; break;
            case 31: phaseKey = 115; break;
            case 32: phaseKey = 162; break;
            case 33: phaseKey = 247; break;
            case 34: phaseKey = 142; break;
            case 35: phaseKey = 21; break;
            case 36: phaseKey = 146; break;
            case 37: phaseKey = 178; break;
            case 38: phaseKey = 213; break;
            case 39: phaseKey = 13; break;
            case 40: phaseKey = 75; break;
            case 41: phaseKey = 214; break;
            case 42: phaseKey = 63; break;
            case 43: phaseKey = 19; break;
            case 44: phaseKey = 59; break;
            case 45: phaseKey = 37; break;
            case 46: phaseKey = 26; break;
            case 47: phaseKey = 45; break;
            case 48: phaseKey = 215; break;
            case 49: phaseKey = 138; break;
            case 50: phaseKey = 136; break;
            case 51: phaseKey = 170; break;
            case 52: phaseKey = 92; break;
            case 53: phaseKey = 96; break;
            case 54: phaseKey = 105; break;
            case 55: phaseKey = 89; break;
            case 56: phaseKey = 34; break;
            case 57: phaseKey = 33; break;
            case 58: phaseKey = 254; break;
            case 59: phaseKey = 64; break;
            case 60: phaseKey = 163; break;
            case 61: phaseKey = 211; break;
            case 62: phaseKey = 234; break;
            case 63: phaseKey = 23; break;
            case 64: phaseKey = 194; break;
            case 65: phaseKey = 233; break;
            case 66: phaseKey = 199; break;
            case 67: phaseKey = 104; break;
            case 68: phaseKey = 167; break;
            case 69: phaseKey = 122; break;
            case 70: phaseKey = 236; break;
            case 71: phaseKey = 111; break;
            case 72: phaseKey = 43; break;
            case 73: phaseKey = 24; break;
            case 74: phaseKey = 12; break;
            case 75: phaseKey = 11; break;
            case 76: phaseKey = 98; break;
            case 77: phaseKey = 18; break;
            case 78: phaseKey = 181; break;
            case 79: phaseKey = 224; break;
            case 80: phaseKey = 88; break;
            case 81: phaseKey = 204; break;
            case 82: phaseKey = 147; break;
            case 83: phaseKey = 74; break;
            case 84: phaseKey = 6; break;
            case 85: phaseKey = 227; break;
            case 86: phaseKey = 125; break;
            case 87: phaseKey = 123; break;
            case 88: phaseKey = 210; break;
            case 89: phaseKey = 40; break;
            case 90: phaseKey = 148; break;
            case 91: phaseKey = 65; break;
            case 92: phaseKey = 79; break;
            case 93: phaseKey = 172; break;
            case 94: phaseKey = 216; break;
            case 95: phaseKey = 241; break;
            case 96: phaseKey = 159; break;
            case 97: phaseKey = 0; break;
            case 98: phaseKey = 158; break;
            case 99: phaseKey = 185; break;
            case 100: phaseKey = 184; break;
            case 101: phaseKey = 101; break;
            case 102: phaseKey = 151; break;
            case 103: phaseKey = 35; break;
            case 104: phaseKey = 244; break;
            case 105: phaseKey = 212; break;
            case 106: phaseKey = 90; break;
            case 107: phaseKey = 220; break;
            case 108: phaseKey = 202; break;
            case 109: phaseKey = 217; break;
            case 110: phaseKey = 82; break;
            case 111: phaseKey = 61; break;
            case 112: phaseKey = 253; break;
            case 113: phaseKey = 83; break;
            case 114: phaseKey = 200; break;
            case 115: phaseKey = 192; break;
            case 116: phaseKey = 48; break;
            case 117: phaseKey = 130; break;
            case 118: phaseKey = 139; break;
            case 119: phaseKey = 229; break;
            case 120: phaseKey = 46; break;
            case 121: phaseKey = 135; break;
            case 122: phaseKey = 176; break;
            case 123: phaseKey = 73; break;
            case 124: phaseKey = 191; break;
            case 125: phaseKey = 133; break;
            case 126: phaseKey = 85; break;
            case 127: phaseKey = 95; break;
            case 128: phaseKey = 174; break;
            case 129: phaseKey = 206; break;
            case 130: phaseKey = 198; break;
            case 131: phaseKey = 250; break;
            case 132: phaseKey = 20; break;
            case 133: phaseKey = 226; break;
            case 134: phaseKey = 238; break;
            case 135: phaseKey = 222; break;
            case 136: phaseKey = 28; break;
            case 137: phaseKey = 78; break;
            case 138: phaseKey = 25; break;
            case 139: phaseKey = 86; break;
            case 140: phaseKey = 56; break;
            case 141: phaseKey = 209; break;
            case 142: phaseKey = 190; break;
            case 143: phaseKey = 32; break;
            case 144: phaseKey = 116; break;
            case 145: phaseKey = 49; break;
            case 146: phaseKey = 121; break;
            case 147: phaseKey = 94; break;
            case 148: phaseKey = 58; break;
            case 149: phaseKey = 41; break;
            case 150: phaseKey = 118; break;
            case 151: phaseKey = 219; break;
            case 152: phaseKey = 5; break;
            case 153: phaseKey = 27; break;
            case 154: phaseKey = 245; break;
            case 155: phaseKey = 182; break;
            case 156: phaseKey = 180; break;
            case 157: phaseKey = 144; break;
            case 158: phaseKey = 110; break;
            case 159: phaseKey = 196; break;
            case 160: phaseKey = 7; break;
            case 161: phaseKey = 132; break;
            case 162: phaseKey = 120; break;
            case 163: phaseKey = 177; break;
            case 164: phaseKey = 102; break;
            case 165: phaseKey = 81; break;
            case 166: phaseKey = 17; break;
            case 167: phaseKey = 3; break;
            case 168: phaseKey = 36; break;
            case 169: phaseKey = 143; break;
            case 170: phaseKey = 237; break;
            case 171: phaseKey = 10; break;
            case 172: phaseKey = 195; break;
            case 173: phaseKey = 107; break;
            case 174: phaseKey = 251; break;
            case 175: phaseKey = 186; break;
            case 176: phaseKey = 129; break;
            case 177: phaseKey = 171; break;
            case 178: phaseKey = 109; break;
            case 179: phaseKey = 70; break;
            case 180: phaseKey = 71; break;
            case 181: phaseKey = 189; break;
            case 182: phaseKey = 80; break;
            case 183: phaseKey = 97; break;
            case 184: phaseKey = 51; break;
            case 185: phaseKey = 164; break;
            case 186: phaseKey = 68; break;
            case 187: phaseKey = 60; break;
            case 188: phaseKey = 165; break;
            case 189: phaseKey = 22; break;
            case 190: phaseKey = 183; break;
            case 191: phaseKey = 42; break;
            case 192: phaseKey = 72; break;
            case 193: phaseKey = 62; break;
            case 194: phaseKey = 154; break;
            case 195: phaseKey = 221; break;
            case 196: phaseKey = 77; break;
            case 197: phaseKey = 157; break;
            case 198: phaseKey = 55; break;
            case 199: phaseKey = 69; break;
            case 200: phaseKey = 14; break;
            case 201: phaseKey = 255; break;
            case 202: phaseKey = 54; break;
            case 203: phaseKey = 106; break;
            case 204: phaseKey = 246; break;
            case 205: phaseKey = 127; break;
            case 206: phaseKey = 153; break;
            case 207: phaseKey = 248; break;
            case 208: phaseKey = 161; break;
            case 209: phaseKey = 249; break;
            case 210: phaseKey = 66; break;
            case 211: phaseKey = 150; break;
            case 212: phaseKey = 99; break;
            case 213: phaseKey = 179; break;
            case 214: phaseKey = 124; break;
            case 215: phaseKey = 44; break;
            case 216: phaseKey = 16; break;
            case 217: phaseKey = 31; break;
            case 218: phaseKey = 93; break;
            case 219: phaseKey = 242; break;
            case 220: phaseKey = 87; break;
            case 221: phaseKey = 243; break;
            case 222: phaseKey = 187; break;
            case 223: phaseKey = 218; break;
            case 224: phaseKey = 91; break;
            case 225: phaseKey = 117; break;
            case 226: phaseKey = 232; break;
            case 227: phaseKey = 156; break;
            case 228: phaseKey = 39; break;
            case 229: phaseKey = 155; break;
            case 230: phaseKey = 103; break;
            case 231: phaseKey = 149; break;
            case 232: phaseKey = 1; break;
            case 233: phaseKey = 239; break;
            case 234: phaseKey = 128; break;
            case 235: phaseKey = 169; break;
            case 236: phaseKey = 131; break;
            case 237: phaseKey = 114; break;
            case 238: phaseKey = 197; break;
            case 239: phaseKey = 207; break;
            case 240: phaseKey = 188; break;
            case 241: phaseKey = 29; break;
            case 242: phaseKey = 134; break;
            case 243: phaseKey = 168; break;
            case 244: phaseKey = 235; break;
            case 245: phaseKey = 201; break;
            case 246: phaseKey = 175; break;
            case 247: phaseKey = 84; break;
            case 248: phaseKey = 225; break;
            case 249: phaseKey = 231; break;
            case 250: phaseKey = 76; break;
            case 251: phaseKey = 38; break;
            case 252: phaseKey = 112; break;
            case 253: phaseKey = 4; break;
            case 254: phaseKey = 57; break;

            default:
                phaseKey = 47; break;
        }


        // Two 8-bit starting keys come from key2's low and high bytes minus the substitution
        // value, wrapped into 0..255; for example a low byte of 10 with a substitution of 20 gives
        // -10 + 256 = 246.
        int first  = (key2 & 0xff) - phaseKey;
        if (first < 0)
            first += 256;

        int second = ((key2 & 0xffff) >>> 8) - phaseKey;
        if (second < 0)
            second += 256;


        // Even positions use the first key and odd positions the second. After each char is XORed,
        // its key is shifted left 5, ORed with itself shifted right 3, XORed with the decoded char
        // and cut to 8 bits. Every char therefore depends on all earlier chars of the same parity,
        // so decoding must start at index 0.
        for (int i = 0; i < buffer.length; i++) {

            if (i % 2 == 0) {
                buffer[i] ^= first;
                first = (first << 5 | first >>> 3) ^ (int) buffer[i];
                first = first & 0xff;
            } else {
                buffer[i] ^= second;
                second = (second << 5 | second >>> 3) ^ (int) buffer[i];
                second = second & 0xff;
            }
        }

        // Interning and caching make repeated calls for one index return the same String instance.
        String interned = new String(buffer).intern();
        decryptedCache[phase] = interned;
        return interned;
    }

    static {

        // Thirty-one slots, matching the size of decryptedCache, hold the decoded table entries.
        String[] tmp = new String[31];

        int tmpIndex = 0;

        String encoded = "";

        int length = encoded.length();
        int chunkSize = 7;
        int globalKey = 99;
        boolean secondTable = false;
        int i = -1;

        // Splits the encoded data into length-prefixed chunks and decodes each one;
        // after the first table a second one is decoded with another key.
        for (;;) {

            // i starts at -1 and is incremented before each substring, so the first chunk begins
            // at 0 and every later chunk begins just after its length char.
            i++;
            String chunk  = encoded.substring(i, i + chunkSize);
            char[] symbols = chunk.toCharArray();
            int j = 0;

            do {

                int shift;

                // Each symbol is XORed with globalKey combined with one of seven values chosen by
                // its position modulo 7, so the pattern repeats every seven symbols.
                switch (j % 7) {

                    case 0: { shift = 8; break; }
                    case 1: { shift = 241; break; }
                    case 2: { shift = 42; break; }
                    case 3: { shift = 136; break; }
                    case 4: { shift = 50; break; }
                    case 5: { shift = 211; break; }
                    default: shift = 166; break;

                }

                symbols[j] = (char) (symbols[j] ^ (globalKey ^ shift));
                j++;

            } while (j < symbols.length);

            tmp[tmpIndex++] = new String(symbols).intern();

            // After a chunk, i points at the char that gives the next chunk's length; continue
            // then skips that char through the i++ above.
            if ((i += chunkSize) < length) {
                chunkSize = encoded.charAt(i);
                continue;
            }

            // The loop ends once the second source is exhausted; after the first one, the fields
            // are reset to decode a second source into the same tmp array.
            if (secondTable)
                break;

            encoded = "";
            length = encoded.length();
            // The second source starts with a fixed first chunk of 31 chars and its own key 216,
            // instead of 7 chars and key 99.
            chunkSize = 31;
            globalKey = 216;
            i = -1;
            secondTable = true;
        }

        // decryptString reads encrypted entries from this table by index, while decryptedCache
        // starts empty and is filled lazily, one slot per index.
        encryptedStrings = tmp;
        decryptedCache = new String[31];
    }
}
