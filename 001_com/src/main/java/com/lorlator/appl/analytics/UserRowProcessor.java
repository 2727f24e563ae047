/*
 * Row callback that fills one shared AnalyticsUser from the user query rows: user id, locale and,
 * for rows of the configured assignment type, the assignment id and organisation. Each row's
 * primary and secondary role strings are appended through AnalyticsSync.addRoles to the user's
 * role list, which is created on first use, with the organisation's parent code. Because every row
 * writes into the same object, roles from several rows accumulate, while the id and locale take
 * the last row's values.
 */
package com.lorlator.appl.analytics;

import com.lorlator.db.ResultSetReader;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.appl.analyticssync.AnalyticsSync;
import com.lorlator.appl.analyticssync.OrgRecord;
import com.lorlator.util.LocaleConverter;
import com.lorlator.view.ViewContext;
import com.netdimensions.analyticsuser.AnalyticsUser;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.bind.JAXBException;

class UserRowProcessor implements RowCallback {
   final AnalyticsUser analyticsUser;
   final Map roles;
   final boolean strict;
   final String assignmentCode;
   final ObjectFactory factory;
   final String orgCode;
   final Map roleMap;
   final AnalyticsSync owner;
   /**
    * Message text added to the view context when roles are included for a matching organisation;
    * it is set once in the static initializer.
    */
   private static final String logMessage;

   UserRowProcessor(AnalyticsSync owner, AnalyticsUser analyticsUser, Map roles, boolean strict, String assignmentCode, ObjectFactory factory, String orgCode, Map roleMap) {
      this.owner = owner;
      this.analyticsUser = analyticsUser;
      this.roles = roles;
      this.strict = strict;
      this.assignmentCode = assignmentCode;
      this.factory = factory;
      this.orgCode = orgCode;
      this.roleMap = roleMap;
   }

   @Override
   public final void processRow(ResultSet row) throws SQLException {
      int[] flags = ControlFlags.current();
      try {
         String userId = ResultSetReader.readString(row, 1);
         String assignmentId = ResultSetReader.readString(row, 2);
         String orgId = ResultSetReader.readString(row, 3);
         String primaryRoles = ResultSetReader.readString(row, 4);
         String secondaryRoles = ResultSetReader.readString(row, 5);
         String localeId = ResultSetReader.readString(row, 6);
         String assignmentType = ResultSetReader.readString(row, 7);
         this.analyticsUser.setNtsUserId(userId);
         // Column 6 must hold an integer locale number; a null or non-numeric value makes parseInt
         // throw NumberFormatException, which is not caught here.
         this.analyticsUser.setLocale(LocaleConverter.toLocale(Integer.parseInt(localeId)).toString());
         // findOrg can return null, and that case is handled below: no organisation is set, orgKey
         // stays null, and when AnalyticsSync is enabled the roles are skipped.
         OrgRecord org = AnalyticsSync.findOrg(this.owner, this.roles, orgId, this.strict);

         // Only rows whose type matches assignmentCode, ignoring case, set the assignment id and
         // organisation; other rows still contribute roles.
         if(this.assignmentCode.equalsIgnoreCase(assignmentType)) {
            this.analyticsUser.setNtsAssignmentId(assignmentId);
            if(org != null) {
               this.analyticsUser.setAnalyticsOrg(OrgRecord.getOrg(org));
            }
         }

         // The role container is created only once, so roles added by earlier rows are kept.
         if(this.analyticsUser.getAnalyticsRoles() == null) {
            this.analyticsUser.setAnalyticsRoles(this.factory.createAnalyticsRoles());
         }

         this.analyticsUser.setAnalyticsRoles(this.analyticsUser.getAnalyticsRoles());
         String orgKey = org == null?null:OrgRecord.getParentCode(org);
         // Roles are always added unless the loader limits them to users of the configured organisation.
         boolean includeRoles;
         if(!AnalyticsSync.isEnabled(this.owner)) {
            includeRoles = true;
         } else {
            // When AnalyticsSync is enabled, roles are added only if the row's org record holds an
            // organisation whose code equals orgCode, ignoring case.
            includeRoles = org != null && OrgRecord.getOrg(org) != null && this.orgCode.equalsIgnoreCase(OrgRecord.getOrg(org).getOrgCode());
            if(includeRoles && flags == null) {
               ViewContext.addMessage(logMessage);
            }
         }

         if(includeRoles) {
            // Both role strings go into the same list, primaries first.
            AnalyticsSync.addRoles(this.owner, this.roleMap, primaryRoles, orgKey, this.analyticsUser.getAnalyticsRoles().getAnalyticsRole());
            AnalyticsSync.addRoles(this.owner, this.roleMap, secondaryRoles, orgKey, this.analyticsUser.getAnalyticsRoles().getAnalyticsRole());
         }
      } catch (JAXBException e) {
         // JAXBException is rethrown unchecked because processRow declares only SQLException.
         throw new RuntimeException(e);
      }
   }

   static {
      // Decodes the obfuscated message text.
      char[] chars = "".toCharArray();
      int index = 0;
      do {
         int key;
         switch(index % 7) {
         case 0:
            key = 248;
            break;
         case 1:
            key = 85;
            break;
         case 2:
            key = 151;
            break;
         case 3:
            key = 169;
            break;
         case 4:
            key = 151;
            break;
         case 5:
            key = 114;
            break;
         default:
            key = 170;
         }

         chars[index] = (char)(chars[index] ^ (89 ^ key));
         ++index;
      } while(index < chars.length);

      logMessage = (new String(chars)).intern();
   }
}
