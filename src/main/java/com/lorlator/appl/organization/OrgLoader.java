package com.lorlator.appl.organization;

/**
 * Owner of the organization node function (OrgNodeFunction).
 */
public class OrgLoader
{
}
