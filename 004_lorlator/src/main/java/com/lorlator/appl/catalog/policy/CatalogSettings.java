package com.lorlator.appl.catalog.policy;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.catalog.CatalogAttributeDao;
import com.lorlator.db.ResultSetReader;
import com.lorlator.error.AppException;
import com.lorlator.util.BooleanText;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.CourseAttributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogSettings {
  public static final String KEY_PREFIX;
  public static final String LOOKUP_NAME;
  public static final String SOURCE_NAME;
  private Map<String, String> values = new HashMap<String, String>();
  private String catalogId;
  private boolean flagF;
  private boolean flagG;
  private boolean flagH;
  private boolean flagI2;
  private boolean flagJ;
  private boolean flagK;
  private boolean flagL;
  private boolean flagM;
  private boolean flagN;
  private boolean flagO;
  private boolean flagP;
  private boolean flagQ;
  private boolean flagR;
  private boolean flagS;
  private boolean flagT;
  private boolean flagU;
  private boolean flagV;
  private boolean flagW;
  private boolean flagX;
  private boolean flagY;
  private boolean flagZ;
  private boolean flagCapA;
  private boolean flagCapB;
  private boolean flagCapC;
  private boolean flagCapD;
  private boolean flagCapE;
  private boolean flagCapF;
  private boolean flagCapG;
  private String sourceTag;
  private String notes;
  private String label;
  private List<CatalogAttribute> items;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // unpacks the encoded string table in chunks; each chunk starts with its length
  static {
    String[] strings = new String[43];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    int key = 111;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 224; break;
          case 1: mask = 135; break;
          case 2: mask = 230; break;
          case 3: mask = 54; break;
          case 4: mask = 224; break;
          case 5: mask = 228; break;
          default: mask = 9; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
      } else if (lastPart) {
        break;
      } else {
        packed = "";
        packedLength = "".length();
        chunkLength = '=';
        position = -1;
        key = 221;
        lastPart = true;
      }
    }
    encodedStrings = strings;
    decodedStrings = new String[43];
    LOOKUP_NAME = decode(-13377, 5966);
    SOURCE_NAME = decode(-13411, -25833);
    KEY_PREFIX = decode(-13429, 29842);
  }

  public final static CatalogSettings fetch(Connection conn, String catalogId) {
    return fetch(conn, catalogId, null);
  }
  public final static CatalogSettings fetch(Connection conn, String catalogId, PermittedObjectPool pool) {
    if (catalogId == null) {
      throw new NullPointerException(decode(-13382, 12448));
    }
    CatalogSettings settings = new CatalogSettings(catalogId);

    try {
      settings.load(conn);
      settings.loadItems(conn, pool);
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }

    return settings;
  }
  
  public final static void create(Connection conn, String catalogId) {
    CatalogSettings settings = new CatalogSettings(catalogId);
    settings.insert(conn);
  }

  public final static void destroy(Connection conn, String catalogId) {
    CatalogSettings settings = new CatalogSettings(catalogId);
    settings.remove(conn); 
    
    CatalogAttributeDao caDao = new CatalogAttributeDao(conn);
    caDao.deleteByCatalogId(catalogId);
  }

  public CatalogSettings(String catalogId) {
    this.catalogId = catalogId;
    this.values = defaultValues();
  }

  public final void setCatalogId(String catalogId) {
    this.catalogId = catalogId;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof CatalogSettings) {
      CatalogSettings stuff = (CatalogSettings)obj;
      return this.values.equals(stuff.values);
    }
    return false;
  }

  private final Map<String, String> defaultValues() {
    Map<String, String> map = new HashMap<String, String>();
    map.put(decode(-13427, -20906), BooleanText.format(false));
    map.put(decode(-13380, -15009), BooleanText.format(false));
    map.put(decode(-13440, 10244), BooleanText.format(false));
    map.put(decode(-13417, -4712), BooleanText.format(false));
    map.put(decode(-13431, -28793), BooleanText.format(false));
    map.put(decode(-13435, -12463), BooleanText.format(false));
    map.put(decode(-13422, 21023), BooleanText.format(false));
    map.put(decode(-13439, -2731), BooleanText.format(false));
    map.put(decode(-13438, 32013), BooleanText.format(false));
    map.put(decode(-13419, -30895), BooleanText.format(false));
    map.put(decode(-13415, 4747), BooleanText.format(false));
    map.put(decode(-13414, 32588), BooleanText.format(false));
    map.put(decode(-13426, -30131), BooleanText.format(false));
    map.put(decode(-13424, -2591), BooleanText.format(false));
    map.put(decode(-13410, 11869), BooleanText.format(false));
    map.put(decode(-13387, -23527), BooleanText.format(false));
    map.put(decode(-13385, 23772), BooleanText.format(false));
    map.put(decode(-13433, -9404), BooleanText.format(false));
    map.put(decode(-13428, 28119), BooleanText.format(false));
    map.put(decode(-13418, 29270), BooleanText.format(false));
    map.put(decode(-13423, -23209), BooleanText.format(false));
    map.put(decode(-13413, 31470), BooleanText.format(false));
    map.put(decode(-13409, -14431), BooleanText.format(false));
    map.put(decode(-13384, 3978), BooleanText.format(false));
    map.put(decode(-13434, 25339), BooleanText.format(false));
    map.put(decode(-13437, 17351), BooleanText.format(false));
    map.put(decode(-13430, 27100), BooleanText.format(false));
    map.put(decode(-13383, 3618), BooleanText.format(false));
    map.put(decode(-13379, 11127), "");
    return map;
  }

  public void loadItems(Connection conn, PermittedObjectPool pool) {
    CourseAttributes attributeUtils = CourseAttributes.getInstance();
    items = attributeUtils.loadAttributes(conn, this.catalogId, pool);
  }

  /**
   * @return true if any setting other than the two excluded keys is set, or any item is flagged
   */
  public final boolean isValid() {
    boolean isValid = false;

    Map<String, String> computedValues = new HashMap<String, String>();
    computedValues.putAll(values);
    computedValues.remove(decode(-13383, 3618));
    computedValues.remove(decode(-13421, 32653));

    if (computedValues.containsValue(BooleanText.format(true)) || hasFlaggedItem()) isValid = true;
    return isValid;
  }

  private boolean hasFlaggedItem() {
    String[] flags = EnrollmentPolicy.getStringTable();

    if (items != null) {
      for (CatalogAttribute item : items) {
        if (item.isRequired() || item.isEnabled()) {
          return true;
        }
        if (flags != null) {
          return false;
        }
      }
    }
    return false;
  }

  public final boolean isLocked() {
    return this.flagV;
  }

  public final String getSourceTag() {
    return sourceTag == null? "": sourceTag;
  }

  /** Whether the catalog names an outside source its courses are registered through. */
  public final boolean hasSourceTag() {
    return sourceTag != null && !sourceTag.isEmpty();
  }

  /** Whether the catalog shows a banner: it has a label to show in it. */
  public final boolean isBannerEnabled() {
    return label != null && !label.isEmpty();
  }

  public final String getNotes() {
    return this.notes;
  }

  public final String getLabel() {
    return this.label;
  }

  public final boolean isSelected() {
    boolean got2 = false;

    String[] flags = EnrollmentPolicy.getStringTable();

    for (String key : values.keySet()){
      if (key.startsWith(KEY_PREFIX)) {
        if (BooleanText.parse(values.get(key.replace(KEY_PREFIX, "")))) {
          if (BooleanText.parse(values.get(key))) {
            got2 = true;
            if (flags == null) {
              break;
            }
          }
        }
      }
      if (flags != null) {
        break;
      }
    }


    if (!got2) {
      got2 = hasActiveItem();
    }
    return got2;
  }

  private boolean hasActiveItem() {
    boolean hasActiveItem = false;

    String[] flags = EnrollmentPolicy.getStringTable();

    if (items != null) {
      for (CatalogAttribute item : items) {
        if (item.isEnabled()) {
          hasActiveItem = true;
          break;
        }
        if (flags != null) {
          break;
        }
      }
    }
    return hasActiveItem;
  }

  public final int insert(Connection conn) {
    String[] flags = EnrollmentPolicy.getStringTable();

    final String insert = decode(-13378, 9980);
    int result = QueryRunner.executeUpdate(
        decode(-13425, 25007),
        conn,
        insert,
        new StringParameter(catalogId),
        new StringParameter(BooleanText.format(flagF)),
        new StringParameter(BooleanText.format(flagG)),
        new StringParameter(BooleanText.format(flagH)),
        new StringParameter(BooleanText.format(flagI2)),
        new StringParameter(BooleanText.format(flagJ)),
        new StringParameter(BooleanText.format(flagK)),
        new StringParameter(BooleanText.format(flagL)),
        new StringParameter(BooleanText.format(flagM)),
        new StringParameter(BooleanText.format(flagN)),
        new StringParameter(BooleanText.format(flagO)),
        new StringParameter(BooleanText.format(flagP)),
        new StringParameter(BooleanText.format(flagQ)),
        new StringParameter(BooleanText.format(flagR)),
        new StringParameter(BooleanText.format(flagS)),
        new StringParameter(BooleanText.format(flagT)),
        new StringParameter(BooleanText.format(flagU)),
        new StringParameter(BooleanText.format(flagW)),
        new StringParameter(BooleanText.format(flagX)),
        new StringParameter(BooleanText.format(flagY)),
        new StringParameter(BooleanText.format(flagZ)),
        new StringParameter(BooleanText.format(flagCapA)),
        new StringParameter(BooleanText.format(flagCapB)),
        new StringParameter(BooleanText.format(flagCapC)),
        new StringParameter(BooleanText.format(flagCapD)),
        new StringParameter(BooleanText.format(flagCapE)),
        new StringParameter(BooleanText.format(flagCapF)),
        new StringParameter(BooleanText.format(flagCapG)),
        new StringParameter(BooleanText.format(flagV)),
        new StringParameter(sourceTag),
        new StringParameter(notes));

    if (ViewContext.current() == null) {
      EnrollmentPolicy.setStringTable(new String[2]);
    }
    return result;
  }

  /**
   * Load course catalog policy settings
   * @param conn the connection to load settings from
   * @throws SQLException if the query fails or no settings row is found
   */
  public void load(Connection conn) throws SQLException {
    String[] flags = EnrollmentPolicy.getStringTable();

    final String query = decode(-13381, -19493);
    PreparedStatement ps = conn.prepareStatement(query);
    try {
      ps.setString(1, catalogId);
      ResultSet rs = ps.executeQuery();
      try {
        if (rs.next()) {
          values.put(decode(-13427, -20906), rs.getString(1));
          values.put(decode(-13380, -15009), rs.getString(2));
          values.put(decode(-13440, 10244), rs.getString(3));
          values.put(decode(-13417, -4712), rs.getString(4));
          values.put(decode(-13431, -28793), rs.getString(5));
          values.put(decode(-13435, -12463), rs.getString(6));
          values.put(decode(-13422, 21023), rs.getString(7));
          values.put(decode(-13439, -2731), rs.getString(8));
          values.put(decode(-13438, 32013), rs.getString(9));
          values.put(decode(-13419, -30895), rs.getString(10));
          values.put(decode(-13415, 4747), rs.getString(11));
          values.put(decode(-13414, 32588), rs.getString(12));
          values.put(decode(-13426, -30131), rs.getString(13));
          values.put(decode(-13424, -2591), rs.getString(14));
          values.put(decode(-13410, 11869), rs.getString(15));
          values.put(decode(-13387, -23527), rs.getString(16));
          values.put(decode(-13433, -9404), rs.getString(17));
          values.put(decode(-13428, 28119), rs.getString(18));
          values.put(decode(-13384, 3978), rs.getString(19));
          values.put(decode(-13409, -14431), rs.getString(20));
          values.put(decode(-13418, 29270), rs.getString(21));
          values.put(decode(-13423, -23209), rs.getString(22));
          values.put(decode(-13430, 27100), rs.getString(23));
          values.put(decode(-13385, 23772), rs.getString(24));
          values.put(decode(-13413, 31470), rs.getString(25));
          values.put(decode(-13434, 25339), rs.getString(26));
          values.put(decode(-13437, 17351), rs.getString(27));
          values.put(decode(-13383, 3618), rs.getString(28));
          values.put(decode(-13421, 32653), rs.getString(29));
          this.notes = ResultSetReader.readString(rs, 30);
          if (flags != null) {
            throw new AppException();
          }
        } else {
          throw new AppException();
        }
      } finally {
        rs.close();
      }
    } finally {
      ps.close();
    }

    syncFlags();
  }

  /**
   * @return the number of updated rows
   */
  public final int update(Connection conn) {
    int result;

    String[] flags = EnrollmentPolicy.getStringTable();

    final String update = decode(-13436, 26115);
    result = QueryRunner.executeUpdate(
      decode(-13432, 12328),
      conn,
      update,
      new StringParameter(BooleanText.format(flagF)),
      new StringParameter(BooleanText.format(flagG)),
      new StringParameter(BooleanText.format(flagH)),
      new StringParameter(BooleanText.format(flagI2)),
      new StringParameter(BooleanText.format(flagJ)),
      new StringParameter(BooleanText.format(flagK)),
      new StringParameter(BooleanText.format(flagL)),
      new StringParameter(BooleanText.format(flagM)),
      new StringParameter(BooleanText.format(flagN)),
      new StringParameter(BooleanText.format(flagO)),
      new StringParameter(BooleanText.format(flagP)),
      new StringParameter(BooleanText.format(flagQ)),
      new StringParameter(BooleanText.format(flagR)),
      new StringParameter(BooleanText.format(flagS)),
      new StringParameter(BooleanText.format(flagT)),
      new StringParameter(BooleanText.format(flagU)),
      new StringParameter(BooleanText.format(flagW)),
      new StringParameter(BooleanText.format(flagX)),
      new StringParameter(BooleanText.format(flagY)),
      new StringParameter(BooleanText.format(flagZ)),
      new StringParameter(BooleanText.format(flagCapA)),
      new StringParameter(BooleanText.format(flagCapB)),
      new StringParameter(BooleanText.format(flagCapC)),
      new StringParameter(BooleanText.format(flagCapD)),
      new StringParameter(BooleanText.format(flagCapE)),
      new StringParameter(BooleanText.format(flagCapF)),
      new StringParameter(BooleanText.format(flagCapG)),
      new StringParameter(BooleanText.format(flagV)),
      new StringParameter(sourceTag),
      new StringParameter(notes),
      new StringParameter(catalogId));

    if (flags != null) {
      ViewContext.clear(decode(-13412, -3028));
    }
    return result;
  }

  public void applyItemsStatus(Connection conn, AssessmentContext ctx, String status) {
    String[] flags = EnrollmentPolicy.getStringTable();
    CatalogAttributeDao caDao = new CatalogAttributeDao(conn);
    if (items != null) {
      for (CatalogAttribute item : items) {
        if (item.isRequired()) {
          item.setValue(status);
          item.setUpdatedBy(ctx.getUser().getId());
          caDao.insert(item);
        }
        if (flags != null) {
          break;
        }
      }
    }
  }

  public void syncItems(Connection conn, AssessmentContext ctx, Set<String> enabled, Set<String> required) {
    CatalogAttributeDao caDao = new CatalogAttributeDao(conn);
    String[] flags = EnrollmentPolicy.getStringTable();
    if (items != null) {
      for (CatalogAttribute item : items) {
        boolean itemEnabled = enabled.contains(item.getName());
        boolean itemRequired = required.contains(CatalogSettings.KEY_PREFIX + item.getName());
        if (itemEnabled) {
          if (item.isRequired()) {
            item.setRequired(itemRequired);
            caDao.update(item);
            if (flags == null) {
              continue;
            }
          }
          item.setEnabled(itemEnabled);
          item.setRequired(itemRequired);
          item.setUpdatedBy(ctx.getUser().getId());
          caDao.insert(item);
          if (flags == null) {
            continue;
          }
        }
        if (item.isRequired()) {
          item.setEnabled(false);
          item.setRequired(false);
          caDao.delete(item);
        }
        if (flags != null) {
          break;
        }
      }
    }
  }
  public final int remove(Connection conn) {
    return QueryRunner.executeUpdate(
      decode(-13420, -4854),
      conn,
      decode(-13388, -7691),
      new StringParameter(this.catalogId));
  }

  public final void resetDefaults() {
    this.values.putAll(defaultValues());

    syncFlags();
  }

  public final void enableKeys(String[] keys) {
    String[] flags = EnrollmentPolicy.getStringTable();
    for (int i=0; i < keys.length; i++) {
      values.put(keys[i], BooleanText.format(true));
      if (flags != null) {
        break;
      }
    }

    // sync the flags to the new values
    syncFlags();
  }

  public final void putValue(String key, String value) {
    values.put(key, value);
    syncFlags();
  }

  private final void syncFlags() {
    this.flagF = BooleanText.parse(values.get(decode(-13427, -20906)));
    this.flagG = BooleanText.parse(values.get(decode(-13380, -15009)));
    this.flagH = BooleanText.parse(values.get(decode(-13440, 10244)));
    this.flagI2 = BooleanText.parse(values.get(decode(-13417, -4712)));
    this.flagJ = BooleanText.parse(values.get(decode(-13431, -28793)));
    this.flagK = BooleanText.parse(values.get(decode(-13435, -12463)));
    this.flagL = BooleanText.parse(values.get(decode(-13422, 21023)));
    this.flagM = BooleanText.parse(values.get(decode(-13439, -2731)));
    this.flagN = BooleanText.parse(values.get(decode(-13438, 32013)));
    this.flagO = BooleanText.parse(values.get(decode(-13419, -30895)));
    this.flagP = BooleanText.parse(values.get(decode(-13415, 4747)));
    this.flagQ = BooleanText.parse(values.get(decode(-13414, 32588)));
    this.flagR = BooleanText.parse(values.get(decode(-13426, -30131)));
    this.flagS = BooleanText.parse(values.get(decode(-13424, -2591)));
    this.flagT = BooleanText.parse(values.get(decode(-13410, 11869)));
    this.flagU = BooleanText.parse(values.get(decode(-13387, -23527)));
    this.flagCapD = BooleanText.parse(values.get(decode(-13385, 23772)));
    this.flagW = BooleanText.parse(values.get(decode(-13433, -9404)));
    this.flagX = BooleanText.parse(values.get(decode(-13428, 28119)));
    this.flagCapA = BooleanText.parse(values.get(decode(-13418, 29270)));
    this.flagCapB = BooleanText.parse(values.get(decode(-13423, -23209)));
    this.flagCapE = BooleanText.parse(values.get(decode(-13413, 31470)));
    this.flagZ = BooleanText.parse(values.get(decode(-13409, -14431)));
    this.flagY = BooleanText.parse(values.get(decode(-13384, 3978)));
    this.flagCapF = BooleanText.parse(values.get(decode(-13434, 25339)));
    this.flagCapG = BooleanText.parse(values.get(decode(-13437, 17351)));
    this.flagCapC = BooleanText.parse(values.get(decode(-13430, 27100)));
    this.flagV = BooleanText.parse(values.get(decode(-13383, 3618)));
    this.sourceTag = values.get(decode(-13421, 32653));
  }

  public final AttributeOptions buildRecord(AttributeSource s) {
    AttributeOptions record = null;
    if (!isValid()) {return record;}

    record = new AttributeOptions();

    if (this.isFlagS()) {record.addEntry(s.flagSValue);}
    if (this.isFlagT()) {record.addAttribute(s.flagTValue);}
    if (this.isFlagQ()) {record.addEntry(s.flagQValue);}
    if (this.isFlagP()) {record.addField(s.flagPValue);}
    if (this.isFlagR()) {record.addItem(s.flagRValue);}
    if (this.isFlagF()) {record.add(s.flagFValue);}
    if (this.isFlagJ()) {record.addValue(s.flagJValue);}
    if (this.isFlagG()) {record.addItem(s.flagGValue);}
    if (this.isFlagH()) {record.addField(s.flagHValue);}
    if (this.isFlagO()) {record.addValue(s.flagOValue);}
    if (this.isFlagI2()) {record.addChoice(s.flagI2Value);}
    if (this.isFlagM()) {record.addOption(s.flagMValue);}
    if (this.isFlagN()) {record.add(s.flagNValue);}
    if (this.isFlagU()) {record.addElement(s.flagUValue);}
    if (this.isFlagK()) {record.addSetting(s.flagKValue);}
    if (this.isFlagL()) {record.addProperty(s.flagLValue);}
    record.add(s.commonValue);

    return record;
  }

  public List<CatalogAttribute> getItems() {
    return items;
  }

  public void setValues(Map<String, String> values) {
    this.values = values;
  }

  public void setFlagF(boolean flagF) {
    this.flagF = flagF;
  }

  public void setFlagG(boolean flagG) {
    this.flagG = flagG;
  }

  public void setFlagH(boolean flagH) {
    this.flagH = flagH;
  }

  public void setFlagI2(boolean flagI2) {
    this.flagI2 = flagI2;
  }

  public void setFlagJ(boolean flagJ) {
    this.flagJ = flagJ;
  }

  public void setFlagK(boolean flagK) {
    this.flagK = flagK;
  }

  public void setFlagL(boolean flagL) {
    this.flagL = flagL;
  }

  public void setFlagM(boolean flagM) {
    this.flagM = flagM;
  }

  public void setFlagN(boolean flagN) {
    this.flagN = flagN;
  }

  public void setFlagO(boolean flagO) {
    this.flagO = flagO;
  }

  public void setFlagP(boolean flagP) {
    this.flagP = flagP;
  }

  public void setFlagQ(boolean flagQ) {
    this.flagQ = flagQ;
  }

  public void setFlagR(boolean flagR) {
    this.flagR = flagR;
  }

  public void setFlagS(boolean flagS) {
    this.flagS = flagS;
  }

  public void setFlagT(boolean flagT) {
    this.flagT = flagT;
  }

  public void setFlagU(boolean flagU) {
    this.flagU = flagU;
  }

  public void setFlagV(boolean flagV) {
    this.flagV = flagV;
  }

  public void setFlagW(boolean flagW) {
    this.flagW = flagW;
  }

  public void setFlagX(boolean flagX) {
    this.flagX = flagX;
  }

  public void setFlagY(boolean flagY) {
    this.flagY = flagY;
  }

  public void setFlagZ(boolean flagZ) {
    this.flagZ = flagZ;
  }

  public void setFlagCapA(boolean flagCapA) {
    this.flagCapA = flagCapA;
  }

  public void setFlagCapB(boolean flagCapB) {
    this.flagCapB = flagCapB;
  }

  public void setFlagCapC(boolean flagCapC) {
    this.flagCapC = flagCapC;
  }

  public void setFlagCapD(boolean flagCapD) {
    this.flagCapD = flagCapD;
  }

  public void setFlagCapE(boolean flagCapE) {
    this.flagCapE = flagCapE;
  }

  public void setFlagCapF(boolean flagCapF) {
    this.flagCapF = flagCapF;
  }

  public void setFlagCapG(boolean flagCapG) {
    this.flagCapG = flagCapG;
  }

  public void setSourceTag(String sourceTag) {
    this.sourceTag = sourceTag;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setItems(List<CatalogAttribute> items) {
    this.items = items;
  }

  public final boolean isFlagF() {
    return flagF;
  }

  public final boolean isFlagG() {
    return flagG;
  }

  public final boolean isFlagH() {
    return flagH;
  }

  public final boolean isFlagI2() {
    return flagI2;
  }

  public final boolean isFlagJ() {
    return flagJ;
  }

  public final boolean isFlagK() {
    return flagK;
  }

  public final boolean isFlagL() {
    return flagL;
  }

  public final boolean isFlagM() {
    return flagM;
  }

  public final boolean isFlagN() {
    return flagN;
  }

  public final boolean isFlagO() {
    return flagO;
  }

  public final boolean isFlagP() {
    return flagP;
  }

  public final boolean isFlagQ() {
    return flagQ;
  }

  public final boolean isFlagR() {
    return flagR;
  }

  public final boolean isFlagS() {
    return flagS;
  }

  public final boolean isFlagT() {
    return flagT;
  }

  public final boolean isFlagU() {
    return flagU;
  }

  public boolean isFlagCapD() {
    return flagCapD;
  }

  public boolean isFlagW() {
    return flagW;
  }

  public boolean isFlagX() {
    return flagX;
  }

  public boolean isFlagCapA() {
    return flagCapA;
  }

  public boolean isFlagCapB() {
    return flagCapB;
  }

  public boolean isFlagV2() {
    return flagCapE;
  }

  public boolean isFlagZ() {
    return flagZ;
  }

  public boolean isFlagY() {
    return flagY;
  }

  public boolean isFlagCapF() {
    return flagCapF;
  }

  public boolean isFlagCapG() {
    return flagCapG;
  }

  public boolean isFlagCapC() {
    return flagCapC;
  }

  public final Map<String, String> getValues() {
    return values;
  };

  public String getCatalogId() {
    return catalogId;
  }

  // decodes the string in the slot selected by index, caching the result
  private static String decode(int index, int key) {
    int slot = (index ^ 0xffffcb9d) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
        case 0: offset = 153; break;
        case 1: offset = 47; break;
        case 2: offset = 29; break;
        case 3: offset = 122; break;
        case 4: offset = 32; break;
        case 5: offset = 56; break;
        case 6: offset = 132; break;
        case 7: offset = 214; break;
        case 8: offset = 120; break;
        case 9: offset = 90; break;
        case 10: offset = 64; break;
        case 11: offset = 83; break;
        case 12: offset = 219; break;
        case 13: offset = 247; break;
        case 14: offset = 246; break;
        case 15: offset = 59; break;
        case 16: offset = 40; break;
        case 17: offset = 49; break;
        case 18: offset = 23; break;
        case 19: offset = 162; break;
        case 20: offset = 167; break;
        case 21: offset = 186; break;
        case 22: offset = 135; break;
        case 23: offset = 71; break;
        case 24: offset = 239; break;
        case 25: offset = 62; break;
        case 26: offset = 105; break;
        case 27: offset = 103; break;
        case 28: offset = 57; break;
        case 29: offset = 212; break;
        case 30: offset = 168; break;
        case 31: offset = 146; break;
        case 32: offset = 184; break;
        case 33: offset = 2; break;
        case 34: offset = 210; break;
        case 35: offset = 202; break;
        case 36: offset = 43; break;
        case 37: offset = 102; break;
        case 38: offset = 46; break;
        case 39: offset = 87; break;
        case 40: offset = 223; break;
        case 41: offset = 194; break;
        case 42: offset = 98; break;
        case 43: offset = 121; break;
        case 44: offset = 235; break;
        case 45: offset = 16; break;
        case 46: offset = 145; break;
        case 47: offset = 253; break;
        case 48: offset = 255; break;
        case 49: offset = 124; break;
        case 50: offset = 154; break;
        case 51: offset = 226; break;
        case 52: offset = 225; break;
        case 53: offset = 171; break;
        case 54: offset = 22; break;
        case 55: offset = 39; break;
        case 56: offset = 164; break;
        case 57: offset = 67; break;
        case 58: offset = 159; break;
        case 59: offset = 215; break;
        case 60: offset = 148; break;
        case 61: offset = 116; break;
        case 62: offset = 175; break;
        case 63: offset = 5; break;
        case 64: offset = 161; break;
        case 65: offset = 70; break;
        case 66: offset = 114; break;
        case 67: offset = 45; break;
        case 68: offset = 140; break;
        case 69: offset = 151; break;
        case 70: offset = 185; break;
        case 71: offset = 107; break;
        case 72: offset = 179; break;
        case 73: offset = 95; break;
        case 74: offset = 63; break;
        case 75: offset = 251; break;
        case 76: offset = 141; break;
        case 77: offset = 1; break;
        case 78: offset = 14; break;
        case 79: offset = 139; break;
        case 80: offset = 207; break;
        case 81: offset = 19; break;
        case 82: offset = 72; break;
        case 83: offset = 11; break;
        case 84: offset = 30; break;
        case 85: offset = 97; break;
        case 86: offset = 123; break;
        case 87: offset = 93; break;
        case 88: offset = 20; break;
        case 89: offset = 110; break;
        case 90: offset = 192; break;
        case 91: offset = 129; break;
        case 92: offset = 134; break;
        case 93: offset = 173; break;
        case 94: offset = 41; break;
        case 95: offset = 143; break;
        case 96: offset = 54; break;
        case 97: offset = 231; break;
        case 98: offset = 89; break;
        case 99: offset = 115; break;
        case 100: offset = 15; break;
        case 101: offset = 224; break;
        case 102: offset = 9; break;
        case 103: offset = 177; break;
        case 104: offset = 227; break;
        case 105: offset = 131; break;
        case 106: offset = 3; break;
        case 107: offset = 238; break;
        case 108: offset = 10; break;
        case 109: offset = 165; break;
        case 110: offset = 51; break;
        case 111: offset = 233; break;
        case 112: offset = 195; break;
        case 113: offset = 36; break;
        case 114: offset = 242; break;
        case 115: offset = 128; break;
        case 116: offset = 170; break;
        case 117: offset = 44; break;
        case 118: offset = 58; break;
        case 119: offset = 21; break;
        case 120: offset = 28; break;
        case 121: offset = 211; break;
        case 122: offset = 169; break;
        case 123: offset = 158; break;
        case 124: offset = 254; break;
        case 125: offset = 50; break;
        case 126: offset = 205; break;
        case 127: offset = 37; break;
        case 128: offset = 66; break;
        case 129: offset = 237; break;
        case 130: offset = 99; break;
        case 131: offset = 182; break;
        case 132: offset = 119; break;
        case 133: offset = 137; break;
        case 134: offset = 187; break;
        case 135: offset = 181; break;
        case 136: offset = 149; break;
        case 137: offset = 77; break;
        case 138: offset = 230; break;
        case 139: offset = 188; break;
        case 140: offset = 201; break;
        case 141: offset = 127; break;
        case 142: offset = 163; break;
        case 143: offset = 245; break;
        case 144: offset = 92; break;
        case 145: offset = 53; break;
        case 146: offset = 152; break;
        case 147: offset = 229; break;
        case 148: offset = 109; break;
        case 149: offset = 199; break;
        case 150: offset = 38; break;
        case 151: offset = 94; break;
        case 152: offset = 86; break;
        case 153: offset = 249; break;
        case 154: offset = 78; break;
        case 155: offset = 8; break;
        case 156: offset = 82; break;
        case 157: offset = 234; break;
        case 158: offset = 91; break;
        case 159: offset = 136; break;
        case 160: offset = 218; break;
        case 161: offset = 174; break;
        case 162: offset = 84; break;
        case 163: offset = 166; break;
        case 164: offset = 88; break;
        case 165: offset = 13; break;
        case 166: offset = 243; break;
        case 167: offset = 111; break;
        case 168: offset = 172; break;
        case 169: offset = 157; break;
        case 170: offset = 142; break;
        case 171: offset = 104; break;
        case 172: offset = 156; break;
        case 173: offset = 197; break;
        case 174: offset = 31; break;
        case 175: offset = 216; break;
        case 176: offset = 125; break;
        case 177: offset = 55; break;
        case 178: offset = 221; break;
        case 179: offset = 27; break;
        case 180: offset = 190; break;
        case 181: offset = 108; break;
        case 182: offset = 244; break;
        case 183: offset = 178; break;
        case 184: offset = 130; break;
        case 185: offset = 217; break;
        case 186: offset = 189; break;
        case 187: offset = 4; break;
        case 188: offset = 17; break;
        case 189: offset = 220; break;
        case 190: offset = 100; break;
        case 191: offset = 209; break;
        case 192: offset = 176; break;
        case 193: offset = 73; break;
        case 194: offset = 68; break;
        case 195: offset = 42; break;
        case 196: offset = 24; break;
        case 197: offset = 113; break;
        case 198: offset = 101; break;
        case 199: offset = 180; break;
        case 200: offset = 204; break;
        case 201: offset = 18; break;
        case 202: offset = 117; break;
        case 203: offset = 200; break;
        case 204: offset = 106; break;
        case 205: offset = 248; break;
        case 206: offset = 7; break;
        case 207: offset = 75; break;
        case 208: offset = 198; break;
        case 209: offset = 160; break;
        case 210: offset = 191; break;
        case 211: offset = 26; break;
        case 212: offset = 133; break;
        case 213: offset = 155; break;
        case 214: offset = 61; break;
        case 215: offset = 150; break;
        case 216: offset = 80; break;
        case 217: offset = 183; break;
        case 218: offset = 76; break;
        case 219: offset = 236; break;
        case 220: offset = 252; break;
        case 221: offset = 208; break;
        case 222: offset = 196; break;
        case 223: offset = 6; break;
        case 224: offset = 65; break;
        case 225: offset = 112; break;
        case 226: offset = 222; break;
        case 227: offset = 240; break;
        case 228: offset = 96; break;
        case 229: offset = 52; break;
        case 230: offset = 232; break;
        case 231: offset = 206; break;
        case 232: offset = 144; break;
        case 233: offset = 79; break;
        case 234: offset = 250; break;
        case 235: offset = 34; break;
        case 236: offset = 48; break;
        case 237: offset = 33; break;
        case 238: offset = 35; break;
        case 239: offset = 147; break;
        case 240: offset = 203; break;
        case 241: offset = 126; break;
        case 242: offset = 193; break;
        case 243: offset = 213; break;
        case 244: offset = 69; break;
        case 245: offset = 85; break;
        case 246: offset = 12; break;
        case 247: offset = 118; break;
        case 248: offset = 25; break;
        case 249: offset = 138; break;
        case 250: offset = 81; break;
        case 251: offset = 74; break;
        case 252: offset = 228; break;
        case 253: offset = 0; break;
        case 254: offset = 60; break;
        default: offset = 241; break;
      }
      int evenKey = (key & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }
}
