/*
 * Builds one User per result-set row from fixed column positions and appends it to the shared
 * Users set. Column 1 is the id, 2 to 4 the names, 5 a gender code, 6 the email and 7 an int
 * locale. Columns 8 and 9 are the role, 10 the organization, 11 to 26 eight attribute name/value
 * pairs and 27 the employee number. Progress is logged every hundred rows. A JAXBException is
 * rethrown unchecked because processRow declares only SQLException.
 */
package com.lorlator.appl.user;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.logging.LoggerFactory;
import com.netdimensions._2005._10.users.Gender;
import com.netdimensions._2005._10.users.ObjectFactory;
import com.netdimensions._2005._10.users.Role;
import com.netdimensions._2005._10.users.User;
import com.netdimensions._2005._10.users.Users;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;

final class UserRowProcessor implements RowProcessor {
    final ObjectFactory factory;
    /**
     * Passed to AttributeFactory.fillOrganization to resolve each row's organization key.
     */
    final Map organizationMap;
    final Users userSet;

    private int rowCount;

    UserRowProcessor(ObjectFactory factory, Map organizationMap,
            Users userSet) {
        this.factory = factory;
        this.organizationMap = organizationMap;
        this.userSet = userSet;
        // The counter is per instance, so logging counts only rows this processor has seen.
        this.rowCount = 0;

    }

    @Override
    public final void processRow(ResultSet row) throws SQLException {
        try {
            String userPK = ResultSetReader.readString(row, 1);
            String familyName = ResultSetReader.readString(row, 2);
            String givenName = ResultSetReader.readString(row, 3);
            String otherName = ResultSetReader.readString(row, 4);
            GenderCode genderCode = GenderCode.fromCode(ResultSetReader
                    .readString(row, 5));
            String email = ResultSetReader.readString(row, 6);
            Locale locale = LocaleConverter.toLocale(row.getInt(7));
            String rolePK = ResultSetReader.readString(row, 8);
            String roleTitle = ResultSetReader.readString(row, 9);
            String organizationPK = ResultSetReader.readString(row, 10);

            User user = this.factory.createUser();

            user.setId(userPK);
            user.setFamilyName(familyName);
            user.setGivenName(givenName);
            user.setOtherName(otherName);
            // Only FEMALE and MALE set a gender; any other decoded code leaves it unset.
            if (genderCode == GenderCode.FEMALE) {
                user.setGender(Gender.FEMALE);
            }
            else if (genderCode == GenderCode.MALE) {
                user.setGender(Gender.MALE);
            }
            user.setEmail(email);
            // Stored as the Locale's string form, built from the int in column 7.
            user.setLocale(locale.toString());

            Role rr = this.factory.createRole();
            rr.setId(rolePK);
            rr.setName(roleTitle);
            user.setRole(rr);

            // Fills the user's organization list from organizationMap using the key in column 10.
            AttributeFactory.fillOrganization(this.factory, this.organizationMap,
                    organizationPK, user.getOrganization());
            // Attribute columns 11 to 26 are read with row.getString directly, not through
            // ResultSetReader; each pair gives one attribute name and its value.
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(11), row.getString(12)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(13), row.getString(14)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(15), row.getString(16)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(17), row.getString(18)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(19), row.getString(20)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(21), row.getString(22)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(23), row.getString(24)));
            user.getAttribute().add(
                    AttributeFactory.createAttribute(this.factory,
                            row.getString(25), row.getString(26)));

            user.setEmployeeNumber(ResultSetReader.readString(row, 27));

            this.userSet.getUser().add(user);

            this.rowCount++;
            // For example, rows 100 and 200 are logged, but row 150 is not.
            if (this.rowCount % 100 == 0) {
                LoggerFactory.getLogger().info(
                        this.rowCount + logSuffix);
            }
        }
        catch (JAXBException err) {
            throw new RuntimeException(err);
        }
    }

    /**
     * Suffix for the progress log line, computed once when the class is initialized.
     */
    private static final String logSuffix = decode(""); //$NON-NLS-1$

    // XOR cipher over the stored message literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The mask repeats every seven characters, and each character is XORed with 185 XOR
            // the chosen mask, so running decode twice returns the input.
            switch (i % 7) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 144;
                    break;
                case 2:
                    key = 172;
                    break;
                case 3:
                    key = 212;
                    break;
                case 4:
                    key = 89;
                    break;
                case 5:
                    key = 248;
                    break;
                default:
                    key = 162;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (185 ^ key));
        }
        // Interning returns the pooled instance for equal strings.
        return new String(chars).intern();
    }
}
