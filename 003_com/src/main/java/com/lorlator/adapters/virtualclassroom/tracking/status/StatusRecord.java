/*
 * Pairs a code string with a ServiceTypeCode status. When the class loads, it builds REPORT_TEXT
 * with the same per-character XOR loop as LearnerRecord, using its own seven keys and the mask
 * 230. The constructor reports that text through ViewContext whenever AccountStatus.getFlag()
 * returns null. Reporting therefore depends on AccountStatus at construction time, and later
 * setter calls never trigger it.
 */
package com.lorlator.adapters.virtualclassroom.tracking.status;

import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.ServiceTypeCode;
import com.lorlator.view.ViewContext;

public final class StatusRecord {
    private static final String REPORT_TEXT;
    private String code;
    private ServiceTypeCode status;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // decodes the text in place; text of at most one char is decoded once before the length is checked
        boolean checkLength = length > 1;
        // The key cycles by index mod 7, so index 7 uses the same key as index 0, and each
        // character is XORed with 230 XOR that key.
        while (true) {
            if (!checkLength) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 66;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 149;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 85;
                        break;
                    case 5:
                        key = 223;
                        break;
                    default:
                        key = 175;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (230 ^ key));
                index++;
                checkLength = true;
                continue;
            }
            if (length <= index) {
                REPORT_TEXT = new String(chars).intern();
                break;
            }
            checkLength = false;
        }
    }

    public StatusRecord(String code, ServiceTypeCode status) {
        // The flag is read before the fields are assigned, but the fields are set either way; a
        // null flag only adds the report afterwards.
        String flag = AccountStatus.getFlag();
        this.code = code;
        this.status = status;
        if (flag == null) {
            ViewContext.report(REPORT_TEXT);
        }
    }

    public final String getCode() {
        return this.code;
    }

    public final ServiceTypeCode getStatus() {
        return this.status;
    }

    /**
     * Setters change only the fields and never repeat the constructor's report.
     */
    public final void setCode(String code) {
        this.code = code;
    }

    public final void setStatus(ServiceTypeCode status) {
        this.status = status;
    }
}
