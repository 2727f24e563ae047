/*
 * Wraps an organization as a leaf tree node with an empty child collection, in the shape of a
 * Guava Function from organizations to nodes.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;

import java.util.Collections;

class OrgNodeFunction implements Function<Organization3, OrgTreeNode>
{
  final OrgLoader owner;

  OrgNodeFunction(final OrgLoader owner)
  {
    this.owner = owner;
  }

  @Override
  public final OrgTreeNode apply(final Organization3 object)
  {
    return new OrgTreeNode(object, Collections.emptySet());
  }
}
