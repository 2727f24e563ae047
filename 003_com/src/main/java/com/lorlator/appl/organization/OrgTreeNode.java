/*
 * Holds an organization together with its child nodes in final fields, so a tree of these can be
 * walked recursively.
 */
package com.lorlator.appl.organization;

import java.util.Collection;

public final class OrgTreeNode
{
  public final Organization3 org;
  public final Collection<OrgTreeNode> children;

  public OrgTreeNode(Organization3 org, Collection<OrgTreeNode> children)
  {
    this.org = org;
    this.children = children;
  }
}
