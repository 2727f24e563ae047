package com.lorlator.appl.model;

import com.google.common.collect.Lists;
import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionSet;
import com.lorlator.core.UserSession;
import com.lorlator.core.UserSessionInfo;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.q.persist.FormInput;
import com.lorlator.errors.SaveException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.question.EditQuestionPool;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ListSplitter;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.component.help.HelpTip;
import com.lorlator.view.field.PickerField;
import com.lorlator.view.util.PoolTreeRenderer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

public final class QuestionPoolPermissions
{
  public static final int SLOT_COUNT = 6;
  public static final int NO_VALUE = -1;
  public static final int INVALID_VALUE = -2;
  public static final int NONE = 0;
  public static final int MAX_PARAMETER_INDEX = 15;
  public static final String EMPTY = "";
  public static final String TEXT_CONSTANT;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // Unpacks the encoded string table in two passes with different keys.
  static
  {
    String[] strings = new String[35];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    outer: while (true)
    {
      int key = 117;
      position++;
      String chunk = packed.substring(position, position + chunkLength);
      int phase = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        int xorKey = key;
        boolean checkDone = length > 1;
        while (true)
        {
          if (checkDone)
          {
            if (length <= index)
            {
              String value = new String(chars).intern();
              switch (phase)
              {
                case 0:
                  strings[count++] = value;
                  if ((position += chunkLength) < packedLength)
                  {
                    chunkLength = packed.charAt(position);
                    break;
                  }
                  ENCODED_STRINGS = strings;
                  DECODED_STRINGS = new String[35];
                  TEXT_CONSTANT = decode(25219, -10366);
                  break outer;
                default:
                  strings[count++] = value;
                  if ((position += chunkLength) < packedLength)
                  {
                    chunkLength = packed.charAt(position);
                    continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0017';
                  position = -1;
                  break;
              }
              key = 214;
              position++;
              chunk = packed.substring(position, position + chunkLength);
              phase = 0;
              break;
            }
            checkDone = false;
            continue;
          }
          int charKey = xorKey;
          char[] target = chars;
          int targetIndex = index;
          while (true)
          {
            int mask;
            switch (index % 7)
            {
              case 0:
                mask = 173;
                break;
              case 1:
                mask = 221;
                break;
              case 2:
                mask = 107;
                break;
              case 3:
                mask = 147;
                break;
              case 4:
                mask = 178;
                break;
              case 5:
                mask = 76;
                break;
              default:
                mask = 89;
                break;
            }
            target[targetIndex] = (char) (target[targetIndex] ^ (charKey ^ mask));
            index++;
            if (xorKey != 0)
            {
              checkDone = true;
              break;
            }
            charKey = xorKey;
            target = chars;
            targetIndex = xorKey;
          }
        }
      }
    }
  }

  private QuestionPoolPermissions()
  {
  }

  public static final Select buildStatusSelect(String name, QuestionStatus selected, Locale locale, boolean approvalMode, boolean includeAll, boolean includeNoDefault, boolean includeBoth)
  {
    Select select = new Select().setName(name);
    if (includeAll)
      addStatusOption(select, locale, QuestionStatus.Q_ALL, QuestionStatus.Q_ALL == selected);
    addStatusOption(select, locale, QuestionStatus.Q_WORK_IN_PROGRESS, QuestionStatus.Q_WORK_IN_PROGRESS == selected);
    addStatusOption(select, locale, QuestionStatus.Q_UNDER_REVIEW, QuestionStatus.Q_UNDER_REVIEW == selected);
    addStatusOption(select, locale, QuestionStatus.Q_REVIEWED, QuestionStatus.Q_REVIEWED == selected);
    if ((includeBoth) || (approvalMode))
      addStatusOption(select, locale, QuestionStatus.Q_APPROVED, (QuestionStatus.Q_APPROVED == selected) || (QuestionStatus.Q_ACTIVE == selected));
    if ((includeBoth) || (!approvalMode))
      addStatusOption(select, locale, QuestionStatus.Q_ACTIVE, (QuestionStatus.Q_APPROVED == selected) || (QuestionStatus.Q_ACTIVE == selected));
    addStatusOption(select, locale, QuestionStatus.Q_RETIRED, QuestionStatus.Q_RETIRED == selected);
    if (!includeNoDefault)
      return select;
    addStatusOption(select, locale, QuestionStatus.Q_NO_DEFAULT, QuestionStatus.Q_NO_DEFAULT == selected);
    return select;
  }

  private static final void addStatusOption(Select select, Locale locale, QuestionStatus status, boolean selected)
  {
    select.addElement(new Option().setSelected(selected).setValue(status.getCode()).addElement(status.getLabel(locale)));
  }

  public static final boolean matchesFilter(String status, commentOptions options)
  {
    if (status == null)
      return false;
    if (options.editableOnly)
      return QuestionStatus.fromCode(status.toUpperCase()).isEditable();
    if (options.activeOnly)
      return QuestionStatus.fromCode(status.toUpperCase()).isActive();
    return false;
  }

  public static final void validateValue(String value, commentOptions options, FormInput input)
    throws SaveException
  {
    try
    {
      if (!StringUtils.isNotBlank(value))
        return;
      if (input.isSingleValue())
      {
        if (Integer.parseInt(value) != 1)
          throw new SaveException(decode(25222, -30513) + input.getLabel() + decode(25216, 27651));
      }
      if (!input.hasExpectedValue())
        return;
      if (Integer.parseInt(value) != input.getExpectedValue())
        throw new SaveException(decode(25222, -30513) + input.getLabel() + decode(25231, -24726));
    }
    catch (NumberFormatException exception)
    {
      throw new SaveException(decode(25222, -30513) + input.getLabel() + decode(25240, 32553));
    }
  }

  public static final Map<Integer, String> loadQuestionPoolNames(Connection connection, UserSession session, boolean showAll, PermissionSet permissions)
  {
    Map directPermissions;
    Map extendedPermissions;
    if (!showAll)
    {
      directPermissions = permissions.getDirectPermissions();
      extendedPermissions = permissions.getExtendedPermissions();
    }
    else
    {
      directPermissions = null;
      extendedPermissions = null;
    }
    LinkedHashMap<Integer, String> names = new LinkedHashMap<>();
    decode(25243, -2699);
    QueryExecutor.execute(decode(25244, 25120), connection, decode(25243, -2699), new PoolNameCollector(showAll, directPermissions, extendedPermissions, names));
    return names;
  }

  public static final boolean isChildPool(Connection connection, int poolId, int parentId)
  {
    if (parentId == -1)
      return false;
    return ItemLookup.isDescendant(connection, poolId, parentId);
  }

  public static boolean canAccess(TransactionContext context, int poolId, boolean checkExtended)
  {
    return canAccessQuestion(context, poolId, checkExtended, false);
  }

  public static boolean canAccessQuestion(TransactionContext context, int poolId, boolean checkExtended, boolean additionalScope)
  {
    if (context.assignmentOrNull().isUnrestricted())
      return true;
    PoolCache cache = context.getContextManager().getPoolCache();
    Connection connection = context.getConnection();
    PermissionChecker checker = context.getUserSession().getPermissionChecker();
    boolean permitted = false;
    PermissionSet permissions = checker.getPermissions(context.getPermittedObjectPool(), connection, ObjectType.QUESTION_POOL, checkExtended, additionalScope);
    Map directPermissions = permissions.getDirectPermissions();
    Map extendedPermissions = checkExtended ? permissions.getExtendedPermissions() : null;
    List<ListItem> ancestors = new ArrayList<>();
    collectAncestors(ancestors, poolId, connection, cache);
    for (int i = 0; i < ancestors.size(); i++)
    {
      permitted = permitted || directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(i).getId())) != null;
      if (checkExtended)
        permitted = permitted || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(i).getId())) != null;
    }
    boolean result = permitted || directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolId)) != null;
    if (!checkExtended)
      return result;
    return result || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolId)) != null;
  }

  public static List<Integer> filterAccessible(TransactionContext context, List<Integer> poolIds, boolean checkExtended)
  {
    if (context.assignmentOrNull().isUnrestricted())
      return poolIds;
    List<Integer> accessible = Lists.newArrayList();
    context.getContextManager().getPoolCache();
    Connection connection = context.getConnection();
    PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();
    PermissionSet permissions = context.getUserSession().getPermissionChecker().getPermissions(permittedObjectPool, connection, ObjectType.QUESTION_POOL, checkExtended);
    Map directPermissions = permissions.getDirectPermissions();
    Map extendedPermissions = checkExtended ? permissions.getExtendedPermissions() : null;
    for (Integer poolId : poolIds)
    {
      int id = poolId;
      boolean permitted = directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), id)) != null;
      if (checkExtended)
        permitted = permitted || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), id)) != null;
      if (permitted)
        accessible.add(Integer.valueOf(id));
    }
    return accessible;
  }

  public static final void collectAncestors(List<ListItem> ancestors, int poolId, Connection connection, PoolCache cache)
  {
    if (poolId == -1)
      return;
    int currentId = poolId;
    ListItem pool;
    if (cache == null)
      pool = ItemLookup.findPool(connection, poolId);
    else
      pool = cache.getPool(connection, poolId);
    if (pool != null)
    {
      ancestors.add(pool);
      currentId = pool.getParentId();
    }
    while (currentId != -1)
    {
      ListItem parent;
      if (cache == null)
        parent = ItemLookup.findPool(connection, currentId);
      else
        parent = cache.getPool(connection, currentId);
      if (parent != null)
      {
        ancestors.add(parent);
        currentId = parent.getParentId();
      }
      else
      {
        currentId = -1;
      }
    }
    Collections.reverse(ancestors);
  }

  public static final void retainAccessibleInPlace(TransactionContext context, List<Integer> poolIds, PermissionSet permissions)
  {
    if (context.assignmentOrNull().isUnrestricted())
      return;
    PoolCache cache = context.getContextManager().getPoolCache();
    Connection connection = context.getConnection();
    Map directPermissions = permissions.getDirectPermissions();
    Map extendedPermissions = permissions.getExtendedPermissions();
    List<Integer> accessible = new ArrayList<>();
    for (int i = 0; i < poolIds.size(); i++)
    {
      boolean permitted = false;
      List<ListItem> ancestors = new ArrayList<>();
      collectAncestors(ancestors, poolIds.get(i).intValue(), connection, cache);
      for (int j = 0; j < ancestors.size(); j++)
      {
        boolean direct = permitted || directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(j).getId())) != null;
        permitted = direct || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(j).getId())) != null;
      }
      boolean direct = permitted || directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolIds.get(i))) != null;
      boolean allowed = direct || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolIds.get(i))) != null;
      if (allowed)
        accessible.add(poolIds.get(i));
    }
    poolIds.clear();
    poolIds.addAll(accessible);
  }

  public static final String buildPoolPath(PoolCache cache, Connection connection, int poolId)
  {
    ListItem pool = cache.getPool(connection, poolId);
    if (pool.getParentId() == -1)
      return pool.getName();
    return buildPoolPath(cache, connection, pool.getParentId()) + "" + pool.getName();
  }

  public static final boolean canAccessWithPermissions(TransactionContext context, PermissionSet permissions, int poolId, boolean checkExtended)
  {
    if (context.assignmentOrNull().isUnrestricted())
      return true;
    PoolCache cache = context.getContextManager().getPoolCache();
    Connection connection = context.getConnection();
    boolean permitted = false;
    Map directPermissions = permissions.getDirectPermissions();
    Map extendedPermissions = checkExtended ? permissions.getExtendedPermissions() : null;
    List<ListItem> ancestors = new ArrayList<>();
    collectAncestors(ancestors, poolId, connection, cache);
    for (int i = 0; i < ancestors.size(); i++)
    {
      permitted = permitted || directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(i).getId())) != null;
      if (checkExtended)
        permitted = permitted || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(i).getId())) != null;
    }
    boolean result = permitted || directPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolId)) != null;
    if (!checkExtended)
      return result;
    return result || extendedPermissions.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolId)) != null;
  }

  public static final List<String> resolveNames(Connection connection, PoolCache cache, TitleAndIdFormat format, String key)
  {
    int[] poolIds = IndexLoader.loadPoolIds(connection, key);
    List<String> keys = new ArrayList<>();
    List<String> names = new ArrayList<>();
    int length = poolIds.length;
    int i = 0;
    while (i < length)
    {
      int poolId = poolIds[i];
      if (poolId != -1)
        keys.addAll(IndexLoader.loadKeys(connection, poolId));
      i += 1;
    }
    for (String itemKey : keys)
    {
      names.add(format.format(new TitleAndId(cache.getTitle(connection, itemKey), itemKey)));
    }
    return names;
  }

  public static final Span buildWarning(ResourceBundle bundle, String title, List<String> items)
  {
    Span span = new Span();
    if ((items == null) || (items.isEmpty()))
      return span;
    HelpTip helpTip = new HelpTip(decode(25217, 13296) + title, IconType.WARNING.getCssClass());
    helpTip.setContent(buildWarningList(bundle, items));
    span.addElement(helpTip.generate());
    span.setID(decode(25242, -3138));
    return span;
  }

  private static final Div buildWarningList(ResourceBundle bundle, List<String> items)
  {
    Div div = new Div();
    div.addElement(bundle.getString(decode(25218, -13700)));
    for (String item : items)
    {
      div.addElement(new LI().addElement(item));
    }
    return div;
  }

  public static final String buildWarningMessage(ResourceBundle bundle, List<String> items)
  {
    if (items.isEmpty())
      return "";
    StringBuilder builder = new StringBuilder();
    builder.append(decode(25233, -22873)).append(decode(25245, -10783) + buildEscapedMessage(bundle, items) + decode(25236, -8497))
      .append(decode(25234, -19612));
    return builder.toString();
  }

  public static final String buildEscapedMessage(ResourceBundle bundle, List<String> items)
  {
    return StringEscapeUtils.escapeEcmaScript(bundle.getString(decode(25218, -13700)) + decode(25221, -11246)
      + ListSplitter.join(items, "\n", decode(25225, -16320), null));
  }

  public static final int resolveParameters(TransactionContext context, int[] poolIds, int level, PermissionSet permissions)
  {
    return resolveParametersWithList(context, poolIds
      , level, permissions, null);
  }

  public static final int resolveParametersWithList(TransactionContext context, int[] poolIds, int level, PermissionSet permissions, List<String> values)
  {
    int result = level;
    PoolCache cache = context.getContextManager().getPoolCache();
    int length = poolIds.length;
    for (int i = 0; i < length; i++)
    {
      poolIds[i] = -1;
    }
    if (level == -1)
    {
      // Restore the last selected pool path from the user session.
      UserSessionInfo sessionInfo = context.getUserSession().getSessionInfo(context.getConnection());
      int index = 1;
      while (index < 15)
      {
        poolIds[index] = sessionInfo.getPoolIdAt(index);
        if (poolIds[index] < 0)
        {
          result = index == 1 ? index : result;
          break;
        }
        result = index;
        index++;
      }
    }
    else
    {
      if (level < 1)
        result = 1;
      for (int index = 1; index < length; index++)
      {
        poolIds[index] = context.getIntParameter(parameterNames()[index], index == 1 ? 0 : -1);
      }
      if ((values != null) && (!values.isEmpty()))
      {
        int size = values.size();
        for (int index = 1; index < length && index <= size; index++)
        {
          poolIds[index] = Integer.valueOf(values.get(index - 1));
        }
      }
    }
    if (ItemLookup.isValidPool(context.getConnection(), poolIds[1], cache) && canAccessWithPermissions(context, permissions, poolIds[1], true))
      return result;
    List<Integer> topLevelPools = ItemLookup.findChildPoolIds(-1, context.getConnection());
    retainAccessibleInPlace(context, topLevelPools, permissions);
    if (topLevelPools.isEmpty())
    {
      poolIds[1] = -1;
      return result;
    }
    poolIds[1] = topLevelPools.get(0);
    for (int index = 2; index <= 15; index++)
    {
      poolIds[index] = -1;
    }
    return result;
  }

  public static final boolean containsAnyPermission(Collection<Integer> poolIds, PermissionSet permissions)
  {
    if (poolIds == null)
      return false;
    for (Integer poolId : poolIds)
    {
      int id = poolId;
      if (permissions.getDirectPermissions().keySet().contains(ObjectType.QUESTION_POOL.getCode() + id))
        return true;
    }
    return false;
  }

  public static Element buildQuestionEditor(ViewContext page, String value, String path, PoolTreeRenderer renderer, boolean showEditLink, boolean flag)
  {
    renderer.writeScripts(page.getPageBuffer(), false);
    ElementContainer container = new ElementContainer();
    Span span = new Span();
    span.setID(decode(25271, 19982));
    span.setClass(decode(25229, 20852));
    span.addElement("" + path);
    container.addElement(span);
    ResourceBundle bundle = page.getBundle();
    String labelText = bundle.getString(decode(25223, 12763));
    if (showEditLink)
    {
      org.apache.ecs.html.A link = new org.apache.ecs.html.A();
      link.setID(decode(25230, 27327));
      link.setHref(decode(25241, -11511));
      link.setOnClick(decode(25235, 13265) + page.getTransactionUrl(EditQuestionPool.TRANSACTION) + decode(25269, -4580));
      link.setTagText(bundle.getString(decode(25246, 22837)));
      labelText = labelText + decode(25224, -3317) + link + ')';
    }
    container.addElement(new Label().setTagText(labelText));
    PickerField field = PickerField.builder().withId(decode(25232, 1721)).withName(decode(25232, 1721)).withValue(value).readOnly(true).withButton(true)
      .build();
    Input button = field.getButton();
    button.setOnClick(decode(25228, -2065));
    container.addElement(field.getField());
    container.addElement(button);
    container.addElement(HtmlUtil.hiddenInput(decode(25239, -32080), decode(25239, -32080), path));
    Div div = new Div();
    div.setID(decode(25247, 18248));
    div.addAttribute(decode(25268, 20081), BooleanStrings.toText(flag));
    renderer.render(page, div, null);
    container.addElement(div);
    return container;
  }

  public static final int[] loadIntParameters(TransactionContext context, int rootValue)
  {
    String[] names = parameterNames();
    int[] values = new int[16];
    values[0] = rootValue;
    for (int i = 1; i <= 15; i++)
    {
      values[i] = context.getIntParameter(names[i], -1);
    }
    return values;
  }

  public static final int[] loadDefaultParameters(TransactionContext context)
  {
    return loadIntParameters(context, -1);
  }

  public static final String[] defaultParameterNames()
  {
    String[] names = new String[16];
    names[0] = "";
    int i = 1;
    while (i <= 15)
    {
      names[i] = decode(25238, -12012) + i;
      i += 1;
    }
    names[1] = decode(25220, 6209);
    names[2] = decode(25237, 32509);
    names[3] = decode(25226, -9333);
    return names;
  }

  public static final String[] parameterNames()
  {
    String[] names = new String[16];
    names[0] = "";
    int i = 1;
    while (i <= 15)
    {
      names[i] = decode(25227, 3911) + i;
      i += 1;
    }
    return names;
  }

  private static String decode(int id, int seed)
  {
    int index = (id ^ 0x6295) & 0xffff;
    if (DECODED_STRINGS[index] == null)
    {
      char[] chars = ENCODED_STRINGS[index].toCharArray();
      int offset;
      switch (chars[0] & 0xff)
      {
        case 0: offset = 36; break;
        case 1: offset = 248; break;
        case 2: offset = 63; break;
        case 3: offset = 117; break;
        case 4: offset = 72; break;
        case 5: offset = 59; break;
        case 6: offset = 187; break;
        case 7: offset = 21; break;
        case 8: offset = 169; break;
        case 9: offset = 135; break;
        case 10: offset = 140; break;
        case 11: offset = 100; break;
        case 12: offset = 41; break;
        case 13: offset = 11; break;
        case 14: offset = 185; break;
        case 15: offset = 9; break;
        case 16: offset = 94; break;
        case 17: offset = 188; break;
        case 18: offset = 241; break;
        case 19: offset = 35; break;
        case 20: offset = 45; break;
        case 21: offset = 84; break;
        case 22: offset = 29; break;
        case 23: offset = 247; break;
        case 24: offset = 191; break;
        case 25: offset = 201; break;
        case 26: offset = 236; break;
        case 27: offset = 159; break;
        case 28: offset = 250; break;
        case 29: offset = 70; break;
        case 30: offset = 162; break;
        case 31: offset = 179; break;
        case 32: offset = 222; break;
        case 33: offset = 233; break;
        case 34: offset = 193; break;
        case 35: offset = 91; break;
        case 36: offset = 99; break;
        case 37: offset = 212; break;
        case 38: offset = 73; break;
        case 39: offset = 138; break;
        case 40: offset = 83; break;
        case 41: offset = 170; break;
        case 42: offset = 156; break;
        case 43: offset = 136; break;
        case 44: offset = 240; break;
        case 45: offset = 230; break;
        case 46: offset = 182; break;
        case 47: offset = 23; break;
        case 48: offset = 220; break;
        case 49: offset = 178; break;
        case 50: offset = 0; break;
        case 51: offset = 52; break;
        case 52: offset = 51; break;
        case 53: offset = 158; break;
        case 54: offset = 165; break;
        case 55: offset = 97; break;
        case 56: offset = 14; break;
        case 57: offset = 244; break;
        case 58: offset = 22; break;
        case 59: offset = 208; break;
        case 60: offset = 225; break;
        case 61: offset = 71; break;
        case 62: offset = 109; break;
        case 63: offset = 77; break;
        case 64: offset = 184; break;
        case 65: offset = 50; break;
        case 66: offset = 79; break;
        case 67: offset = 38; break;
        case 68: offset = 19; break;
        case 69: offset = 56; break;
        case 70: offset = 114; break;
        case 71: offset = 186; break;
        case 72: offset = 152; break;
        case 73: offset = 122; break;
        case 74: offset = 218; break;
        case 75: offset = 207; break;
        case 76: offset = 146; break;
        case 77: offset = 47; break;
        case 78: offset = 128; break;
        case 79: offset = 202; break;
        case 80: offset = 5; break;
        case 81: offset = 141; break;
        case 82: offset = 168; break;
        case 83: offset = 133; break;
        case 84: offset = 199; break;
        case 85: offset = 95; break;
        case 86: offset = 132; break;
        case 87: offset = 249; break;
        case 88: offset = 164; break;
        case 89: offset = 48; break;
        case 90: offset = 127; break;
        case 91: offset = 130; break;
        case 92: offset = 3; break;
        case 93: offset = 6; break;
        case 94: offset = 197; break;
        case 95: offset = 107; break;
        case 96: offset = 125; break;
        case 97: offset = 67; break;
        case 98: offset = 88; break;
        case 99: offset = 216; break;
        case 100: offset = 134; break;
        case 101: offset = 183; break;
        case 102: offset = 27; break;
        case 103: offset = 49; break;
        case 104: offset = 66; break;
        case 105: offset = 7; break;
        case 106: offset = 64; break;
        case 107: offset = 10; break;
        case 108: offset = 53; break;
        case 109: offset = 39; break;
        case 110: offset = 234; break;
        case 111: offset = 104; break;
        case 112: offset = 255; break;
        case 113: offset = 110; break;
        case 114: offset = 232; break;
        case 115: offset = 224; break;
        case 116: offset = 82; break;
        case 117: offset = 24; break;
        case 118: offset = 124; break;
        case 119: offset = 137; break;
        case 120: offset = 25; break;
        case 121: offset = 26; break;
        case 122: offset = 43; break;
        case 123: offset = 235; break;
        case 124: offset = 118; break;
        case 125: offset = 154; break;
        case 126: offset = 245; break;
        case 127: offset = 62; break;
        case 128: offset = 31; break;
        case 129: offset = 16; break;
        case 130: offset = 142; break;
        case 131: offset = 8; break;
        case 132: offset = 166; break;
        case 133: offset = 115; break;
        case 134: offset = 34; break;
        case 135: offset = 105; break;
        case 136: offset = 2; break;
        case 137: offset = 174; break;
        case 138: offset = 113; break;
        case 139: offset = 228; break;
        case 140: offset = 69; break;
        case 141: offset = 157; break;
        case 142: offset = 147; break;
        case 143: offset = 219; break;
        case 144: offset = 194; break;
        case 145: offset = 238; break;
        case 146: offset = 175; break;
        case 147: offset = 93; break;
        case 148: offset = 203; break;
        case 149: offset = 78; break;
        case 150: offset = 210; break;
        case 151: offset = 65; break;
        case 152: offset = 139; break;
        case 153: offset = 17; break;
        case 154: offset = 61; break;
        case 155: offset = 40; break;
        case 156: offset = 145; break;
        case 157: offset = 161; break;
        case 158: offset = 119; break;
        case 159: offset = 192; break;
        case 160: offset = 206; break;
        case 161: offset = 74; break;
        case 162: offset = 149; break;
        case 163: offset = 37; break;
        case 164: offset = 101; break;
        case 165: offset = 144; break;
        case 166: offset = 195; break;
        case 167: offset = 111; break;
        case 168: offset = 150; break;
        case 169: offset = 58; break;
        case 170: offset = 148; break;
        case 171: offset = 227; break;
        case 172: offset = 28; break;
        case 173: offset = 60; break;
        case 174: offset = 160; break;
        case 175: offset = 80; break;
        case 176: offset = 229; break;
        case 177: offset = 155; break;
        case 178: offset = 90; break;
        case 179: offset = 253; break;
        case 180: offset = 98; break;
        case 181: offset = 46; break;
        case 182: offset = 198; break;
        case 183: offset = 57; break;
        case 184: offset = 68; break;
        case 185: offset = 20; break;
        case 186: offset = 76; break;
        case 187: offset = 18; break;
        case 188: offset = 167; break;
        case 189: offset = 176; break;
        case 190: offset = 42; break;
        case 191: offset = 4; break;
        case 192: offset = 217; break;
        case 193: offset = 87; break;
        case 194: offset = 173; break;
        case 195: offset = 211; break;
        case 196: offset = 171; break;
        case 197: offset = 252; break;
        case 198: offset = 32; break;
        case 199: offset = 103; break;
        case 200: offset = 205; break;
        case 201: offset = 126; break;
        case 202: offset = 209; break;
        case 203: offset = 120; break;
        case 204: offset = 116; break;
        case 205: offset = 1; break;
        case 206: offset = 181; break;
        case 207: offset = 153; break;
        case 208: offset = 163; break;
        case 209: offset = 226; break;
        case 210: offset = 190; break;
        case 211: offset = 131; break;
        case 212: offset = 172; break;
        case 213: offset = 204; break;
        case 214: offset = 112; break;
        case 215: offset = 89; break;
        case 216: offset = 85; break;
        case 217: offset = 44; break;
        case 218: offset = 213; break;
        case 219: offset = 221; break;
        case 220: offset = 242; break;
        case 221: offset = 215; break;
        case 222: offset = 13; break;
        case 223: offset = 92; break;
        case 224: offset = 189; break;
        case 225: offset = 54; break;
        case 226: offset = 106; break;
        case 227: offset = 223; break;
        case 228: offset = 102; break;
        case 229: offset = 33; break;
        case 230: offset = 108; break;
        case 231: offset = 55; break;
        case 232: offset = 75; break;
        case 233: offset = 200; break;
        case 234: offset = 81; break;
        case 235: offset = 123; break;
        case 236: offset = 177; break;
        case 237: offset = 129; break;
        case 238: offset = 180; break;
        case 239: offset = 239; break;
        case 240: offset = 237; break;
        case 241: offset = 196; break;
        case 242: offset = 121; break;
        case 243: offset = 243; break;
        case 244: offset = 151; break;
        case 245: offset = 96; break;
        case 246: offset = 12; break;
        case 247: offset = 231; break;
        case 248: offset = 15; break;
        case 249: offset = 214; break;
        case 250: offset = 251; break;
        case 251: offset = 254; break;
        case 252: offset = 30; break;
        case 253: offset = 143; break;
        case 254: offset = 86; break;
        default: offset = 246; break;
      }
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0)
        oddKey += 256;
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }
}
