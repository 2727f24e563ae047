/*
 * Holds a caption record of ten fields, mostly strings plus a creation timestamp, set together by
 * the constructor and read or replaced through accessors. toString joins a class-wide prefix with
 * the display name and an optional suffix. The prefix is built once in the static block by XOR
 * over a character array. The tag is handled apart from the other fields: it can be tested for
 * emptiness and cleared, and clearing reads the shared Settings cache.
 */
package com.lorlator.appl.copy;

import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class Caption {
    private String code;

    private String kind; //種類

    private String label;

    private String source; //來源

    private Timestamp createdAt; //建立時間

    private String owner; //所有者

    private String displayName;

    private String suffix; //後綴

    private String tag;

    private String remark; //註解

    private final static String prefix;

    static {
        // 以 XOR 還原字串內容
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeFirst = length <= 1;
        while (decodeFirst || index < length) {
            decodeFirst = false;
            int key;
            // The mask repeats every seven characters: index % 7 picks one of seven constants, so
            // positions 0, 7 and 14 use the same key.
            switch (index % 7) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 155;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 58;
                    break;
                case 5:
                    key = 124;
                    break;
                default:
                    key = 20;
                    break;
            }
            // Each character is XORed with 181 ^ key. XOR is its own inverse, so applying the same
            // mask a second time gives back the input.
            chars[index] = (char) (chars[index] ^ (181 ^ key));
            index++;
        }
        prefix = new String(chars).intern();
    }

    public Caption(String code, String kind, String label, String source, Timestamp createdAt, String owner,
                   String displayName, String suffix, String tag, String remark) {
        this.code = code;
        this.kind = kind;
        this.label = label;
        this.source = source;
        this.createdAt = createdAt;
        this.owner = owner;
        this.displayName = displayName;
        this.suffix = suffix;
        this.tag = tag;
        this.remark = remark;
    }

    @Override
    public String toString() {
        // When Validate.isBlank judges the suffix blank, nothing is added after the display name.
        // By Java string rules, a null displayName is concatenated as the text null.
        return prefix + this.displayName + (Validate.isBlank(suffix) ? "" : ("" + suffix + ""));
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isTagEmpty() {
        // A null tag yields false; only a non-null tag equal to the empty literal yields true.
        return (this.tag != null && this.tag.equals(""));
    }

    public void clearTag(boolean flag) {
        ViewContext[] ctx = Settings.getCache();
        // Whatever flag and the cache hold, tag ends up as the empty literal; they only decide
        // whether the early return skips the second assignment.
        if (flag) {
            this.tag = "";
            if (null != ctx) {
                return;

            }
        }
        this.tag = "";
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
