/*
 * Node in a report hierarchy that holds its parent, its name, a full path computed once at
 * construction and a mutable label.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.catalog.CatalogEntry;

public class ReportNode {
  private ReportNode parent;
  private String name;
  private String fullPath;
  private String label;
  
  ReportNode(ReportNode parent, String name) {
    this.parent = parent;
    this.name = name;
    // A root node's path is its own name. A child's path joins the parent's full path with its
    // name through CatalogEntry.joinPath; for example, parent path a and name b give joinPath("a",
    // "b").
    this.fullPath = name;
    if(parent != null) {
      this.fullPath = CatalogEntry.joinPath(parent.fullPath, name);
    }
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public String getName() {
    return this.name;
  }

  public ReportNode getParent() {
    return this.parent;
  }
  
  public String getFullPath() {
    return this.fullPath;
  }
  
  /**
   * Equality rests only on the full path, so nodes with equal paths are equal even when their
   * parents are different objects. equals and hashCode stay consistent because both use fullPath,
   * which never changes after construction.
   */
  @Override public boolean equals(Object obj) {
    if (obj instanceof ReportNode) {
      return ((ReportNode) obj).fullPath.equals(this.fullPath);
    }
    return false;
  }
  
  @Override public int hashCode() {
    return this.fullPath.hashCode();
  }
}
