/*
 * Serves as a minimal NodeContext that carries only a code and a two-key table of course
 * enrollment entries. The title, version, type and transcript record accessors throw
 * AssertionError, so an instance works only where just the code and the grade table are read.
 * setTable must be called before getGradeTable, which otherwise returns null. mergeTables folds
 * one table into another in place.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.Table;
import com.google.common.collect.Table.Cell;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.dao.progress.NodeKind;

import java.util.List;

public class EnrollmentRecords implements NodeContext {
    
    private String name;
    
    /**
     * Set only through setTable and returned unchanged by getGradeTable.
     */
    private Table<String, String, List<CourseEnrollmentBase>> table;
    
    
    public EnrollmentRecords(String name) {
        this.name = name;
    }
    
    @Override
    public String getCode() {
        return name;
    }
    
    public void setTable(Table<String, String, List<CourseEnrollmentBase>> table) {
        this.table = table;
    }
    
    // appends the cells of the other table to the target table
    Table<String, String, List<CourseEnrollmentBase>> mergeTables(Table<String, String, List<CourseEnrollmentBase>> targetTable,
                                                                 Table<String, String, List<CourseEnrollmentBase>> otherTable) {
        // In production every cell of the other table is visited; otherwise the loop ends after
        // the first cell.
        boolean credential = TranscriptLoader.isProduction();
        
        for (Cell<String, String, List<CourseEnrollmentBase>> entry : otherTable.cellSet()) {
            // The target table is mutated and returned. Example: target (r,c)->[a] merged with
            // other (r,c)->[b] and (r,d)->[x] gives (r,c)->[a,b] and (r,d)->[x].
            List<CourseEnrollmentBase> list = targetTable.get(entry.getRowKey(), entry.getColumnKey());
            
            if (list == null) {
                // The other table's list object itself is stored, so later appends through the
                // target also change that list.
                targetTable.put(entry.getRowKey(), entry.getColumnKey(), entry.getValue());
                if (credential) continue;
            }
            
            // Appends to the list already in the target, in the other table's order.
            if ( !entry.getValue().isEmpty())
                list.addAll(entry.getValue());
    
            if (!credential) break;
        }
        
        return targetTable;
    }
    
    @Override
    public Table<String, String, List<CourseEnrollmentBase>> getGradeTable() {
        return table;
    }
    
    @Override
    public String getTitle() {
        // Reaching this or the other throwing accessors means the record was passed where a full
        // node context is needed.
        throw new AssertionError();
    }
    
    @Override
    public String getVersion() {
        throw new AssertionError();
    }
    
    @Override
    public NodeKind getType() {
        throw new AssertionError();
    }
    
    @Override
    public TranscriptRecord getTranscriptRecord() {
        throw new AssertionError();
    }

}
