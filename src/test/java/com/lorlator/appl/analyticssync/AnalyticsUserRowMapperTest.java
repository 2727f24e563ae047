/*
 * Builds analytics users from literal SELECT rows through the org, role and user row mappers,
 * which share a factory and two maps. The org mapper fills the organization map and the role
 * mapper fills the role map. The user mapper then reads both maps to attach the team's
 * organization and copies of the matching roles. A second user mapper runs in strict mode to show
 * that the team lookup is then case-sensitive.
 */
package com.lorlator.appl.analyticssync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorlator.db.RowProcessor;
import com.netdimensions.analyticsuser.AnalyticsRole;
import com.netdimensions.analyticsuser.AnalyticsUser;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The analytics user as its row mappers build it: the organization of the user's team (matched
 * ignoring case unless the match is strict) and a copy of each of the user's roles bound to the
 * team's parent organization or to none.
 */
class AnalyticsUserRowMapperTest {

	private final ObjectFactory factory = new ObjectFactory();

	@Test
	void buildsTheUserWithItsOrganizationAndRoles() throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""))) {
			final AnalyticsSync sync = new AnalyticsSync(false);
			final Map orgs = new HashMap();
			// A SELECT of literal values gives exactly one row without touching any table. Its
			// columns go to the mapper in this order.
			run(connection, new AnalyticsOrgRowMapper(sync, factory, orgs),
					"SELECT 'T1', NULL, 'Team one', 'ORG-A', 'Y', 'PARENT-1', 'Parent'");
			final Map roles = new HashMap();
			final AnalyticsRoleRowMapper roleMapper = new AnalyticsRoleRowMapper(sync, factory, roles);
			// R1 is bound to PARENT-1, the parent of team T1, so it qualifies for a user of that
			// team.
			run(connection, roleMapper, "SELECT 'R1', 'A-R1', 'PARENT-1', 'Manager', 'Team manager', NULL");
			// R2 is bound to OTHER, so it is expected to be left off the user.
			run(connection, roleMapper, "SELECT 'R2', 'A-R2', 'OTHER', 'Auditor', 'Auditor', 'x'");

			final AnalyticsUser user = new AnalyticsUser();
			// The row's team code is 't1' while the organization was stored as 'T1'. Because
			// strict is false here, the two still match.
			run(connection, new AnalyticsUserRowMapper(sync, user, orgs, false, "PGM", factory, "ORG-A", roles),
					"SELECT 'u1', 'A1', 't1', 'R1', 'R2', '1', 'pgm'");

			assertEquals("u1", user.getNtsUserId());
			assertEquals("A1", user.getNtsAssignmentId());
			assertEquals("ORG-A", user.getAnalyticsOrg().getOrgCode());
			final List<AnalyticsRole> added = user.getAnalyticsRoles().getAnalyticsRole();
			assertEquals(1, added.size());
			assertEquals("Team manager", added.get(0).getRoleName());
			// The user gets a new copy of the stored role, not the stored object itself.
			assertNotSame(RoleRecord.getRole((RoleRecord) roles.get("R1")), added.get(0));

			final AnalyticsUser strict = new AnalyticsUser();
			// Same team code 't1', but with strict set to true it no longer matches 'T1', so no
			// organization is set.
			run(connection, new AnalyticsUserRowMapper(sync, strict, orgs, true, "PGM", factory, "ORG-A", roles),
					"SELECT 'u2', 'A2', 't1', NULL, NULL, '1', 'pgm'");
			assertNull(strict.getAnalyticsOrg());
		}
	}

	/**
	 * Sends every row of the query to the processor in order, then closes the result set and
	 * statement.
	 */
	private static void run(final Connection connection, final RowProcessor processor, final String select) throws Exception {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(select)) {
			while (rs.next()) {
				processor.processRow(rs);
			}
		}
	}
}
