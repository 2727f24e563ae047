/*
 * Gson type token capturing List<OrganizationUnit> for generic deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.appl.organization.OrganizationUnit;

import java.util.List;

final class OrganizationListToken extends TypeToken<List<OrganizationUnit>> {
}
