package com.lorlator.appl.as;

/**
 * One record row of an imported workbook: the code of its group, its show code, its year codes
 * and its period.
 */
public class DataRecord {

    /**
     * All fields are plain text as read; none is validated or converted here.
     */
    private String groupCode;

    private String showCode;

    /**
     * Several year codes held in one text; this class does not split them.
     */
    private String yearCodes;

    private String period;

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getShowCode() {
        return showCode;
    }

    public void setShowCode(String showCode) {
        this.showCode = showCode;
    }

    public String getYearCodes() {
        return yearCodes;
    }

    public void setYearCodes(String yearCodes) {
        this.yearCodes = yearCodes;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
