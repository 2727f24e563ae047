/*
 * Turns each result row into a JAXB User and appends it to a shared Users list. Each User gets its
 * role, organizations, eight attributes, employee number and phone. Organizations come from
 * DynamicAttributeMapper, which looks up organizationsById, and the attributes come from fixed
 * pairs of columns. A per-instance row counter writes an info log line every 100 rows.
 * JAXBException from object creation is rethrown unchecked.
 */
package com.lorlator.custom.users.load;

import com.lorlator.appl.user.GenderCode;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.logging.LoggerFactory;
import com.netdimensions._2010._08.users.Gender;
import com.netdimensions._2010._08.users.ObjectFactory;
import com.netdimensions._2010._08.users.Role;
import com.netdimensions._2010._08.users.User;
import com.netdimensions._2010._08.users.Users;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;

final class UserRowProcessor implements RowProcessor {
    
    final ObjectFactory objectFactory;
    final Map organizationsById;
    final Users users;
    /**
     * Text appended after the running row count in each progress log line; it is set once, when
     * the class loads.
     */
    private static final String progressSuffix;
    
    /**
     * Counts the rows this instance has added as users; it is never reset, so it runs across every
     * row passed to the same instance.
     */
    private int rowCount;
    
    static {
        // Decode the encoded progress message suffix
        final char[] chars = "".toCharArray();
        // Each character is XORed with 113 XOR a key picked by its index mod 7, so index 7 reuses
        // the key of index 0.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 234;
                    break;
                case 1:
                    key = 255;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 190;
                    break;
                case 4:
                    key = 14;
                    break;
                case 5:
                    key = 253;
                    break;
                default:
                    key = 231;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (113 ^ key));
        }
        progressSuffix = new String(chars).intern();
    }
    
    UserRowProcessor(final ObjectFactory objectFactory, final Map organizationsById, final Users users) {
        
        this.objectFactory = objectFactory;
        this.organizationsById = organizationsById;
        this.users = users;
        this.rowCount = 0;
    }

    @Override
    public final void processRow(final ResultSet resultSet) throws SQLException {
        
        try {
            // Every column is read by position, so the query's select list must match this layout:
            // columns 1 to 10 here, 11 to 26 for attributes, then 27 and 28.
            final String userId = ResultSetReader.getString(resultSet, 1);
            final String familyName = ResultSetReader.getString(resultSet, 2);
            final String givenName = ResultSetReader.getString(resultSet, 3);
            final String otherName = ResultSetReader.getString(resultSet, 4);
            final GenderCode gender = GenderCode.fromCode(ResultSetReader.getString(resultSet, 5));
            final String email = ResultSetReader.getString(resultSet, 6);
            // Column 7 is read with getInt, so under JDBC a SQL NULL arrives here as 0.
            final Locale locale = LocaleConverter.toLocale(resultSet.getInt(7));
            final String roleId = ResultSetReader.getString(resultSet, 8);
            final String roleName = ResultSetReader.getString(resultSet, 9);
            final String organizationId = ResultSetReader.getString(resultSet, 10);
            
            final User user = objectFactory.createUser();
            
            user.setId(userId);
            user.setFamilyName(familyName);
            user.setGivenName(givenName);
            user.setOtherName(otherName);
            
            // Only the FEMALE and MALE codes set a gender; any other result from fromCode leaves
            // the User's gender unset.
            if (gender == GenderCode.FEMALE) {
                user.setGender(Gender.FEMALE);
            }
            else if (gender == GenderCode.MALE) {
                user.setGender(Gender.MALE);
            }
            
            user.setEmail(email);
            user.setLocale(locale.toString());
            
            // A Role is created and attached for every row, whatever roleId and roleName hold.
            final Role role = objectFactory.createRole();
            
            role.setId(roleId);
            role.setName(roleName);
            
            user.setRole(role);
            
            // Passes the user's own organization list, which JAXB returns live, so the mapper adds
            // into it directly using organizationId and the lookup map.
            DynamicAttributeMapper.addOrganizations(objectFactory, organizationsById, organizationId, user.getOrganization());
            
            /* Eight dynamic attributes, each built from a pair of consecutive columns. */
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(11), resultSet.getString(12)));
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(13), resultSet.getString(14)));
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(15), resultSet.getString(16)));
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(17), resultSet.getString(18)));
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(19), resultSet.getString(20)));
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(21), resultSet.getString(22)));
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(23), resultSet.getString(24)));
            // Attributes are appended in column order, so the list always ends up with eight
            // entries per user from these calls.
            user.getAttribute().add(DynamicAttributeMapper.createAttribute(objectFactory, resultSet.getString(25), resultSet.getString(26)));
            
            
            user.setEmployeeNumber(ResultSetReader.getString(resultSet, 27));
            user.setPhone(ResultSetReader.getString(resultSet, 28));
            
            // The user is added only after every column has been read, so a row whose read throws
            // adds nothing and does not advance rowCount.
            users.getUser().add(user);
            
            rowCount++;
            
            // The count is incremented first, so the 100th, 200th and later multiples log, while
            // for example the 150th row does not.
            if(rowCount % 100 == 0) {
                LoggerFactory.getLogger().info(rowCount+progressSuffix);
            }
            
        }
        catch (JAXBException e) {
            // processRow may throw only SQLException, so the JAXB failure is wrapped unchecked and
            // ends processing of the row set.
            throw new RuntimeException(e);
        }
    }
}
