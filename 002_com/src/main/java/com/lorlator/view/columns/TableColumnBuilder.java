/*
 * Collects a list of table columns over Permission rows through chained add methods, then hands
 * the list out through getColumns. Each column receives this builder, so column code in this
 * package can call renderRadioFor to draw one radio button for a permission and access level. A
 * static read-only flag, shared by every builder, decides whether hidden radios still show the
 * current level as checked.
 */
package com.lorlator.view.columns;

import com.google.common.collect.Lists;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.condition.ConditionTypeMap;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.an.WidgetPageTemplate;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.Input;

public class TableColumnBuilder {

	/**
	 * Holds the columns in the order the add methods were called; getColumns returns this same
	 * list, so later changes to it show up in the caller's list.
	 */
	List<TableColumn<Permission>> columns = Lists.newArrayList();
	/**
	 * Static, so setReadOnly affects every builder and every render that follows, not just one
	 * instance.
	 */
	private static boolean readOnly = false;

	/**
	 * Prefix that keyFor joins to a permission id to build form field names and ids.
	 */
	private static final String idPrefix;

	static {
		// Decodes the literal: each char is XORed with 52 and a key cycling over seven values
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 108;
				break;
			case 1:
				key = 155;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 40;
				break;
			case 4:
				key = 240;
				break;
			case 5:
				key = 172;
				break;
			default:
				key = 200;
				break;
			}
			chars[index] = (char) (chars[index] ^ (52 ^ key));
			index++;
		} while (index < chars.length);
		idPrefix = new String(chars).intern();
	}

	/**
	 * Each add method appends one column and returns this builder, so calls can be chained.
	 */
	public TableColumnBuilder addLabelColumn(String labelKey,
			ResourceBundle resources) {
		columns.add(new LabelColumn(this, resources, labelKey));
		return this;
	}

	public TableColumnBuilder addCheckboxColumn(
			ResourceBundle resources, AccessRights rights) {
		columns.add(new CheckboxColumn(this, resources, rights));
		return this;
	}

	public TableColumnBuilder addRadioColumn(ResourceBundle resources,
			AccessRights rights) {
		columns.add(new RadioColumn(this, resources, rights));
		return this;
	}

	public TableColumnBuilder addSelectColumn(ResourceBundle resources,
			AccessRights rights) {
		columns.add(new SelectColumn(this, resources, rights));
		return this;
	}

	public TableColumnBuilder addInputColumn(ResourceBundle resources,
			AccessRights rights) {
		columns.add(new InputColumn(this, resources, rights));
		return this;
	}

	public TableColumnBuilder addLinkColumn(ResourceBundle resources,
			AccessRights rights) {
		columns.add(new LinkColumn(this, resources, rights));
		return this;
	}

	public TableColumnBuilder addOptionColumn(ResourceBundle resources,
			AccessRights rights, Collection<String> removeList,
			ViewContext ctx) {
		columns.add(new OptionColumn(this, resources, rights, removeList, ctx));
		return this;
	}

	public TableColumnBuilder addPageColumn(ResourceBundle resources,
			ConditionTypeMap tdropdownBuilder, List<WidgetPageTemplate> pages) {
		columns.add(new PageColumn(this, resources, tdropdownBuilder, pages));
		return this;
	}

	public TableColumnBuilder addQueryColumn(ResourceBundle resources,
			ConditionTypeMap tdropdownBuilder) {
		columns.add(new QueryColumn(this, resources, tdropdownBuilder));
		return this;
	}

	public TableColumnBuilder addDefaultColumn(ResourceBundle resources,
			AccessRights rights) {
		columns.add(new DefaultColumn(this, resources, rights));
		return this;
	}

	public TableColumnBuilder addSortedColumn(ResourceBundle resources,
			AccessRights rights, ConditionTypeMap tdropdownBuilder,
			int valueColIndex, boolean sortAsc, Collection<String> removeList) {
		// The constructor takes its arguments in a different order from this method's parameters,
		// with resources passed last.
		columns.add(new SortedColumn(this,
				tdropdownBuilder, valueColIndex, rights, sortAsc, removeList, resources));
		return this;
	}

	public List<TableColumn<Permission>> getColumns() {
		return columns;
	}

	/**
	 * With a permission id of 7, the result is the prefix followed by "7".
	 */
	private String keyFor(Permission target) {
		return idPrefix + Integer.toString(target.getId());
	}

	/**
	 * The radio's name is keyFor(target), so all levels of one permission form a single group. Its
	 * id adds the level's ordinal, and its value is that ordinal. For id 7 and ordinal 2, the id
	 * is the prefix plus "72", the name is the prefix plus "7", and the value is "2".
	 */
	private String renderRadio(Permission target, AccessRights rights,
			AccessLevel level, boolean hidden) {
		boolean editable = isEditable();
		Input box = FormFields.radioButton(
				keyFor(target) + "" + level.ordinal(), keyFor(target),
				String.valueOf(level.ordinal()), false, "").getInput();
		// A hidden radio is always disabled. In editable mode it is returned unchecked; in
		// read-only mode it falls through and may still show as checked.
		if (hidden) {
			box.setDisabled(true);
			if (editable) {
				return box.toString();
			}
		}
		// Checks the box only when the stored level for this permission equals this level's
		// ordinal.
		if (rights.getLevel(target.getId()) == level.ordinal()) {
			box.setChecked(true);
		}
		return box.toString();
	}
	
	/**
	 * Static, package-level entry point that lets column classes reach the private renderRadio of
	 * the builder they were given.
	 */
	static String renderRadioFor(TableColumnBuilder builder,
			Permission target, AccessRights rights,
			AccessLevel level, boolean hidden) {
		return builder.renderRadio(target, rights, level, hidden);
	}


	public static void setReadOnly(boolean readOnly) {
		TableColumnBuilder.readOnly = readOnly;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	public static boolean isEditable() {
		return !isReadOnly();
	}

}
