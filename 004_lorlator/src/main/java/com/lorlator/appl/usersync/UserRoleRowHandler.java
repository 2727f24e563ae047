/*
 * Row callback that fills one shared AnalyticsUser from role-assignment rows. It sets the user id
 * and locale, and, for rows whose user type matches targetType, the assignment id and
 * organisation. It then adds the target and operator role keys from columns 4 and 5 to the user's
 * role list through AnalyticsSync.addRoles. When AnalyticsSync.isEnabled is false this happens for
 * every row; when it is true, only for rows whose found org code matches orgCode. Each row
 * overwrites the user's single-valued fields, so the last row processed sets them.
 */
package com.lorlator.appl.usersync;

import com.lorlator.appl.analyticssync.AnalyticsSync;
import com.lorlator.appl.analyticssync.OrgRecord;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.LocaleConverter;
import com.lorlator.view.ViewContext;
import com.netdimensions.analyticsuser.AnalyticsUser;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.bind.JAXBException;

class UserRoleRowHandler implements RowProcessor {
    final AnalyticsUser analyticsUser;
    final Map orgMap;
    final boolean includeSubOrgs;
    final String targetType;
    final ObjectFactory objectFactory;
    final String orgCode;
    final Map roleMap;
    final AnalyticsSync owner;
    private static final String message;

    UserRoleRowHandler(AnalyticsSync owner, AnalyticsUser analyticsUser, Map orgMap, boolean includeSubOrgs, String targetType, ObjectFactory objectFactory, String orgCode, Map roleMap) {
        this.owner = owner;
        this.analyticsUser = analyticsUser;
        this.orgMap = orgMap;
        this.includeSubOrgs = includeSubOrgs;
        this.targetType = targetType;
        this.objectFactory = objectFactory;
        this.orgCode = orgCode;
        this.roleMap = roleMap;
    }

    @Override
    public final void processRow(ResultSet set) throws SQLException {
        boolean primaryFlag = RuntimeFlags.primary();

        try {
            String ntsUserId = ResultSetReader.readString(set, 1);
            String ntsAssignmentId = ResultSetReader.readString(set, 2);
            String ntsOrgId = ResultSetReader.readString(set, 3);
            String ntsRoleKeyForTarget = ResultSetReader.readString(set, 4);
            String ntsRoleKeyForOperator = ResultSetReader.readString(set, 5);
            String ntsLocaleId = ResultSetReader.readString(set, 6);
            String ntsUserType = ResultSetReader.readString(set, 7);

            this.analyticsUser.setNtsUserId(ntsUserId);
            // Column 6 must hold an integer locale id. A null or non-numeric value throws
            // NumberFormatException out of processRow, since only JAXBException is caught.
            this.analyticsUser.setLocale(LocaleConverter.toLocale(Integer.parseInt(ntsLocaleId)).toString());
            OrgRecord org = AnalyticsSync.findOrg(this.owner, this.orgMap, ntsOrgId, this.includeSubOrgs);
            // The call is made on targetType, so a null user type is simply no match, but
            // targetType itself must not be null.
            if (this.targetType.equalsIgnoreCase(ntsUserType)) {
                this.analyticsUser.setNtsAssignmentId(ntsAssignmentId);
                if (org != null) {
                    this.analyticsUser.setAnalyticsOrg(OrgRecord.getOrg(org));
                }
            }

            // The role container is created only when absent, normally on the first row, so later
            // rows append to the same list.
            if (this.analyticsUser.getAnalyticsRoles() == null) {
                this.analyticsUser.setAnalyticsRoles(this.objectFactory.createAnalyticsRoles());
            }

            this.analyticsUser.setAnalyticsRoles(this.analyticsUser.getAnalyticsRoles());
            // The parent code of the found org, or null when no org was found, is the org code
            // passed with each role key.
            String ntsOrgCode = org == null ? null : OrgRecord.getParentCode(org);
            boolean haveNoOp = false;
            // haveNoOp decides whether roles are added. It is always set when isEnabled is false;
            // when isEnabled is true, it is set only if the found org's own code equals orgCode,
            // ignoring case. For example, with sync enabled and no org found, no roles are added
            // for that row.
            if (AnalyticsSync.isEnabled(this.owner)) {
                if (org != null && OrgRecord.getOrg(org) != null) {
                    if (this.orgCode.equalsIgnoreCase(OrgRecord.getOrg(org).getOrgCode())) {
                        haveNoOp = true;
                        // When the primary flag is false, a matching org also shows the class's
                        // static message through ViewContext.
                        if (!primaryFlag) {
                            ViewContext.show(message);
                        }
                    }
                }
            } else {
                haveNoOp = true;
            }

            if (haveNoOp) {
                // Both role columns are added in turn to the same role list, target first and then
                // operator, each with the same org code.
                AnalyticsSync.addRoles(this.owner, this.roleMap, ntsRoleKeyForTarget, ntsOrgCode, this.analyticsUser.getAnalyticsRoles().getAnalyticsRole());
                AnalyticsSync.addRoles(this.owner, this.roleMap, ntsRoleKeyForOperator, ntsOrgCode, this.analyticsUser.getAnalyticsRoles().getAnalyticsRole());
            }

        } catch (JAXBException e) {
            // A JAXBException from the try block is rethrown unchecked, because processRow
            // declares only SQLException.
            throw new RuntimeException(e);
        }
    }


    static {
		// Decodes the message text in place.
		char[] data = "".toCharArray();
		int idx = 0;
		do {
			int ctrl = idx % 7;
			int key;
			switch (ctrl) {
			case 0:
				key = 0xAC;
				break;
			case 1:
				key = 0xC6;
				break;
			case 2:
				key = 0x8B;
				break;
			case 3:
				key = 0x3D;
				break;
			case 4:
				key = 0xA6;
				break;
			case 5:
				key = 0xAB;
				break;
			default:
				key = 0x75;
				break;
			}
	
			data[idx] = (char) (data[idx] ^ (0xB6 ^ key));
			idx++;
		} while (idx < data.length);
	
		message = new String(data).intern();
    }
}
