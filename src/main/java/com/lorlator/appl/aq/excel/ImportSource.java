package com.lorlator.appl.aq.excel;

import com.lorlator.appl.dataimport.ImportAttribute;
import com.lorlator.appl.dataimport.ImportCategory;
import com.lorlator.appl.dataimport.ImportRecord;
import com.lorlator.appl.dataimport.model.ImportItem;
import com.lorlator.tree.TreeNode;

import java.util.List;
import java.util.Map;

/**
 * A source of data to import: its items, its category tree, its records and their attribute values.
 */
public interface ImportSource
{
  /**
   * The maps passed to readRecords and readAttributes carry category and record ids, so those are
   * obtained before these reads.
   */
  List<ImportItem> readItems();

  List<TreeNode<ImportCategory>> readCategories();

  /**
   * The map gives the category id of each subcategory name.
   */
  List<ImportRecord> readRecords(Map<String, String> subCategories);

  /**
   * The map gives the record id of each record key; entry i of definitions names the value read
   * from the i-th attribute column.
   */
  List<ImportAttribute> readAttributes(Map<String, String> records, List<String> definitions);
}
