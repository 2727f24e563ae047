package com.lorlator.appl.organization;

/**
 * Owner of the helpers that collect the organizations a user may reach (OrgRowCollector, PairToAdapterFunction, ESignatureRowFunction).
 */
public class AccessibleIdCollector
{
}
