package com.lorlator.graph;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import com.lorlator.A.jdbc.ResultCollector;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class HierarchyQuery {
    private final String tablePrefix;
    private String childColumn;
    private String parentColumn;
    private SqlBuilder filter;
    private ImmutableSet<String> ids;
    private String rootId = decrypt(-744, 28955);
    private int batchSize = 100;
    private int recursionDepth = 5;
    private boolean genericSql = false;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    public HierarchyQuery(String tablePrefix) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(tablePrefix));
        this.tablePrefix = tablePrefix;
    }

    public Multimap<String, String> descendants(Connection connection) {
        return this.query(connection, Direction.DESCENDANT);
    }

    public HierarchyTraversal newTraversal(Connection connection) {
        return new HierarchyTraversal(this.descendants(connection));
    }

    public Collection<String> collectDescendants(Collection<String> ids, Connection connection) {
        int status = MessageRouter.status();
        HierarchyTraversal traversal = this.newTraversal(connection);
        Set result = Sets.newHashSet();

        for(String id : ids) {
            result = traversal.preOrderTraversal(id).copyInto(result);
            if(status == 0) {
                break;
            }
        }

        return result;
    }

    public Multimap<String, String> ancestors(Connection connection) {
        return this.query(connection, Direction.ASCENDANT);
    }

    public HierarchyGraph ancestorGraph(Connection connection) {
        return new HierarchyGraph(this.ancestors(connection));
    }

    protected Multimap<String, String> query(Connection connection, Direction direction) {
        Preconditions.checkArgument(connection != null);
        Preconditions.checkNotNull(this.childColumn);
        Preconditions.checkNotNull(this.parentColumn);
        Preconditions.checkNotNull(this.filter);
        Preconditions.checkNotNull(this.ids);
        if(this.ids.isEmpty()) {
            return ImmutableMultimap.of();
        } else if(this.needsBatching(direction)) {
            return this.queryAll(connection, direction);
        } else {
            if(!this.genericSql) {
                DatabaseType databaseType = DatabaseType.fromConnection(connection);
                if(this.isSqlServer(databaseType)) {
                    return this.querySqlServer(connection, direction);
                }
                if(databaseType == DatabaseType.ORACLE) {
                    return this.queryOracle(connection, direction);
                }
            }
            return this.queryIteratively(connection, direction);
        }
    }

    protected boolean isSqlServer(DatabaseType databaseType) {
        return DatabaseType.SQL_SERVER == databaseType;
    }

    // Walks the hierarchy one level per query; falls back to loading everything once the limits are exceeded.
    private Multimap<String, String> queryIteratively(Connection connection, Direction direction) {
        Multimap result = MultimapBuilder.hashKeys().linkedHashSetValues().build();
        ImmutableSet pending = this.ids;
        Set<String> excluded = new HashSet<>();
        int status = MessageRouter.status();

        if(direction == Direction.ASCENDANT && !Strings.isNullOrEmpty(this.rootId)) {
            excluded.add(this.rootId);
        }

        for(int depth = 1; !pending.isEmpty() && pending.size() <= this.batchSize && depth <= this.recursionDepth; ++depth) {

            SqlBuilder builder = SqlQuery.builder();
            builder.append(decrypt(-754, 8348)).append(this.childColumn).append("").append(this.parentColumn).append(decrypt(-739, -21389)).appendFragment(this.filter).append(decrypt(-760, -25303));
            if(direction == Direction.DESCENDANT) {
                builder.append(SqlQuery.ofParams(this.childColumn, pending));
            }
            if(direction != Direction.DESCENDANT || status == 0) {
                assert direction == Direction.ASCENDANT;

                builder.append(SqlQuery.ofParams(this.parentColumn, pending));
            }

            builder.append(decrypt(-758, 31580)).append(this.childColumn).append(decrypt(-757, -14121)).append(this.parentColumn);
            Multimap rows = this.execute(connection, builder, "" + depth);
            result.putAll(rows);
            Iterable next;
            if(direction == Direction.DESCENDANT) {
                next = rows.values();
                if(status == 0) {
                    assert direction == Direction.ASCENDANT;

                    next = rows.keys();
                }
            } else {
                assert direction == Direction.ASCENDANT;

                next = rows.keys();
            }

            pending = FluentIterable.from(next).filter(Predicates.not(Predicates.in(excluded))).toSet();
            if(status == 0) {
                return result;
            }
        }

        if(!pending.isEmpty()) {
            return this.queryAll(connection, direction);
        }

        return result;
    }

    // Loads the whole relation and keeps only the entries reachable from the requested ids.
    private Multimap<String, String> queryAll(Connection connection, Direction direction) {
        SqlBuilder builder = SqlQuery.builder();
        int route = MessageRouter.route();
        builder.append(decrypt(-754, 8348)).append(this.childColumn).append("").append(this.parentColumn).append(decrypt(-739, -21389)).appendFragment(this.filter).append(decrypt(-760, -25303)).append(this.childColumn).append(decrypt(-757, -14121)).append(this.parentColumn);
        Multimap<String, String> rows = this.execute(connection, builder, decrypt(-751, -32045));
        Function f = null;
        if(direction == Direction.DESCENDANT) {
            f = new HierarchyTraversal(rows);
            if(route == 0) {
                return ImmutableMultimap.copyOf(Multimaps.filterKeys(rows, Predicates.in(FluentIterable.from(this.ids).transformAndConcat(f).toSet())));
            }
        }

        assert direction == Direction.ASCENDANT;

        f = new HierarchyGraph(rows);
        return ImmutableMultimap.copyOf(Multimaps.filterKeys(rows, Predicates.in(FluentIterable.from(this.ids).transformAndConcat(f).toSet())));
    }

    private Multimap<String, String> querySqlServer(Connection connection, Direction direction) {
        int status = MessageRouter.status();
        try {
            SqlBuilder builder = SqlQuery.builder();
            builder.append(decrypt(-755, -15453));
            builder.append(decrypt(-748, 17425)).append(this.childColumn).append("").append(this.parentColumn).append(decrypt(-745, 32231));
            builder.append(decrypt(-762, -11659)).appendFragment(this.filter);
            builder.append(decrypt(-752, -14213));
            if (direction == Direction.DESCENDANT) {
                builder.append(SqlQuery.ofParams(this.childColumn, this.ids));
            }
            if (direction != Direction.DESCENDANT || status == 0) {
                assert direction == Direction.ASCENDANT;
                builder.append(SqlQuery.ofParams(this.parentColumn, this.ids));
            }
            builder.append(decrypt(-758, 31580)).append(this.childColumn).append(decrypt(-757, -14121)).append(this.parentColumn);
            builder.append(decrypt(-749, -20420));
            builder.append(decrypt(-738, 32584)).append(this.childColumn).append(decrypt(-767, -14566)).append(this.parentColumn).append(decrypt(-746, 17701));
            builder.append(decrypt(-762, -11659)).appendFragment(this.filter).append(decrypt(-742, -22762));
            builder.append(decrypt(-763, -2998));
            if (direction == Direction.DESCENDANT) {
                builder.append(decrypt(-750, 18553)).append(this.childColumn).append(decrypt(-756, -4905));
            }
            if (direction != Direction.DESCENDANT || status == 0) {
                assert direction == Direction.ASCENDANT;
                builder.append(decrypt(-750, 18553)).append(this.parentColumn).append(decrypt(-740, 3526));
                builder.append(decrypt(-768, 15453)).append(this.childColumn).append(decrypt(-743, 29106)).append(this.parentColumn);
            }
            builder.append(decrypt(-759, -7921));
            builder.append(decrypt(-765, -19409));
            builder.append(decrypt(-764, -387));
            return this.execute(connection, builder, decrypt(-753, -20897));
        } catch (RuntimeException ignored) {
            return this.queryAll(connection, direction);
        }
    }

    private Multimap<String, String> queryOracle(Connection connection, Direction direction) {
        int route = MessageRouter.route();
        try {
            SqlBuilder builder = SqlQuery.builder();
            builder.append(decrypt(-754, 8348)).append(this.childColumn).append("").append(this.parentColumn).append(decrypt(-739, -21389)).appendFragment(this.filter).append(decrypt(-741, -22566));
            if (direction == Direction.DESCENDANT) {
                builder.append(SqlQuery.ofParams(this.childColumn, this.ids));
            }
            if (direction != Direction.DESCENDANT || route != 0) {
                builder.append(SqlQuery.ofParams(this.parentColumn, this.ids));
            }
            builder.append(decrypt(-758, 31580)).append(this.childColumn).append(decrypt(-757, -14121)).append(this.parentColumn);
            builder.append(decrypt(-737, 16116));
            if (direction == Direction.DESCENDANT) {
                builder.append(this.parentColumn).append(decrypt(-761, 17181)).append(this.childColumn);
            }
            if (direction != Direction.DESCENDANT || route != 0) {
                assert direction == Direction.ASCENDANT;
                builder.append(this.childColumn).append(decrypt(-761, 17181)).append(this.parentColumn);
            }
            return this.execute(connection, builder, decrypt(-747, 27830));
        } catch (RuntimeException ignored) {
            return this.queryAll(connection, direction);
        }
    }

    private Multimap<String, String> execute(Connection connection, SqlBuilder builder, String suffix) {
        ResultCollector collector = new ResultCollector();
        builder.named(this.tablePrefix + suffix).execute(connection, collector);
        return collector.getResult();
    }

    protected boolean needsBatching(Direction direction) {
        if(!Strings.isNullOrEmpty(this.rootId) && direction == Direction.DESCENDANT && this.ids.contains(this.rootId)) {
            return true;
        } else {
            return this.ids.size() > this.batchSize;
        }
    }

    public HierarchyQuery setIds(Iterable<String> ids) {
        this.ids = ImmutableSet.copyOf(ids);
        return this;
    }

    public HierarchyQuery setFilter(SqlBuilder filter) {
        this.filter = filter;
        return this;
    }

    public HierarchyQuery setChildColumn(String childColumn) {
        this.childColumn = childColumn;
        return this;
    }

    public HierarchyQuery setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
        return this;
    }

    public HierarchyQuery setRootId(String rootId) {
        this.rootId = rootId;
        return this;
    }

    public HierarchyQuery setBatchSize(int batchSize) {
        Preconditions.checkArgument(batchSize <= 1000);
        this.batchSize = batchSize;
        return this;
    }

    public HierarchyQuery setMaxDepth(int maxDepth) {
        Preconditions.checkArgument(maxDepth >= 0);
        this.recursionDepth = maxDepth;
        return this;
    }

    protected void setGenericSql(boolean genericSql) {
        this.genericSql = genericSql;
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String decrypt(int seed, int salt) {
        int key = (seed ^ 0xfffffd1d) & 65535;

        if (decryptedStrings[key] == null) {
            char[] chars = encryptedStrings[key].toCharArray();

            int decryptKey = 0;
            switch (chars[0] & 255) {
                case 0: {
                    decryptKey = 73;
                    break;
                }
                case 1: {
                    decryptKey = 148;
                    break;
                }
                case 2: {
                    decryptKey = 17;
                    break;
                }
                case 3: {
                    decryptKey = 235;
                    break;
                }
                case 4: {
                    decryptKey = 37;
                    break;
                }
                case 5: {
                    decryptKey = 87;
                    break;
                }
                case 6: {
                    decryptKey = 27;
                    break;
                }
                case 7: {
                    decryptKey = 88;
                    break;
                }
                case 8: {
                    decryptKey = 187;
                    break;
                }
                case 9: {
                    decryptKey = 96;
                    break;
                }
                case 10: {
                    decryptKey = 135;
                    break;
                }
                case 11: {
                    decryptKey = 62;
                    break;
                }
                case 12: {
                    decryptKey = 251;
                    break;
                }
                case 13: {
                    decryptKey = 189;
                    break;
                }
                case 14: {
                    decryptKey = 180;
                    break;
                }
                case 15: {
                    decryptKey = 41;
                    break;
                }
                case 16: {
                    decryptKey = 133;
                    break;
                }
                case 17: {
                    decryptKey = 44;
                    break;
                }
                case 18: {
                    decryptKey = 147;
                    break;
                }
                case 19: {
                    decryptKey = 97;
                    break;
                }
                case 20: {
                    decryptKey = 221;
                    break;
                }
                case 21: {
                    decryptKey = 239;
                    break;
                }
                case 22: {
                    decryptKey = 127;
                    break;
                }
                case 23: {
                    decryptKey = 104;
                    break;
                }
                case 24: {
                    decryptKey = 178;
                    break;
                }
                case 25: {
                    decryptKey = 65;
                    break;
                }
                case 26: {
                    decryptKey = 142;
                    break;
                }
                case 27: {
                    decryptKey = 21;
                    break;
                }
                case 28: {
                    decryptKey = 57;
                    break;
                }
                case 29: {
                    decryptKey = 179;
                    break;
                }
                case 30: {
                    decryptKey = 77;
                    break;
                }
                case 31: {
                    decryptKey = 196;
                    break;
                }
                case 32: {
                    decryptKey = 202;
                    break;
                }
                case 33: {
                    decryptKey = 231;
                    break;
                }
                case 34: {
                    decryptKey = 246;
                    break;
                }
                case 35: {
                    decryptKey = 4;
                    break;
                }
                case 36: {
                    decryptKey = 183;
                    break;
                }
                case 37: {
                    decryptKey = 116;
                    break;
                }
                case 38: {
                    decryptKey = 252;
                    break;
                }
                case 39: {
                    decryptKey = 149;
                    break;
                }
                case 40: {
                    decryptKey = 85;
                    break;
                }
                case 41: {
                    decryptKey = 159;
                    break;
                }
                case 42: {
                    decryptKey = 2;
                    break;
                }
                case 43: {
                    decryptKey = 33;
                    break;
                }
                case 44: {
                    decryptKey = 121;
                    break;
                }
                case 45: {
                    decryptKey = 143;
                    break;
                }
                case 46: {
                    decryptKey = 58;
                    break;
                }
                case 47: {
                    decryptKey = 184;
                    break;
                }
                case 48: {
                    decryptKey = 34;
                    break;
                }
                case 49: {
                    decryptKey = 211;
                    break;
                }
                case 50: {
                    decryptKey = 140;
                    break;
                }
                case 51: {
                    decryptKey = 240;
                    break;
                }
                case 52: {
                    decryptKey = 241;
                    break;
                }
                case 53: {
                    decryptKey = 182;
                    break;
                }
                case 54: {
                    decryptKey = 71;
                    break;
                }
                case 55: {
                    decryptKey = 212;
                    break;
                }
                case 56: {
                    decryptKey = 192;
                    break;
                }
                case 57: {
                    decryptKey = 255;
                    break;
                }
                case 58: {
                    decryptKey = 216;
                    break;
                }
                case 59: {
                    decryptKey = 188;
                    break;
                }
                case 60: {
                    decryptKey = 139;
                    break;
                }
                case 61: {
                    decryptKey = 214;
                    break;
                }
                case 62: {
                    decryptKey = 59;
                    break;
                }
                case 63: {
                    decryptKey = 23;
                    break;
                }
                case 64: {
                    decryptKey = 172;
                    break;
                }
                case 65: {
                    decryptKey = 185;
                    break;
                }
                case 66: {
                    decryptKey = 145;
                    break;
                }
                case 67: {
                    decryptKey = 254;
                    break;
                }
                case 68: {
                    decryptKey = 103;
                    break;
                }
                case 69: {
                    decryptKey = 74;
                    break;
                }
                case 70: {
                    decryptKey = 117;
                    break;
                }
                case 71: {
                    decryptKey = 175;
                    break;
                }
                case 72: {
                    decryptKey = 83;
                    break;
                }
                case 73: {
                    decryptKey = 247;
                    break;
                }
                case 74: {
                    decryptKey = 46;
                    break;
                }
                case 75: {
                    decryptKey = 223;
                    break;
                }
                case 76: {
                    decryptKey = 123;
                    break;
                }
                case 77: {
                    decryptKey = 105;
                    break;
                }
                case 78: {
                    decryptKey = 122;
                    break;
                }
                case 79: {
                    decryptKey = 177;
                    break;
                }
                case 80: {
                    decryptKey = 45;
                    break;
                }
                case 81: {
                    decryptKey = 253;
                    break;
                }
                case 82: {
                    decryptKey = 207;
                    break;
                }
                case 83: {
                    decryptKey = 1;
                    break;
                }
                case 84: {
                    decryptKey = 5;
                    break;
                }
                case 85: {
                    decryptKey = 161;
                    break;
                }
                case 86: {
                    decryptKey = 227;
                    break;
                }
                case 87: {
                    decryptKey = 245;
                    break;
                }
                case 88: {
                    decryptKey = 24;
                    break;
                }
                case 89: {
                    decryptKey = 15;
                    break;
                }
                case 90: {
                    decryptKey = 80;
                    break;
                }
                case 91: {
                    decryptKey = 234;
                    break;
                }
                case 92: {
                    decryptKey = 170;
                    break;
                }
                case 93: {
                    decryptKey = 67;
                    break;
                }
                case 94: {
                    decryptKey = 131;
                    break;
                }
                case 95: {
                    decryptKey = 208;
                    break;
                }
                case 96: {
                    decryptKey = 86;
                    break;
                }
                case 97: {
                    decryptKey = 48;
                    break;
                }
                case 98: {
                    decryptKey = 158;
                    break;
                }
                case 99: {
                    decryptKey = 226;
                    break;
                }
                case 100: {
                    decryptKey = 12;
                    break;
                }
                case 101: {
                    decryptKey = 28;
                    break;
                }
                case 102: {
                    decryptKey = 50;
                    break;
                }
                case 103: {
                    decryptKey = 137;
                    break;
                }
                case 104: {
                    decryptKey = 210;
                    break;
                }
                case 105: {
                    decryptKey = 181;
                    break;
                }
                case 106: {
                    decryptKey = 199;
                    break;
                }
                case 107: {
                    decryptKey = 154;
                    break;
                }
                case 108: {
                    decryptKey = 49;
                    break;
                }
                case 109: {
                    decryptKey = 25;
                    break;
                }
                case 110: {
                    decryptKey = 120;
                    break;
                }
                case 111: {
                    decryptKey = 144;
                    break;
                }
                case 112: {
                    decryptKey = 22;
                    break;
                }
                case 113: {
                    decryptKey = 169;
                    break;
                }
                case 114: {
                    decryptKey = 26;
                    break;
                }
                case 115: {
                    decryptKey = 164;
                    break;
                }
                case 116: {
                    decryptKey = 19;
                    break;
                }
                case 117: {
                    decryptKey = 243;
                    break;
                }
                case 118: {
                    decryptKey = 111;
                    break;
                }
                case 119: {
                    decryptKey = 222;
                    break;
                }
                case 120: {
                    decryptKey = 75;
                    break;
                }
                case 121: {
                    decryptKey = 8;
                    break;
                }
                case 122: {
                    decryptKey = 69;
                    break;
                }
                case 123: {
                    decryptKey = 0;
                    break;
                }
                case 124: {
                    decryptKey = 206;
                    break;
                }
                case 125: {
                    decryptKey = 171;
                    break;
                }
                case 126: {
                    decryptKey = 99;
                    break;
                }
                case 127: {
                    decryptKey = 90;
                    break;
                }
                case 128: {
                    decryptKey = 225;
                    break;
                }
                case 129: {
                    decryptKey = 31;
                    break;
                }
                case 130: {
                    decryptKey = 249;
                    break;
                }
                case 131: {
                    decryptKey = 47;
                    break;
                }
                case 132: {
                    decryptKey = 14;
                    break;
                }
                case 133: {
                    decryptKey = 52;
                    break;
                }
                case 134: {
                    decryptKey = 228;
                    break;
                }
                case 135: {
                    decryptKey = 29;
                    break;
                }
                case 136: {
                    decryptKey = 238;
                    break;
                }
                case 137: {
                    decryptKey = 165;
                    break;
                }
                case 138: {
                    decryptKey = 84;
                    break;
                }
                case 139: {
                    decryptKey = 126;
                    break;
                }
                case 140: {
                    decryptKey = 224;
                    break;
                }
                case 141: {
                    decryptKey = 66;
                    break;
                }
                case 142: {
                    decryptKey = 30;
                    break;
                }
                case 143: {
                    decryptKey = 36;
                    break;
                }
                case 144: {
                    decryptKey = 113;
                    break;
                }
                case 145: {
                    decryptKey = 217;
                    break;
                }
                case 146: {
                    decryptKey = 107;
                    break;
                }
                case 147: {
                    decryptKey = 124;
                    break;
                }
                case 148: {
                    decryptKey = 54;
                    break;
                }
                case 149: {
                    decryptKey = 194;
                    break;
                }
                case 150: {
                    decryptKey = 168;
                    break;
                }
                case 151: {
                    decryptKey = 106;
                    break;
                }
                case 152: {
                    decryptKey = 236;
                    break;
                }
                case 153: {
                    decryptKey = 112;
                    break;
                }
                case 154: {
                    decryptKey = 191;
                    break;
                }
                case 155: {
                    decryptKey = 68;
                    break;
                }
                case 156: {
                    decryptKey = 151;
                    break;
                }
                case 157: {
                    decryptKey = 110;
                    break;
                }
                case 158: {
                    decryptKey = 152;
                    break;
                }
                case 159: {
                    decryptKey = 218;
                    break;
                }
                case 160: {
                    decryptKey = 125;
                    break;
                }
                case 161: {
                    decryptKey = 89;
                    break;
                }
                case 162: {
                    decryptKey = 250;
                    break;
                }
                case 163: {
                    decryptKey = 193;
                    break;
                }
                case 164: {
                    decryptKey = 130;
                    break;
                }
                case 165: {
                    decryptKey = 176;
                    break;
                }
                case 166: {
                    decryptKey = 132;
                    break;
                }
                case 167: {
                    decryptKey = 244;
                    break;
                }
                case 168: {
                    decryptKey = 186;
                    break;
                }
                case 169: {
                    decryptKey = 3;
                    break;
                }
                case 170: {
                    decryptKey = 93;
                    break;
                }
                case 171: {
                    decryptKey = 78;
                    break;
                }
                case 172: {
                    decryptKey = 100;
                    break;
                }
                case 173: {
                    decryptKey = 60;
                    break;
                }
                case 174: {
                    decryptKey = 129;
                    break;
                }
                case 175: {
                    decryptKey = 205;
                    break;
                }
                case 176: {
                    decryptKey = 138;
                    break;
                }
                case 177: {
                    decryptKey = 40;
                    break;
                }
                case 178: {
                    decryptKey = 150;
                    break;
                }
                case 179: {
                    decryptKey = 198;
                    break;
                }
                case 180: {
                    decryptKey = 79;
                    break;
                }
                case 181: {
                    decryptKey = 200;
                    break;
                }
                case 182: {
                    decryptKey = 141;
                    break;
                }
                case 183: {
                    decryptKey = 157;
                    break;
                }
                case 184: {
                    decryptKey = 232;
                    break;
                }
                case 185: {
                    decryptKey = 118;
                    break;
                }
                case 186: {
                    decryptKey = 203;
                    break;
                }
                case 187: {
                    decryptKey = 201;
                    break;
                }
                case 188: {
                    decryptKey = 167;
                    break;
                }
                case 189: {
                    decryptKey = 11;
                    break;
                }
                case 190: {
                    decryptKey = 10;
                    break;
                }
                case 191: {
                    decryptKey = 155;
                    break;
                }
                case 192: {
                    decryptKey = 237;
                    break;
                }
                case 193: {
                    decryptKey = 190;
                    break;
                }
                case 194: {
                    decryptKey = 18;
                    break;
                }
                case 195: {
                    decryptKey = 153;
                    break;
                }
                case 196: {
                    decryptKey = 215;
                    break;
                }
                case 197: {
                    decryptKey = 94;
                    break;
                }
                case 198: {
                    decryptKey = 91;
                    break;
                }
                case 199: {
                    decryptKey = 82;
                    break;
                }
                case 200: {
                    decryptKey = 204;
                    break;
                }
                case 201: {
                    decryptKey = 242;
                    break;
                }
                case 202: {
                    decryptKey = 32;
                    break;
                }
                case 203: {
                    decryptKey = 16;
                    break;
                }
                case 204: {
                    decryptKey = 9;
                    break;
                }
                case 205: {
                    decryptKey = 102;
                    break;
                }
                case 206: {
                    decryptKey = 20;
                    break;
                }
                case 207: {
                    decryptKey = 70;
                    break;
                }
                case 208: {
                    decryptKey = 76;
                    break;
                }
                case 209: {
                    decryptKey = 108;
                    break;
                }
                case 210: {
                    decryptKey = 42;
                    break;
                }
                case 211: {
                    decryptKey = 163;
                    break;
                }
                case 212: {
                    decryptKey = 51;
                    break;
                }
                case 213: {
                    decryptKey = 136;
                    break;
                }
                case 214: {
                    decryptKey = 209;
                    break;
                }
                case 215: {
                    decryptKey = 197;
                    break;
                }
                case 216: {
                    decryptKey = 248;
                    break;
                }
                case 217: {
                    decryptKey = 146;
                    break;
                }
                case 218: {
                    decryptKey = 53;
                    break;
                }
                case 219: {
                    decryptKey = 195;
                    break;
                }
                case 220: {
                    decryptKey = 38;
                    break;
                }
                case 221: {
                    decryptKey = 162;
                    break;
                }
                case 222: {
                    decryptKey = 63;
                    break;
                }
                case 223: {
                    decryptKey = 92;
                    break;
                }
                case 224: {
                    decryptKey = 233;
                    break;
                }
                case 225: {
                    decryptKey = 114;
                    break;
                }
                case 226: {
                    decryptKey = 43;
                    break;
                }
                case 227: {
                    decryptKey = 6;
                    break;
                }
                case 228: {
                    decryptKey = 134;
                    break;
                }
                case 229: {
                    decryptKey = 39;
                    break;
                }
                case 230: {
                    decryptKey = 115;
                    break;
                }
                case 231: {
                    decryptKey = 7;
                    break;
                }
                case 232: {
                    decryptKey = 230;
                    break;
                }
                case 233: {
                    decryptKey = 95;
                    break;
                }
                case 234: {
                    decryptKey = 56;
                    break;
                }
                case 235: {
                    decryptKey = 101;
                    break;
                }
                case 236: {
                    decryptKey = 13;
                    break;
                }
                case 237: {
                    decryptKey = 166;
                    break;
                }
                case 238: {
                    decryptKey = 81;
                    break;
                }
                case 239: {
                    decryptKey = 128;
                    break;
                }
                case 240: {
                    decryptKey = 98;
                    break;
                }
                case 241: {
                    decryptKey = 173;
                    break;
                }
                case 242: {
                    decryptKey = 64;
                    break;
                }
                case 243: {
                    decryptKey = 220;
                    break;
                }
                case 244: {
                    decryptKey = 72;
                    break;
                }
                case 245: {
                    decryptKey = 213;
                    break;
                }
                case 246: {
                    decryptKey = 229;
                    break;
                }
                case 247: {
                    decryptKey = 109;
                    break;
                }
                case 248: {
                    decryptKey = 174;
                    break;
                }
                case 249: {
                    decryptKey = 156;
                    break;
                }
                case 250: {
                    decryptKey = 119;
                    break;
                }
                case 251: {
                    decryptKey = 55;
                    break;
                }
                case 252: {
                    decryptKey = 35;
                    break;
                }
                case 253: {
                    decryptKey = 160;
                    break;
                }
                case 254: {
                    decryptKey = 219;
                    break;
                }
                default: {
                    decryptKey = 61;
                }
            }

            int keyLow = (salt & 255) - decryptKey;
            if (keyLow < 0) {
                keyLow += 256;
            }

            int keyHigh = ((salt & 65535) >>> 8) - decryptKey;
            if (keyHigh < 0) {
                keyHigh += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ keyLow);
                    keyLow = ((keyLow >>> 3) | (keyLow << 5)) & 255;
                    keyLow = (keyLow ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ keyHigh);
                    keyHigh = ((keyHigh >>> 3) | (keyHigh << 5)) & 255;
                    keyHigh = (keyHigh ^ chars[i]) & 255;
                }
            }
            decryptedStrings[key] = new String(chars).intern();
        }
        return decryptedStrings[key];
    }

    // Unpacks the length-prefixed string table read by decrypt.
    static {
        String[] strings = new String[31];

        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0006';
        int position = -1;
        int xorKey = 180;
        boolean secondPart = false;

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: {
                        mask = 137;
                        break;
                    }
                    case 1: {
                        mask = 216;
                        break;
                    }
                    case 2: {
                        mask = 120;
                        break;
                    }
                    case 3: {
                        mask = 16;
                        break;
                    }
                    case 4: {
                        mask = 51;
                        break;
                    }
                    case 5: {
                        mask = 176;
                        break;
                    }
                    default: {
                        mask = 58;
                    }
                }
                chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
                k++;
            } while (k < chars.length);

            strings[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\b';
            position = -1;
            xorKey = 231;
            secondPart = true;
        }

        encryptedStrings = strings;
        decryptedStrings = new String[31];
    }
}
