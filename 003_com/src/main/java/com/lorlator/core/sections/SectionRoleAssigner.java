/*
 * Sets the instructor role on the context's layout configuration and saves that same role value
 * through a section DAO. Nothing happens unless a context is given and its settings enable
 * instructor roles. Otherwise the role is chosen by whether modules are enabled, written to the
 * in-memory attribute first, then saved as a single property under a fixed setting name.
 */
package com.lorlator.core.sections;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.SectionDaos;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.layout.config.roles.instructor.InstructorRole;
import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

public class SectionRoleAssigner implements RoleUpdater {

    /**
     * Computed once when the class loads and passed as the setting name on every save in
     * assignInstructorRole.
     */
    private static final String settingName;

    static {
        // XOR-decodes the constant with a rotating 7-entry key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 198;
                    break;
                case 1:
                    key = 132;
                    break;
                case 2:
                    key = 210;
                    break;
                case 3:
                    key = 160;
                    break;
                case 4:
                    key = 193;
                    break;
                case 5:
                    key = 83;
                    break;
                default:
                    key = 229;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (242 ^ key));
        }
        settingName = new String(chars).intern();
    }

    @Override
    public final void assignInstructorRole(Connection connection, ContextManager ctx) throws IOException {
        // The null check comes first so getSettings is never called on a null context.
        if (ctx == null || !ctx.getSettings().usesInstructorRoles()) {
            return;
        }

        ContextSettings config = ctx.getLayoutConfig();
        // With modules enabled the MODULES_INSTRUCTOR value is chosen, otherwise INSTRUCTOR.
        String roleValue = config.modules.isEnabled() ? InstructorRole.MODULES_INSTRUCTOR.getValue() : InstructorRole.INSTRUCTOR.getValue();

        config.roleAttribute.setValue(config.attributeValues, roleValue);

        Properties metadata = new Properties();
        // The saved property is keyed by the role attribute's name, matching the value just set in
        // memory.
        metadata.setProperty(config.roleAttribute.getName(), roleValue);

        new SectionDaos.SectionDao(connection).saveProperties(metadata, settingName, ctx);
    }
}
