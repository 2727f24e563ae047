package com.lorlator.view.section;

import com.google.common.collect.Lists;
import com.lorlator.util.JQuery;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;
import com.lorlator.view.component.table.TableRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;

/**
 * Page section that renders a title, an introduction line and a table body.
 */
public class TableSection extends BasePage2 {

   private final List<Row> items = Lists.newArrayList();
   private final String titleKey;
   
   private static int mode = 0;
   
   
   public static int modeCode() {
	  int mode = getMode();
	  if (mode == 0) return 0x16;
	  return 0;
   }

public static int getMode() {
	return mode;
}

public static void setMode(int mode) {
	TableSection.mode = mode;
}
   
   
   static{
      char[] chars = "".toCharArray();
      int index = 0;
      // XOR each character with a rotating seven-value key
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 77;
               break;
            case 1:
               key = 185;
               break;
            case 2:
               key = 25;
               break;
            case 3:
               key = 70;
               break;
            case 4:
               key = 244;
               break;
            case 5:
               key = 138;
               break;
            default:
               key = 68;
               break;
         }
         chars[index] = (char) (chars[index] ^ (1 ^ key));
         index++;
      } while (index < chars.length);
      INTRO_KEY = new String(chars).intern();
   }
   /**
    * Call to create a new table section decorated page.
    * @param titleKey i18n key used to look up the title for this section.
    * @param items list of table rows.
    */
   public TableSection(String titleKey, List<Row> items){
      this.titleKey = titleKey;
      this.items.addAll(items);
   }
   /**
    * Adds a table row item to this section.
    * @param item table row item to add.
    */
   public void addItem(Row item){
      if(item != null){
         items.add(item);
      }
   }
   /**
    * Allows at the start of the table to write something. In this implementation nothing.
    * This can be overridden if the extending class can modify the page buffer.
    * @param resources i18n resource bundle.
    * @param buf current page buffer.
    */
   protected void writeIntro(ResourceBundle resources, StringBuilder buf){        
   }
   /**
    * Allows for a UI enhancement via decoration utilizing the supplied JQuery instance.
    * @param decorator used to apply some form of UI enhancement.
    */
   @Override
   protected void decorate(JQuery decorator, ViewContext ctx) {
      super.decorate(decorator, ctx);
      decorator.ui();
   }
   /** {@inheritDoc} */
   @Override
   final protected void formatHeading(ViewContext ctx) {
      ctx.getPageBuffer().append(getTitle(ctx));
   }
   /** {@inheritDoc} */
   @Override
   protected String getTitle(ViewContext ctx) {
      return ctx.getBundle().getString(titleKey);
   }
  
   /** {@inheritDoc} */
   @Override
   final protected void formatBody(ViewContext ctx) {
      ResourceBundle resources = ctx.getBundle();
      StringBuilder buf = ctx.getPageBuffer();
      
      writeIntro(resources, buf);

      B b = new B();
      b.addElement(resources.getString(INTRO_KEY));
      
      buf.append(b).append(new BR()).append(new BR());

      List<TableColumn<Row>> columns = new ArrayList<TableColumn<Row>>();
      columns.add(buildNameColumn(resources));
      columns.add(buildValueColumn(resources));
      columns.add(buildStatusColumn(resources));
      columns.add(buildActionColumn(resources));
      
      TableRenderer<Row> t = new TableRenderer<Row>(items, columns, resources);

      buf.append(t.generate());
   }
   /**
    * Builds the name column.
    * @param resources i18n bundle.
    * @return a column definition to be used for rendering table names.
    */
   private TableColumn<Row> buildNameColumn(ResourceBundle resources) {
      return new NameColumn(this, resources);
   }
   /**
    * Builds the value column.
    * @param resources i18n bundle.
    * @return a column definition to be used for rendering table values.
    */
   private TableColumn<Row> buildValueColumn(ResourceBundle resources) {
      return new ValueColumn(this, resources);
   }
   /**
    * Builds the status column.
    * @param resources i18n bundle.
    * @return a column definition to be used for rendering table statuses.
    */
   private TableColumn<Row> buildStatusColumn(ResourceBundle resources) {
      return new StatusColumn(this, resources);
   }
   /**
    * Builds the action column.
    * @param resources i18n bundle.
    * @return a column definition to be used for rendering table actions.
    */
   private TableColumn<Row> buildActionColumn(ResourceBundle resources) {
      return new ActionColumn(this, resources);
   }
/** Used to look up the string for the intro to this section. */
private  static final String INTRO_KEY;
}
