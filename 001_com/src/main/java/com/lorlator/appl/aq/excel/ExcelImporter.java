/*
 * Reads import data from an .xls workbook: items from the second sheet, and categories, records
 * and attributes from the first sheet, using fixed column positions. Each read method opens its
 * sheet by index and walks rows with POI's row iterator. On the first sheet, rows 0 and 1 are
 * headers and are normally skipped. readRecords and readAttributes take maps that turn subcategory
 * names and record keys into ids. A static enabled flag is shared by all instances; while it is
 * false, every method reads only its first row or column and stops.
 */
package com.lorlator.appl.aq.excel;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.dataimport.ImportRecord;
import com.lorlator.appl.dataimport.ImportCategory;
import com.lorlator.appl.dataimport.ImportAttribute;
import com.lorlator.appl.dataimport.model.ImportItem;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public final class ExcelImporter
  implements ImportSource
{
  private static final int VALUE_ROW = 1;
  private static final int NAME_ROW = 2;
  private static final int CATEGORY_COLUMN = 9;
  private static final int ITEM_COLUMN = 10;
  private static final int CODE_COLUMN = 11;
  private static final int KEY_COLUMN = 12;
  private static final int NOTE_COLUMN = 13;
  private static final int FIRST_ATTRIBUTE_COLUMN = 14;
  /**
   * Columns 1 to 7 of the item sheet; each one becomes one item, with its code in row 1 and its
   * name in row 2.
   */
  private static final Integer[] COLUMN_INDEXES = { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7) };
  private final HSSFWorkbook workbook;
  private static final int DATA_START_ROW = 2;
  /**
   * Static, so one setting applies to every instance; the static initializer sets it to true.
   */
  private static boolean enabled;
  /**
   * Assigned in the static initializer and added as a view warning when readCategories reads a
   * header row while disabled.
   */
  private static final String warningText;
  
  public ExcelImporter(HSSFWorkbook workbook)
  {
    this.workbook = workbook;
  }
  
  @Override
  public List<ImportItem> readItems()
  {
    List items = new ArrayList();
    boolean disabled = isDisabled();
    Sheet sheet = this.workbook.getSheetAt(1);
    for (Integer field : COLUMN_INDEXES)
    {
      ImportItem item = new ImportItem();
      // The numeric cell is cast to int, so a value of 12.7 gives the code "12".
      int value = (int)sheet.getRow(1).getCell(field.intValue()).getNumericCellValue();
      item.setCode(String.valueOf(value));
      item.setName(sheet.getRow(2).getCell(field.intValue()).getStringCellValue());
      StringBuilder buffer = new StringBuilder();
      for (Row row : sheet)
      {
        // Normally only rows after row 2 feed the description. When disabled, every row qualifies
        // but the loop breaks at once, so only row 0's cell is used.
        if ((row.getRowNum() > 2) || (disabled))
        {
          // Each cell is followed by a space, so cells "a" and "b" give the description "a b ".
          buffer.append(row.getCell(field.intValue()).getStringCellValue() + " ");
          if (disabled) {
            break;
          }
        }
      }
      item.setDescription(buffer.toString());
      
      items.add(item);
      if (disabled) {
        break;
      }
    }
    if (ViewContext.getCurrent() != null) {
      setEnabled(!disabled);
    }
    return items;
  }
  
  @Override
  public List<TreeNode<ImportCategory>> readCategories()
  {
    // LinkedHashMap keeps categories in first-seen row order; each key maps to its list of
    // distinct subcategory names.
    Map categories = new LinkedHashMap();
    boolean disabled = isDisabled();
    Sheet sheet = this.workbook.getSheetAt(0);
    for (Row row : sheet)
    {
      // Header rows are skipped normally. When disabled, a warning is added and the header row
      // itself is read as data.
      if (row.getRowNum() < 2)
      {
        if (!disabled) {
          continue;
        }
        ViewContext.addWarning(warningText);
      }
      String category = row.getCell(9).getStringCellValue();
      if (categories.get(category) == null) {
        categories.put(category, new ArrayList());
      }
      String subCategory = row.getCell(10).getStringCellValue();
      // The contains check keeps each subcategory once per category, however many rows repeat it.
      if (!((List)categories.get(category)).contains(subCategory)) {
        ((List)categories.get(category)).add(subCategory);
      }
      if (disabled) {
        break;
      }
    }
    List tree = new ArrayList();
    for (Map.Entry entry : (Set<Map.Entry>)categories.entrySet())
    {
      ImportCategory category = new ImportCategory();
      category.setName((String)entry.getKey());
      List children = new ArrayList();
      for (String subCategoryName : (List<String>)entry.getValue())
      {
        ImportCategory subCategory = new ImportCategory();
        subCategory.setName(subCategoryName);
        // Subcategories are leaves, so the result is a two-level tree.
        children.add(new TreeNode(subCategory, Collections.emptyList()));
        if (disabled) {
          break;
        }
      }
      tree.add(new TreeNode(category, children));
      if (disabled) {
        break;
      }
    }
    return tree;
  }
  
  @Override
  public List<ImportRecord> readRecords(Map<String, String> subCategories)
  {
    List records = new ArrayList();
    boolean disabled = isDisabled();
    Sheet sheet = this.workbook.getSheetAt(0);
    for (Row row : sheet)
    {
      if ((row.getRowNum() < 2) && (!disabled)) {
        continue;
      }
      ImportRecord record = new ImportRecord();
      // The subcategory name in column 10 is turned into the category id through the caller's map.
      record.setCategoryId(subCategories.get(row.getCell(10).getStringCellValue()));
      record.setCode(row.getCell(11).getStringCellValue());
      record.setKey(row.getCell(12).getStringCellValue());
      record.setNote(row.getCell(13).getStringCellValue());
      records.add(record);
      if (disabled) {
        break;
      }
    }
    return records;
  }
  
  @Override
  public List<ImportAttribute> readAttributes(Map<String, String> records, List<String> definitions)
  {
    boolean disabled = isDisabled();
    List attributes = new ArrayList();
    Sheet sheet = this.workbook.getSheetAt(0);
    for (Row row : sheet)
    {
      if ((row.getRowNum() < 2) && (!disabled)) {
        continue;
      }
      // Attribute columns start at 14, and column 14+i holds the value for definitions.get(i);
      // with two definitions, columns 14 and 15 are read.
      for (int i = 0; i < definitions.size(); i++)
      {
        Cell cell = row.getCell(14 + i);
        // A missing cell counts as empty, so the blank check below skips it, just like a blank
        // cell.
        String value = cell == null ? "" : cell.getStringCellValue();
        if (!StringUtils.isBlank(value))
        {
          ImportAttribute attribute = new ImportAttribute();
          attribute.setValue(value);
          // The row's key in column 12 is turned into the record id through the caller's map.
          attribute.setRecordId(records.get(row.getCell(12).getStringCellValue()));
          attribute.setDefinition(definitions.get(i));
          attributes.add(attribute);
        }
        // When disabled, the method returns after checking only the first definition column of the
        // first row.
        if (disabled) {
          return attributes;
        }
      }
    }
    return attributes;
  }
  
  public static void setEnabled(boolean enabled)
  {
    ExcelImporter.enabled = enabled;
  }
  
  public static boolean isEnabled()
  {
    return enabled;
  }
  
  public static boolean isDisabled()
  {
    return !isEnabled();
  }
  
  static
  {
    // Runs before warningText is built, so importers start out enabled.
    setEnabled(true);
    // Decodes the string constant in place; a string of at most one char is decoded before the length check.
    char[] cArray = "".toCharArray();
    int n = cArray.length;
    int i = 0;
    boolean decodeNext = n <= 1;
    while (true)
    {
      if (decodeNext)
      {
        int key;
        // The key cycles through seven values by index, so position 7 reuses the key of position
        // 0. Each key is XORed with 30 before it is applied.
        switch (i % 7)
        {
          case 0:
            key = 188;
            break;
          case 1:
            key = 72;
            break;
          case 2:
            key = 39;
            break;
          case 3:
            key = 181;
            break;
          case 4:
            key = 108;
            break;
          case 5:
            key = 157;
            break;
          default:
            key = 169;
            break;
        }
        cArray[i] = ((char)(cArray[i] ^ (30 ^ key)));
        i++;
        decodeNext = false;
        continue;
      }
      if (n <= i) {
        break;
      }
      decodeNext = true;
    }
    warningText = new String(cArray).intern();
  }
}
