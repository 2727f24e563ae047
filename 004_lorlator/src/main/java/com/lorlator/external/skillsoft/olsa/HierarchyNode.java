/*
 * Represents one node of a named tree, with a path built from its ancestors and a settable display
 * label.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.catalog.CatalogEntry;

public class HierarchyNode
{
  private HierarchyNode parent;
  private String path;
  private String name;
  private String label;
  
  /**
   * A root keeps its name as its path, while a child joins its parent's path with its own name.
   */
  HierarchyNode(HierarchyNode parent, String name)
  {
    this.parent = parent;
    this.name = name;
    this.path = name;
    if (parent != null) {
      this.path = CatalogEntry.joinPath(parent.path, name);
    }
  }
  
  public void setLabel(String aLabek) {
    this.label = aLabek;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public String getName() {
    return this.name;
  }
  
  public HierarchyNode getParent() {
    return this.parent;
  }
  
  public String getPath() {
    return this.path;
  }
  
  /**
   * Equality uses only path, so nodes with the same path but different labels count as one in sets
   * and maps. A null path makes hashCode throw NullPointerException.
   */
  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof HierarchyNode)) {
      HierarchyNode otherNode = (HierarchyNode)other;
      return otherNode.path.equals(this.path);
    }
    
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return this.path.hashCode();
  }
}
