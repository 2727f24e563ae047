package com.lorlator.appl.assessment;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import com.lorlator.appl.ar.permissions.AssignmentDao;
import com.lorlator.appl.esignature.SignatureContext;

/**
 * Maps each position to a value for a given label and version, and stores the mapping in the db.
 */

public final class PositionBinding {
    private int version;
    private List<Integer> values;
    private List<Integer> positions;

    private String label;

    private static final String mismatchMessage = "".intern();

    public PositionBinding(String label, int version) {
        this.label = label;
        this.version = version;
    }

    /**
     * insert this position binding and sign using the supplied SignatureContext.
     */
    public final void insertSigned(final Connection c, SignatureContext signatureContext) {
        insert(c);
        insertSignedValues(c, signatureContext);
    }

    /**
     * insert all of the values for this positionbinding (assuming that the positionbinding is in the db (e.g. insert ran) and that the label/version is valid.
     */
    public final void insertSignedValues(final Connection c, SignatureContext signatureContext) {
        if (positions != null && values != null) {
            if (positions.size() != values.size()) {
                throw new RuntimeException(mismatchMessage);
            }

            for (int i = 1; i <= values.size(); i++) {

                AssignmentDao.insertPositionValue(c, values.get(i - 1), positions.get(i - 1), i, label, version, signatureContext);
            }
        }
    }

    /**
     * makes a copy of this positionbinding with the specified label and inserts its values.
     */
    public final PositionBinding copyAs(final Connection c, String label, SignatureContext signatureContext) {

        final PositionBinding copy = new PositionBinding(label, version);
        copy.setPositions(positions);
        copy.setValues(values);
        copy.insertSignedValues(c, signatureContext);

        return copy;
    }

    /**
     * insert this position binding.
     */
    public final void insert(final Connection connection) {
        AssignmentDao.insertBinding(connection, label, version);
    }

    /**
     * pulls the position bindings from db. replaces existing list contents.
     */
    public final void refresh(final Connection connection) {
        final PositionBinding positionBinding = AssignmentDao.findBinding(connection, label, version);

        if (positions != null) {
            positions.clear();
        } else {
            positions = new ArrayList<Integer>();
        }

        if (values != null) {
            values.clear();
        } else {
            values = new ArrayList<Integer>();
        }

        positions.addAll(positionBinding.getPositions());
        values.addAll(positionBinding.getValues());
    }

    public final List<Integer> getPositions() {
        return positions;
    }

    public final void setPositions(List<Integer> positions) {
        this.positions = positions;
    }

    public final List<Integer> getValues() {
        return values;
    }

    public final void setValues(List<Integer> values) {
        this.values = values;
    }

    public final int getVersion() {
        return version;
    }

    public final String getLabel() {
        return label;
    }
}
