/*
 * Holds a key, title, category and path plus a parent SpecNode, all final and set once by the
 * constructor.
 */
package com.lorlator.core.dbtasks;

public class PermissionSpec
{
  final String key;
  final String title;
  final String category;
  final String path;
  final SpecNode parent;

  public PermissionSpec(SpecNode parent, String key, String title, String category, String path)
  {
    this.parent = parent;
    this.key = key;
    this.title = title;
    this.category = category;
    this.path = path;
  }
}
