package com.lorlator.appl.catalog.access;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.catalog.CatalogAttributeDao;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.error.AppException;
import com.lorlator.util.Values;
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

public class CatalogAccess {

    public static final String KEY_PREFIX;
    public static final String GRANTS_TABLE;
    public static final String SETTINGS_TABLE;

    private Map<String, String>  settings = new HashMap<String, String>();
    private String               catalogId;

    private boolean              canView     = false;
    private boolean              canPrint    = false;
    private boolean              canEdit     = false;
    private boolean              canDelete   = false;
    private boolean              canPublish  = false;
    private boolean              canArchive  = false;
    private boolean              canShare    = false;
    private boolean              canExport   = false;
    private boolean              canComment  = false;
    private boolean              canRate     = false;
    private boolean              canDownload = false;
    private boolean              canManage   = false;
    private boolean              canApprove  = false;
    private boolean              canEnroll   = false;
    private boolean              canInvite   = false;
    private boolean              canModerate = false;

    private boolean              canSubmit   = false;
    private boolean              canGrade    = false;
    private boolean              canTeach    = false;
    private boolean              canAssign   = false;
    private boolean              canReview   = false;
    private boolean              canRegister = false;

    private boolean              canSupervise = false;
    private boolean              canAdminister = false;
    private boolean              canFinalize = false;
    private boolean              canInspect = false;
    private boolean              canArchiveAll = false;

    private boolean              locked      = false;

    private String               displayName;
    private String               description;

    private String               note;

    private Map<String, String>  attributes;

    private Map<String, String>  options;

    private List<CatalogAttribute> grants;

    private static final String[] decodedStrings;
    private static final String[] decodedCache;

    static {
        // Unpacks the encoded string table from two packed segments
        String[] table = new String[43];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u000b';
        int pos = -1;
        int xorKey = 37;
        boolean lastSegment = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 232;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 225;
                        break;
                    case 5:
                        mask = 177;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (xorKey ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            lastSegment = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u001f';
            pos = -1;
            xorKey = 254;
        }
        decodedStrings = table;
        decodedCache = new String[43];
        KEY_PREFIX = decodeString(-12996, 25768);
        GRANTS_TABLE = decodeString(-13042, -2159);
        SETTINGS_TABLE = decodeString(-12999, -8754);
    }

    public CatalogAccess(String catalogId) {
        this.catalogId = catalogId;
        this.settings = createDefaults();
    }

    public final void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public final boolean isCanView() {
        return this.canView;
    }

    public final boolean isCanPrint() {
        return this.canPrint;
    }

    public final boolean isCanEdit() {
        return this.canEdit;
    }

    public final boolean isCanDelete() {
        return this.canDelete;
    }

    public final boolean isCanPublish() {
        return this.canPublish;
    }

    public final boolean isCanArchive() {
        return this.canArchive;
    }

    public final boolean isCanShare() {
        return this.canShare;
    }

    public final boolean isCanExport() {
        return this.canExport;
    }

    public final boolean isCanComment() {
        return this.canComment;
    }

    public final boolean isCanRate() {
        return this.canRate;
    }

    public final boolean isCanDownload() {
        return this.canDownload;
    }

    public final boolean isCanManage() {
        return this.canManage;
    }

    public final boolean isCanApprove() {
        return this.canApprove;
    }

    public final boolean isCanEnroll() {
        return this.canEnroll;
    }

    public final boolean isCanInvite() {
        return this.canInvite;
    }

    public final boolean isCanModerate() {
        return this.canModerate;
    }

    public boolean isCanAdminister() {
        return this.canAdminister;
    }

    public boolean isCanSubmit() {
        return this.canSubmit;
    }

    public boolean isCanGrade() {
        return this.canGrade;
    }

    public boolean isCanRegister() {
        return this.canRegister;
    }

    public boolean isCanReview() {
        return this.canReview;
    }

    public boolean isCanFinalize() {
        return this.canFinalize;
    }

    public boolean isCanAssign() {
        return this.canAssign;
    }

    public boolean isCanTeach() {
        return this.canTeach;
    }

    public boolean isCanInspect() {
        return this.canInspect;
    }

    public boolean isCanArchiveAll() {
        return this.canArchiveAll;
    }

    public boolean isCanSupervise() {
        return this.canSupervise;
    }

    public final Map<String, String> getSettings() {
        return this.settings;
    }

    public final boolean hasAccess() {

        Map<String, String> copy = new HashMap<String, String>();
        copy.putAll(this.settings);

        copy.remove(decodeString(-13051, 2249));
        copy.remove(decodeString(-13027, -15544));

        if (!copy.containsValue(Values.booleanToText(true)) && !hasAnyGrant()) {
            return false;
        }
        return true;
    }

    private boolean hasAnyGrant() {
        if (this.grants != null) {
            for (CatalogAttribute grant : this.grants) {
                if (grant.isEnabled() || grant.isRequired()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final String getDisplayName() {
        if (this.displayName == null) {
            return "";
        }
        return this.displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final Map<String, String> getAttributes() {
        return this.attributes;
    }

    public final Map<String, String> getOptions() {
        return this.options;
    }

    public final boolean hasPrefixedGrant() {
        boolean result = false;
        for (String key : this.settings.keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                String bareKey = key.replace(KEY_PREFIX, "");
                if (Values.isEmpty(this.settings.get(bareKey)) && Values.isEmpty(this.settings.get(key))) {
                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            result = hasGrantedEntry();
        }

        return result;
    }

    private boolean hasGrantedEntry() {
        if (this.grants != null) {
            for (CatalogAttribute grant : this.grants) {
                if (grant.isRequired()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int insertRow(Connection conn) {
        decodeString(-13039, -11525);

        int nbrRowsInserted = QueryRunner.executeUpdate(
                decodeString(-13050, -28811),
                conn,
                decodeString(-13039, -11525),
                new StringParam(this.catalogId),
                new StringParam(Values.booleanToText(this.canView)),
                new StringParam(Values.booleanToText(this.canPrint)),
                new StringParam(Values.booleanToText(this.canEdit)),
                new StringParam(Values.booleanToText(this.canDelete)),
                new StringParam(Values.booleanToText(this.canPublish)),
                new StringParam(Values.booleanToText(this.canArchive)),
                new StringParam(Values.booleanToText(this.canShare)),
                new StringParam(Values.booleanToText(this.canExport)),
                new StringParam(Values.booleanToText(this.canComment)),
                new StringParam(Values.booleanToText(this.canRate)),
                new StringParam(Values.booleanToText(this.canDownload)),
                new StringParam(Values.booleanToText(this.canManage)),
                new StringParam(Values.booleanToText(this.canApprove)),
                new StringParam(Values.booleanToText(this.canEnroll)),
                new StringParam(Values.booleanToText(this.canInvite)),
                new StringParam(Values.booleanToText(this.canModerate)),
                new StringParam(Values.booleanToText(this.canSubmit)),
                new StringParam(Values.booleanToText(this.canGrade)),
                new StringParam(Values.booleanToText(this.canTeach)),
                new StringParam(Values.booleanToText(this.canAssign)),
                new StringParam(Values.booleanToText(this.canRegister)),
                new StringParam(Values.booleanToText(this.canReview)),
                new StringParam(Values.booleanToText(this.canSupervise)),
                new StringParam(Values.booleanToText(this.canAdminister)),
                new StringParam(Values.booleanToText(this.canFinalize)),
                new StringParam(Values.booleanToText(this.canInspect)),
                new StringParam(Values.booleanToText(this.canArchiveAll)),
                new StringParam(Values.booleanToText(this.locked)),
                new StringParam(this.displayName),
                new StringParam(this.description));

        if (ViewContext.current() != null) {
            EnrollmentPolicy.setDecodeKeys(new int[5]);
        }

        return nbrRowsInserted;
    }

    public void load(Connection conn) throws SQLException {
        decodeString(-13033, -8666);

        PreparedStatement stmt = conn.prepareStatement(decodeString(-13033, -8666));
        try {
            stmt.setString(1, this.catalogId);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {

                    this.settings.put(decodeString(-13005, -14791), rs.getString(1));
                    this.settings.put(decodeString(-13045, -5769), rs.getString(2));
                    this.settings.put(decodeString(-13047, 23216), rs.getString(3));
                    this.settings.put(decodeString(-12997, 14212), rs.getString(4));
                    this.settings.put(decodeString(-13037, 4435), rs.getString(5));
                    this.settings.put(decodeString(-13032, 18171), rs.getString(6));
                    this.settings.put(decodeString(-13035, -32435), rs.getString(7));
                    this.settings.put(decodeString(-13025, -4130), rs.getString(8));
                    this.settings.put(decodeString(-13044, -23189), rs.getString(9));
                    this.settings.put(decodeString(-13026, 25133), rs.getString(10));
                    this.settings.put(decodeString(-13036, 4223), rs.getString(11));
                    this.settings.put(decodeString(-13048, -31742), rs.getString(12));
                    this.settings.put(decodeString(-13041, -30339), rs.getString(13));
                    this.settings.put(decodeString(-13030, 8534), rs.getString(14));
                    this.settings.put(decodeString(-13040, -16459), rs.getString(15));
                    this.settings.put(decodeString(-13053, -31278), rs.getString(16));
                    this.settings.put(decodeString(-13029, 23440), rs.getString(17));
                    this.settings.put(decodeString(-13052, -30247), rs.getString(18));
                    this.settings.put(decodeString(-13007, 16435), rs.getString(19));
                    this.settings.put(decodeString(-13031, -11083), rs.getString(20));
                    this.settings.put(decodeString(-13034, 7308), rs.getString(21));
                    this.settings.put(decodeString(-13046, 13802), rs.getString(22));
                    this.settings.put(decodeString(-13000, -22642), rs.getString(23));
                    this.settings.put(decodeString(-13043, 16460), rs.getString(24));
                    this.settings.put(decodeString(-13054, 20953), rs.getString(25));
                    this.settings.put(decodeString(-13049, -1027), rs.getString(26));
                    this.settings.put(decodeString(-13028, 30305), rs.getString(27));
                    this.settings.put(decodeString(-13051, 2249), rs.getString(28));
                    this.settings.put(decodeString(-13027, -15544), rs.getString(29));
                    this.description = ResultSetReader.readString(rs, 30);
                } else {
                    throw new AppException();
                }
            } catch (SQLException e) {
                throw e;
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            stmt.close();
        }

        refreshFlags();
    }

    public final int updateRow(Connection conn) {
        int[] decodeKeys = EnrollmentPolicy.getDecodeKeys();
        decodeString(-12993, -32455);

        int nbrRowsUpdated = QueryRunner.executeUpdate(decodeString(-13056, 3960), conn, decodeString(-12993, -32455), new StringParam(
                Values.booleanToText(this.canView)),
                new StringParam(Values.booleanToText(this.canPrint)),
                new StringParam(Values.booleanToText(this.canEdit)),
                new StringParam(Values.booleanToText(this.canDelete)),
                new StringParam(Values.booleanToText(this.canPublish)),
                new StringParam(Values.booleanToText(this.canArchive)),
                new StringParam(Values.booleanToText(this.canShare)),
                new StringParam(Values.booleanToText(this.canExport)),
                new StringParam(Values.booleanToText(this.canComment)),
                new StringParam(Values.booleanToText(this.canRate)),
                new StringParam(Values.booleanToText(this.canDownload)),
                new StringParam(Values.booleanToText(this.canManage)),
                new StringParam(Values.booleanToText(this.canApprove)),
                new StringParam(Values.booleanToText(this.canEnroll)),
                new StringParam(Values.booleanToText(this.canInvite)),
                new StringParam(Values.booleanToText(this.canModerate)),
                new StringParam(Values.booleanToText(this.canSubmit)),
                new StringParam(Values.booleanToText(this.canGrade)),
                new StringParam(Values.booleanToText(this.canTeach)),
                new StringParam(Values.booleanToText(this.canAssign)),
                new StringParam(Values.booleanToText(this.canRegister)),
                new StringParam(Values.booleanToText(this.canReview)),
                new StringParam(Values.booleanToText(this.canSupervise)),
                new StringParam(Values.booleanToText(this.canAdminister)),
                new StringParam(Values.booleanToText(this.canFinalize)),
                new StringParam(Values.booleanToText(this.canInspect)),
                new StringParam(Values.booleanToText(this.canArchiveAll)),
                new StringParam(Values.booleanToText(this.locked)),
                new StringParam(this.displayName),
                new StringParam(this.description),
                new StringParam(this.catalogId));

        if (decodeKeys == null) {
            ViewContext.addMessage(decodeString(-12998, 8539));
        }

        return nbrRowsUpdated;
    }

    public void syncGrants(Connection conn, RequestContext context, String courseTitle) {
        CatalogAttributeDao courseAttributeDao = new CatalogAttributeDao(conn);

        if (this.grants != null)
        {
            for (CatalogAttribute grant : this.grants)
            {
                if (grant.isEnabled())
                {
                    grant.setValue(courseTitle);
                    grant.setUpdatedBy(context.getSession().getUserId());
                    courseAttributeDao.insert(grant);
                }
            }
        }
    }

    public void updateMatchingGrants(Connection conn, RequestContext context, Set<String> editableCodes, Set<String> visibleCodes) {
        CatalogAttributeDao dao = new CatalogAttributeDao(conn);

        if (this.grants != null)
        {
            for (CatalogAttribute grant : this.grants)
            {
                boolean canEdit = editableCodes.contains(grant.getName());
                boolean canView = visibleCodes.contains(KEY_PREFIX + grant.getName());

                if (canEdit)
                {
                    if (!grant.isEnabled())
                    {
                        // add to list
                        grant.setEnabled(canEdit);
                        grant.setRequired(canView);
                        grant.setUpdatedBy(context.getSession().getUserId());
                        dao.insert(grant);
                    }
                    else
                    {
                        // update visibility
                        grant.setRequired(canView);
                        dao.update(grant);
                    }
                }
                else
                {
                    if (grant.isEnabled())
                    {
                        // remove from list
                        grant.setEnabled(false);
                        grant.setRequired(false);
                        dao.delete(grant);
                    }
                }
            }
        }
    }

    public final int deleteRow(Connection conn) {
        return QueryRunner.executeUpdate(decodeString(-13008, 25240), conn, decodeString(-12994, -11921), new StringParam(this.catalogId));
    }

    public final void resetDefaults() {
        this.settings.putAll(createDefaults());
        refreshFlags();
    }

    public final void enableKeys(String[] keys) {
        int[] decodeKeys = EnrollmentPolicy.getDecodeKeys();

        for (int i = 0; i < keys.length; i++)
        {
            this.settings.put(keys[i], Values.booleanToText(true));
            if (decodeKeys == null) {
                break;
            }
        }
        refreshFlags();
    }

    public final void putSetting(String key, String value) {
        this.settings.put(key, value);
        refreshFlags();
    }

    private final void refreshFlags() {
        this.canView = Values.isEmpty(this.settings.get(decodeString(-13005, -14791)));
        this.canPrint = Values.isEmpty(this.settings.get(decodeString(-13045, -5769)));
        this.canEdit = Values.isEmpty(this.settings.get(decodeString(-13047, 23216)));
        this.canDelete = Values.isEmpty(this.settings.get(decodeString(-12997, 14212)));
        this.canPublish = Values.isEmpty(this.settings.get(decodeString(-13037, 4435)));
        this.canArchive = Values.isEmpty(this.settings.get(decodeString(-13032, 18171)));
        this.canShare = Values.isEmpty(this.settings.get(decodeString(-13035, -32435)));
        this.canExport = Values.isEmpty(this.settings.get(decodeString(-13025, -4130)));
        this.canComment = Values.isEmpty(this.settings.get(decodeString(-13044, -23189)));
        this.canRate = Values.isEmpty(this.settings.get(decodeString(-13026, 25133)));
        this.canDownload = Values.isEmpty(this.settings.get(decodeString(-13036, 4223)));
        this.canManage = Values.isEmpty(this.settings.get(decodeString(-13048, -31742)));
        this.canApprove = Values.isEmpty(this.settings.get(decodeString(-13041, -30339)));
        this.canEnroll = Values.isEmpty(this.settings.get(decodeString(-13030, 8534)));
        this.canInvite = Values.isEmpty(this.settings.get(decodeString(-13040, -16459)));
        this.canModerate = Values.isEmpty(this.settings.get(decodeString(-13053, -31278)));
        this.canAdminister = Values.isEmpty(this.settings.get(decodeString(-13043, 16460)));
        this.canSubmit = Values.isEmpty(this.settings.get(decodeString(-13029, 23440)));
        this.canGrade = Values.isEmpty(this.settings.get(decodeString(-13052, -30247)));
        this.canRegister = Values.isEmpty(this.settings.get(decodeString(-13034, 7308)));
        this.canReview = Values.isEmpty(this.settings.get(decodeString(-13046, 13802)));
        this.canFinalize = Values.isEmpty(this.settings.get(decodeString(-13054, 20953)));
        this.canAssign = Values.isEmpty(this.settings.get(decodeString(-13031, -11083)));
        this.canTeach = Values.isEmpty(this.settings.get(decodeString(-13007, 16435)));
        this.canInspect = Values.isEmpty(this.settings.get(decodeString(-13049, -1027)));
        this.canArchiveAll = Values.isEmpty(this.settings.get(decodeString(-13028, 30305)));
        this.canSupervise = Values.isEmpty(this.settings.get(decodeString(-13000, -22642)));
        this.locked = Values.isEmpty(this.settings.get(decodeString(-13051, 2249)));
        this.displayName = this.settings.get(decodeString(-13027, -15544));
    }

    public static final CatalogAccess find(Connection conn, String courseId) {
        return find(conn, courseId, null);
    }

    public static final CatalogAccess find(Connection conn, String courseId, PermittedObjectPool pool) {
        if (courseId == null) {
            throw new NullPointerException(decodeString(-12995, -20013));
        }
        CatalogAccess row = new CatalogAccess(courseId);
        try {
            row.load(conn);
            row.loadGrants(conn, pool);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return row;
    }

    public static final void create(Connection conn, String courseId) {
        CatalogAccess row = new CatalogAccess(courseId);
        row.insertRow(conn);
    }

    public static final void remove(Connection conn, String catalogId) {
        CatalogAccess row = new CatalogAccess(catalogId);
        row.deleteRow(conn);
        new CatalogAttributeDao(conn).deleteByCatalogId(catalogId);
    }

    private final Map<String, String> createDefaults() {
        Map<String, String> defaults = new HashMap<String, String>();
        defaults.put(decodeString(-13005, -14791), Values.booleanToText(false));
        defaults.put(decodeString(-13045, -5769), Values.booleanToText(false));
        defaults.put(decodeString(-13047, 23216), Values.booleanToText(false));
        defaults.put(decodeString(-12997, 14212), Values.booleanToText(false));
        defaults.put(decodeString(-13037, 4435), Values.booleanToText(false));
        defaults.put(decodeString(-13032, 18171), Values.booleanToText(false));
        defaults.put(decodeString(-13035, -32435), Values.booleanToText(false));
        defaults.put(decodeString(-13025, -4130), Values.booleanToText(false));
        defaults.put(decodeString(-13044, -23189), Values.booleanToText(false));
        defaults.put(decodeString(-13026, 25133), Values.booleanToText(false));
        defaults.put(decodeString(-13036, 4223), Values.booleanToText(false));
        defaults.put(decodeString(-13048, -31742), Values.booleanToText(false));
        defaults.put(decodeString(-13041, -30339), Values.booleanToText(false));
        defaults.put(decodeString(-13030, 8534), Values.booleanToText(false));
        defaults.put(decodeString(-13040, -16459), Values.booleanToText(false));
        defaults.put(decodeString(-13053, -31278), Values.booleanToText(false));
        defaults.put(decodeString(-13043, 16460), Values.booleanToText(false));

        defaults.put(decodeString(-13029, 23440), Values.booleanToText(false));
        defaults.put(decodeString(-13052, -30247), Values.booleanToText(false));
        defaults.put(decodeString(-13034, 7308), Values.booleanToText(false));
        defaults.put(decodeString(-13046, 13802), Values.booleanToText(false));
        defaults.put(decodeString(-13054, 20953), Values.booleanToText(false));
        defaults.put(decodeString(-13031, -11083), Values.booleanToText(false));
        defaults.put(decodeString(-13007, 16435), Values.booleanToText(false));

        defaults.put(decodeString(-13049, -1027), Values.booleanToText(false));
        defaults.put(decodeString(-13028, 30305), Values.booleanToText(false));
        defaults.put(decodeString(-13000, -22642), Values.booleanToText(false));

        defaults.put(decodeString(-13051, 2249), Values.booleanToText(false));
        defaults.put(decodeString(-13055, -28950), "");
        return defaults;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if ((o instanceof CatalogAccess)) {
            CatalogAccess ad = (CatalogAccess) o;
            // don't compare description field
            result = this.settings.equals(ad.settings);
        }
        return result;
    }

    public void loadGrants(Connection conn, PermittedObjectPool pool) {
        this.grants = CourseAttributes.getInstance().loadAttributes(conn, this.catalogId, pool);
    }

    public final AccessDto toAccessDto(GuardFlags guardFlags) {
        AccessDto dto = null;
        if (hasAccess()) {
            dto = new AccessDto();

            if (isCanEnroll()) {
                dto.setCanEnroll(guardFlags.canEnroll);
            }
            if (isCanInvite()) {
                dto.setCanInvite(guardFlags.canInvite);
            }
            if (isCanManage()) {
                dto.setCanManage(guardFlags.canManage);
            }
            if (isCanDownload()) {
                dto.setCanDownload(guardFlags.canDownload);
            }
            if (isCanApprove()) {
                dto.setCanApprove(guardFlags.canApprove);
            }
            if (isCanView()) {
                dto.setCanView(guardFlags.canView);
            }
            if (isCanPublish()) {
                dto.setCanPublish(guardFlags.canPublish);
            }
            if (isCanPrint()) {
                dto.setCanPrint(guardFlags.canPrint);
            }
            if (isCanEdit()) {
                dto.setCanEdit(guardFlags.canEdit);
            }
            if (isCanRate()) {
                dto.setCanRate(guardFlags.canRate);
            }
            if (isCanDelete()) {
                dto.setCanDelete(guardFlags.canDelete);
            }
            if (isCanExport()) {
                dto.setCanExport(guardFlags.canExport);
            }
            if (isCanComment()) {
                dto.setCanComment(guardFlags.canComment);
            }
            if (isCanModerate()) {
                dto.setCanModerate(guardFlags.canModerate);
            }
            if (isCanArchive()) {
                dto.setCanArchive(guardFlags.canArchive);
            }
            if (isCanShare()) {
                dto.setCanShare(guardFlags.canShare);
            }
            dto.setName(guardFlags.label);
        }
        return dto;
    }

    public List<CatalogAttribute> getGrants() {
        return this.grants;
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decodeString(int offset, int key) {
        int tableIdx = (offset ^ 0xffffcd19) & 0xffff;
        if (decodedCache[tableIdx] == null) {
            char[] chars = decodedStrings[tableIdx].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 67;
                    break;
                case 1:
                    seed = 5;
                    break;
                case 2:
                    seed = 18;
                    break;
                case 3:
                    seed = 54;
                    break;
                case 4:
                    seed = 56;
                    break;
                case 5:
                    seed = 17;
                    break;
                case 6:
                    seed = 108;
                    break;
                case 7:
                    seed = 64;
                    break;
                case 8:
                    seed = 48;
                    break;
                case 9:
                    seed = 160;
                    break;
                case 10:
                    seed = 55;
                    break;
                case 11:
                    seed = 156;
                    break;
                case 12:
                    seed = 62;
                    break;
                case 13:
                    seed = 88;
                    break;
                case 14:
                    seed = 59;
                    break;
                case 15:
                    seed = 233;
                    break;
                case 16:
                    seed = 21;
                    break;
                case 17:
                    seed = 240;
                    break;
                case 18:
                    seed = 51;
                    break;
                case 19:
                    seed = 173;
                    break;
                case 20:
                    seed = 176;
                    break;
                case 21:
                    seed = 246;
                    break;
                case 22:
                    seed = 208;
                    break;
                case 23:
                    seed = 189;
                    break;
                case 24:
                    seed = 31;
                    break;
                case 25:
                    seed = 27;
                    break;
                case 26:
                    seed = 162;
                    break;
                case 27:
                    seed = 229;
                    break;
                case 28:
                    seed = 131;
                    break;
                case 29:
                    seed = 111;
                    break;
                case 30:
                    seed = 133;
                    break;
                case 31:
                    seed = 218;
                    break;
                case 32:
                    seed = 148;
                    break;
                case 33:
                    seed = 179;
                    break;
                case 34:
                    seed = 10;
                    break;
                case 35:
                    seed = 8;
                    break;
                case 36:
                    seed = 231;
                    break;
                case 37:
                    seed = 164;
                    break;
                case 38:
                    seed = 182;
                    break;
                case 39:
                    seed = 71;
                    break;
                case 40:
                    seed = 24;
                    break;
                case 41:
                    seed = 201;
                    break;
                case 42:
                    seed = 6;
                    break;
                case 43:
                    seed = 194;
                    break;
                case 44:
                    seed = 158;
                    break;
                case 45:
                    seed = 110;
                    break;
                case 46:
                    seed = 97;
                    break;
                case 47:
                    seed = 142;
                    break;
                case 48:
                    seed = 15;
                    break;
                case 49:
                    seed = 206;
                    break;
                case 50:
                    seed = 26;
                    break;
                case 51:
                    seed = 38;
                    break;
                case 52:
                    seed = 23;
                    break;
                case 53:
                    seed = 77;
                    break;
                case 54:
                    seed = 241;
                    break;
                case 55:
                    seed = 102;
                    break;
                case 56:
                    seed = 151;
                    break;
                case 57:
                    seed = 220;
                    break;
                case 58:
                    seed = 49;
                    break;
                case 59:
                    seed = 116;
                    break;
                case 60:
                    seed = 41;
                    break;
                case 61:
                    seed = 237;
                    break;
                case 62:
                    seed = 225;
                    break;
                case 63:
                    seed = 186;
                    break;
                case 64:
                    seed = 69;
                    break;
                case 65:
                    seed = 224;
                    break;
                case 66:
                    seed = 124;
                    break;
                case 67:
                    seed = 93;
                    break;
                case 68:
                    seed = 226;
                    break;
                case 69:
                    seed = 132;
                    break;
                case 70:
                    seed = 221;
                    break;
                case 71:
                    seed = 210;
                    break;
                case 72:
                    seed = 136;
                    break;
                case 73:
                    seed = 74;
                    break;
                case 74:
                    seed = 161;
                    break;
                case 75:
                    seed = 107;
                    break;
                case 76:
                    seed = 119;
                    break;
                case 77:
                    seed = 183;
                    break;
                case 78:
                    seed = 185;
                    break;
                case 79:
                    seed = 250;
                    break;
                case 80:
                    seed = 126;
                    break;
                case 81:
                    seed = 87;
                    break;
                case 82:
                    seed = 60;
                    break;
                case 83:
                    seed = 81;
                    break;
                case 84:
                    seed = 63;
                    break;
                case 85:
                    seed = 29;
                    break;
                case 86:
                    seed = 212;
                    break;
                case 87:
                    seed = 22;
                    break;
                case 88:
                    seed = 44;
                    break;
                case 89:
                    seed = 13;
                    break;
                case 90:
                    seed = 193;
                    break;
                case 91:
                    seed = 128;
                    break;
                case 92:
                    seed = 9;
                    break;
                case 93:
                    seed = 58;
                    break;
                case 94:
                    seed = 2;
                    break;
                case 95:
                    seed = 113;
                    break;
                case 96:
                    seed = 195;
                    break;
                case 97:
                    seed = 105;
                    break;
                case 98:
                    seed = 157;
                    break;
                case 99:
                    seed = 98;
                    break;
                case 100:
                    seed = 65;
                    break;
                case 101:
                    seed = 43;
                    break;
                case 102:
                    seed = 248;
                    break;
                case 103:
                    seed = 216;
                    break;
                case 104:
                    seed = 239;
                    break;
                case 105:
                    seed = 76;
                    break;
                case 106:
                    seed = 4;
                    break;
                case 107:
                    seed = 125;
                    break;
                case 108:
                    seed = 147;
                    break;
                case 109:
                    seed = 143;
                    break;
                case 110:
                    seed = 207;
                    break;
                case 111:
                    seed = 34;
                    break;
                case 112:
                    seed = 192;
                    break;
                case 113:
                    seed = 215;
                    break;
                case 114:
                    seed = 80;
                    break;
                case 115:
                    seed = 232;
                    break;
                case 116:
                    seed = 28;
                    break;
                case 117:
                    seed = 14;
                    break;
                case 118:
                    seed = 127;
                    break;
                case 119:
                    seed = 75;
                    break;
                case 120:
                    seed = 0;
                    break;
                case 121:
                    seed = 165;
                    break;
                case 122:
                    seed = 1;
                    break;
                case 123:
                    seed = 230;
                    break;
                case 124:
                    seed = 146;
                    break;
                case 125:
                    seed = 30;
                    break;
                case 126:
                    seed = 204;
                    break;
                case 127:
                    seed = 155;
                    break;
                case 128:
                    seed = 190;
                    break;
                case 129:
                    seed = 72;
                    break;
                case 130:
                    seed = 20;
                    break;
                case 131:
                    seed = 16;
                    break;
                case 132:
                    seed = 3;
                    break;
                case 133:
                    seed = 249;
                    break;
                case 134:
                    seed = 138;
                    break;
                case 135:
                    seed = 115;
                    break;
                case 136:
                    seed = 37;
                    break;
                case 137:
                    seed = 11;
                    break;
                case 138:
                    seed = 101;
                    break;
                case 139:
                    seed = 66;
                    break;
                case 140:
                    seed = 145;
                    break;
                case 141:
                    seed = 89;
                    break;
                case 142:
                    seed = 118;
                    break;
                case 143:
                    seed = 109;
                    break;
                case 144:
                    seed = 177;
                    break;
                case 145:
                    seed = 42;
                    break;
                case 146:
                    seed = 203;
                    break;
                case 147:
                    seed = 236;
                    break;
                case 148:
                    seed = 144;
                    break;
                case 149:
                    seed = 53;
                    break;
                case 150:
                    seed = 243;
                    break;
                case 151:
                    seed = 39;
                    break;
                case 152:
                    seed = 214;
                    break;
                case 153:
                    seed = 150;
                    break;
                case 154:
                    seed = 159;
                    break;
                case 155:
                    seed = 168;
                    break;
                case 156:
                    seed = 245;
                    break;
                case 157:
                    seed = 254;
                    break;
                case 158:
                    seed = 83;
                    break;
                case 159:
                    seed = 96;
                    break;
                case 160:
                    seed = 180;
                    break;
                case 161:
                    seed = 50;
                    break;
                case 162:
                    seed = 78;
                    break;
                case 163:
                    seed = 238;
                    break;
                case 164:
                    seed = 99;
                    break;
                case 165:
                    seed = 205;
                    break;
                case 166:
                    seed = 91;
                    break;
                case 167:
                    seed = 191;
                    break;
                case 168:
                    seed = 121;
                    break;
                case 169:
                    seed = 213;
                    break;
                case 170:
                    seed = 163;
                    break;
                case 171:
                    seed = 32;
                    break;
                case 172:
                    seed = 117;
                    break;
                case 173:
                    seed = 95;
                    break;
                case 174:
                    seed = 141;
                    break;
                case 175:
                    seed = 174;
                    break;
                case 176:
                    seed = 188;
                    break;
                case 177:
                    seed = 100;
                    break;
                case 178:
                    seed = 166;
                    break;
                case 179:
                    seed = 199;
                    break;
                case 180:
                    seed = 68;
                    break;
                case 181:
                    seed = 122;
                    break;
                case 182:
                    seed = 222;
                    break;
                case 183:
                    seed = 184;
                    break;
                case 184:
                    seed = 140;
                    break;
                case 185:
                    seed = 70;
                    break;
                case 186:
                    seed = 134;
                    break;
                case 187:
                    seed = 209;
                    break;
                case 188:
                    seed = 79;
                    break;
                case 189:
                    seed = 167;
                    break;
                case 190:
                    seed = 175;
                    break;
                case 191:
                    seed = 137;
                    break;
                case 192:
                    seed = 197;
                    break;
                case 193:
                    seed = 94;
                    break;
                case 194:
                    seed = 112;
                    break;
                case 195:
                    seed = 82;
                    break;
                case 196:
                    seed = 187;
                    break;
                case 197:
                    seed = 235;
                    break;
                case 198:
                    seed = 169;
                    break;
                case 199:
                    seed = 40;
                    break;
                case 200:
                    seed = 153;
                    break;
                case 201:
                    seed = 149;
                    break;
                case 202:
                    seed = 251;
                    break;
                case 203:
                    seed = 46;
                    break;
                case 204:
                    seed = 103;
                    break;
                case 205:
                    seed = 171;
                    break;
                case 206:
                    seed = 219;
                    break;
                case 207:
                    seed = 35;
                    break;
                case 208:
                    seed = 200;
                    break;
                case 209:
                    seed = 104;
                    break;
                case 210:
                    seed = 36;
                    break;
                case 211:
                    seed = 223;
                    break;
                case 212:
                    seed = 152;
                    break;
                case 213:
                    seed = 47;
                    break;
                case 214:
                    seed = 181;
                    break;
                case 215:
                    seed = 7;
                    break;
                case 216:
                    seed = 120;
                    break;
                case 217:
                    seed = 129;
                    break;
                case 218:
                    seed = 217;
                    break;
                case 219:
                    seed = 228;
                    break;
                case 220:
                    seed = 106;
                    break;
                case 221:
                    seed = 139;
                    break;
                case 222:
                    seed = 247;
                    break;
                case 223:
                    seed = 253;
                    break;
                case 224:
                    seed = 61;
                    break;
                case 225:
                    seed = 19;
                    break;
                case 226:
                    seed = 73;
                    break;
                case 227:
                    seed = 135;
                    break;
                case 228:
                    seed = 57;
                    break;
                case 229:
                    seed = 85;
                    break;
                case 230:
                    seed = 172;
                    break;
                case 231:
                    seed = 252;
                    break;
                case 232:
                    seed = 244;
                    break;
                case 233:
                    seed = 211;
                    break;
                case 234:
                    seed = 92;
                    break;
                case 235:
                    seed = 130;
                    break;
                case 236:
                    seed = 84;
                    break;
                case 237:
                    seed = 114;
                    break;
                case 238:
                    seed = 234;
                    break;
                case 239:
                    seed = 198;
                    break;
                case 240:
                    seed = 45;
                    break;
                case 241:
                    seed = 25;
                    break;
                case 242:
                    seed = 170;
                    break;
                case 243:
                    seed = 52;
                    break;
                case 244:
                    seed = 33;
                    break;
                case 245:
                    seed = 123;
                    break;
                case 246:
                    seed = 178;
                    break;
                case 247:
                    seed = 227;
                    break;
                case 248:
                    seed = 242;
                    break;
                case 249:
                    seed = 86;
                    break;
                case 250:
                    seed = 90;
                    break;
                case 251:
                    seed = 255;
                    break;
                case 252:
                    seed = 202;
                    break;
                case 253:
                    seed = 12;
                    break;
                case 254:
                    seed = 196;
                    break;
                default:
                    seed = 154;
                    break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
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
            decodedCache[tableIdx] = new String(chars).intern();
        }
        return decodedCache[tableIdx];
    }
}
