/*
 * Converts a search UserRecord into a UserRow. It copies the profile fields, copies the indexed
 * and custom attribute tables with pair- and option-typed values turned into display text, and
 * attaches the user's skill sets. The constructor's maps are only read here: skill sets by user id
 * and pair lists by attribute index, with attribute definitions coming from the ContextManager. A
 * failed lookup yields an empty string.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.lorlator.appl.user.AttributeDefinition;
import com.lorlator.appl.user.AttributeOption;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

final class UserRecordFunction implements Function<UserRecord, UserRow> {
    UserRecordFunction(final Map skillSets, final ContextManager coreContext, final Map pairsByIndex) {
        this.skillSets = skillSets;
        this.coreContext = coreContext;
        this.pairsByIndex = pairsByIndex;
    }
    
    @Override
    public UserRow apply(final UserRecord record) {
        final UserRow row = new UserRow();
        row.userId = record.getUserId();
        row.firstName = record.getFirstName();
        row.lastName = record.getLastName();
        row.email = record.getEmail();
        row.organization = record.getOrganization();
        row.jobTitle = record.getJobTitle();
        row.status = record.getStatus();
        row.managerName = record.getManagerName();
        row.location = record.getLocation();
        row.phone = record.getPhone();
        this.fillQuantityCells(record, row);
        this.fillRowCells(record, row);
        // Must run after userId is set, because it looks the user up by row.userId.
        this.fillSkillSets(this.skillSets, row);
        return row;
    }
    
    /**
     * Copies the user's sorted set into a list in the same order. If the user has no entry,
     * skillSets keeps whatever UserRow set it to.
     */
    private void fillSkillSets(final Map<String, SortedSet<String>> skillSetMap, final UserRow row) {
        final SortedSet set = skillSetMap.get(row.userId);
        if (set != null) {
            row.skillSets = Lists.newArrayList(set);
        }
    }
    
    /**
     * Each cell's row key is an attribute id. The copy keeps that id as its row and uses the
     * definition's name as its column. Every id needs a definition in the registry, or getName
     * throws NullPointerException.
     */
    private void fillRowCells(final UserRecord userRow, final UserRow row) {
        final Map<String, AttributeDefinition> idMap = this.coreContext.getUserConfig().getAttributeRegistry().getDefinitions();
        for (final Table.Cell cell : (Iterable<Table.Cell>) userRow.getCustomAttributes().cellSet()) {
            // option-typed attributes are stored by their option label
            if (cell.getColumnKey() == UserRow.PAIR_COLUMN) {
                ((Table)row.customAttributes).put(cell.getRowKey(), idMap.get(cell.getRowKey()).getName(), this.lookupCellText((String)cell.getValue(), idMap.get(cell.getRowKey())));
            }
            else {
                ((Table)row.customAttributes).put(cell.getRowKey(), idMap.get(cell.getRowKey()).getName(), cell.getValue());
            }
        }
    }
    
    /**
     * For example, options {2: Blue} give Blue for the value 2. The value 5, or an attribute with
     * no options, gives an empty string.
     */
    private String lookupCellText(final String cellValue, final AttributeDefinition attr) {
        final Map<String, AttributeOption> optionMap = attr.getOptions();
        if (optionMap != null && optionMap.get(cellValue) != null) {
            return optionMap.get(cellValue).getLabel();
        }
        return "";
    }
    
    private void fillQuantityCells(final UserRecord userRow, final UserRow row) {
        for (final Table.Cell<Integer, ?, String> cell : userRow.getIndexedAttributes().cellSet()) {
            // pair-typed values are replaced by the matching pair's text; "0" means no value
            if (cell.getColumnKey() == UserRow.PAIR_COLUMN) {
                if (cell.getValue().equals("0")) {
                    continue;
                }
                // The index must have a pair list in pairsByIndex, because lookupPairValue
                // iterates it without a null check.
                row.indexedAttributes.put(cell.getRowKey(), this.lookupPairValue((Integer)cell.getRowKey(), (String)cell.getValue()));
            }
            else {
                row.indexedAttributes.put(cell.getRowKey(), cell.getValue());
            }
        }
    }
    
    /**
     * Returns the second element of the first pair whose first element matches. For example, pairs
     * [(1, Low), (2, High)] give High for 2 and an empty string for 3.
     */
    private String lookupPairValue(final Integer key, final String value) {
        for (final Pair<String, String> pair : (List<Pair<String, String>>) this.pairsByIndex.get(key)) {
            if (pair.first.equals(value)) {
                return pair.second;
            }
        }
        return "";
    }
    
    final Map skillSets;
    final ContextManager coreContext;
    final Map pairsByIndex;
}
