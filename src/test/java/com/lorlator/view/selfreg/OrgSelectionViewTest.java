/*
 * Renders OrgSelectionView for three organizations and checks the names of the choice fields and
 * the selectedOrgCount value on the page. Two of the organizations have a path starting with
 * "root/", and the third lies elsewhere. The selection limit is set to 5 through ContextSettings.
 */
package com.lorlator.view.selfreg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class OrgSelectionViewTest {

	/**
	 * The helper builds an organization with only its id and path set.
	 */
	private static Organization2 organization(final String id, final String path) {
		final Organization2 organization = new Organization2(id);
		organization.setPath(path);
		return organization;
	}

	/** SetSelfRegistrationTX reads the choices org1 up to the one before selectedOrgCount. */
	@Test
	void theChoiceCountCoversTheShownOrganizationsOnly() {
		final Properties values = new Properties();
		// A limit of 5 is above the three organizations given, so the limit does not cut the
		// choices here.
		values.setProperty("accessPolicy.organizationSelectionLimit", "5");
		final ViewContext context = TestPageContext.create("SetSelfRegistrationTX", Collections.emptyMap());
		// "other" has the path elsewhere/other/, outside the root path "root/".
		new OrgSelectionView("u1", "secret", List.of(organization("sales", "root/sales/"),
				organization("other", "elsewhere/other/"), organization("support", "root/support/")),
				List.of("sales"), "root/", new ContextSettings(values), null, 2).formatBody(context);
		final String page = context.getPageBuffer().toString();
		// The fields org1 and org2 are present for the two organizations under "root/", and org3
		// is absent.
		assertTrue(page.contains("name='org2'"), page);
		assertFalse(page.contains("name='org3'"), page);
		// A selectedOrgCount of 3 means the fields org1 and org2 are read, one per shown
		// organization.
		assertTrue(page.matches("(?s).*name='selectedOrgCount'[^>]*value='3'.*"), page);
	}
}
