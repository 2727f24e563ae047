/*
 * Loader for pool-node permission objects that gets its excluded names, name list, permission
 * tables and cache descriptor from a PoolNodeDao on the given connection. It also finds the object
 * permission names for a subject and places them on the allowed side or the denied side. The
 * choice depends on isFlagged(). Flagged contexts query only object type 2 and treat the result as
 * denied. Other contexts query types 1 and 2 and treat the result as allowed. Names returned by
 * loadNames carry the class-wide prefix set in the static initializer.
 */
package com.lorlator.loader;

import com.google.common.collect.Table;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PermissionObjectLoader extends PrefixedLoader {
  /**
   * This field is set once in the static initializer, and prefixed() prepends it to each name that
   * loadNames returns.
   */
  private static final String prefix;

  public static PermissionObjectLoader INSTANCE3;

  @Override
  protected Pair<Set<String>, Set<String>> loadSplitNames(final PolicyContext policyContext) {
    final ContextManager appContext = policyContext.getContext();
    final Connection connection = policyContext.getConnection();
    // Loads the user named by the policy context, which is then passed to findNames together with
    // the scope and object types.
    final User subject = User.load(appContext, connection, policyContext.getName());

    final Set<String> objects = appContext.getObjectPermissions().findNames(
      connection, policyContext.getScope(), subject, objectTypes(policyContext));

    // Only one side of the pair is filled and the other is null, which
    // PrefixedLoader.addNamesSplit treats as a side whose setter it does not call.
    if (policyContext.isFlagged())
      return new Pair<>(null, objects);
    else
      return new Pair<>(objects, null);
  }

  @Override
  public void load(PolicyContext policyContext) {
    Connection connection = policyContext.getConnection();
    Set<String> excluded = new HashSet<>();
    // These excluded names are the DAO's raw names, without the prefix that loadNames adds.
    excluded.addAll(new PoolNodeDao(connection).loadNames());
    policyContext.setExcludedNames(excluded);
  }

  protected int[] objectTypes(PolicyContext policyContext) {
    // Flagged contexts give {2}; all others give {1, 2}.
    return policyContext.isFlagged()
      ? new int[] { 2 } : new int[] { 1, 2 };
  }

  @Override
  public Table<String, Integer, PermissionEntry> loadTable(Connection connection) {
    final PoolNodeDao dao = new PoolNodeDao(connection);
    // Passes null for both type and keys, whereas loadFilteredTable passes its type and key list
    // to the same DAO call.
    return dao.loadPermissions(null, null);
  }

  @Override
  public CacheConfig descriptor() {
    return CacheConfig.OBJECT_PERMISSIONS_DESCRIPTOR_QP;
  }

  @Override
  public List<String> loadNames(ContextManager appContext, Connection connection) {
    PoolNodeDao dao = new PoolNodeDao(connection);
    return dao.loadNames().stream()
      .map(PermissionObjectLoader::prefixed)
      .collect(Collectors.toList());
  }


  @Override
  public Table<String, Integer, PermissionEntry> loadFilteredTable(ContextManager appContext, Connection connection, Integer type, List<String> keys) {
    final PoolNodeDao dao = new PoolNodeDao(connection);
    return dao.loadPermissions(type, keys);
  }

  private static String prefixed(String name) {
    return prefix + name;
  }

  // Decodes the name prefix, then creates the shared instance.
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 37;
          break;
        case 1:
          key = 240;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 89;
          break;
        case 4:
          key = 49;
          break;
        case 5:
          key = 106;
          break;
        default:
          key = 64;
          break;
      }
      chars[index] = (char) (chars[index] ^ (127 ^ key));
      index++;
    } while (index < length);
    prefix = new String(chars).intern();
    // The instance is created last, after prefix is assigned, so its use of prefixed() reads the
    // assigned value.
    INSTANCE3 = new PermissionObjectLoader();
  }
}
