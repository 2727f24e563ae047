/*
 * Holds one document record's values, fixed at construction, along with getters and a display path
 * that is built once and then cached. The constructor leaves path unset, so it must be assigned
 * before buildPath is called. buildPath joins the segments on its first call, stores the result in
 * pathCache and returns that same string on every later call. The static initializer prepares the
 * separator that is used for long paths.
 */
package com.lorlator.dao.appl.records;

import java.sql.Timestamp;
import java.util.List;

public class DocumentEntry {
    final String name;
    final String code;
    final Timestamp createdTime;
    final String author;
    final String reviewer;
    final String remark;
    final boolean enabled;
    final int level;
    final boolean required;
    /**
     * Path segments, first segment first. buildPath needs at least one element, because get(0) on
     * an empty list throws IndexOutOfBoundsException.
     */
    List<String> path;
    /**
     * Null until the first buildPath call, and buildPath never clears it, so later changes to path
     * or to the strict mode do not show in the result.
     */
    String pathCache;
    final Timestamp expiresAt;
    private static final String separator;

    DocumentEntry(String name, String code, Timestamp createdTime, String author, String reviewer, String remark, boolean enabled, int level, Timestamp expiresAt, boolean required) {
        this.name = name;
        this.code = code;
        this.createdTime = createdTime;
        this.author = author;
        this.reviewer = reviewer;
        this.remark = remark;
        this.enabled = enabled;
        this.level = level;
        this.expiresAt = expiresAt;
        this.required = required;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public Timestamp getCreatedTime() {
        return this.createdTime;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getReviewer() {
        return this.reviewer;
    }

    public String getRemark() {
        return this.remark;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String buildPath() {
        // This is read on every call but only affects the first one, because later calls return
        // the cached string.
        boolean strictMode = ReviewContext.isStrictMode();
        if (this.pathCache == null) {
            StringBuilder sb = new StringBuilder(this.path.get(0));
            shortened: {
                // In non-strict mode, fewer than four segments are joined with '/': [a, b, c]
                // gives "a/b/c" and [a] gives "a". Four or more, such as [a, b, c, d, e], give
                // "a/b", then the separator, then "e".
                if (this.path.size() < 4) {
                    for (int i = 1; i < this.path.size(); i++) {
                        sb.append('/').append(this.path.get(i));
                        if (strictMode) {
                            break;
                        }
                    }
                    if (!strictMode) {
                        break shortened;
                    }
                }
                // long paths keep the first two and the last segment only
                sb.append('/').append(this.path.get(1)).append(separator).append(this.path.get(this.path.size() - 1));
            }
            this.pathCache = sb.toString();
        }
        return this.pathCache;
    }

    public Timestamp getExpiresAt() {
        return this.expiresAt;
    }

    static {
        // XOR-decodes the separator; a value of at most one character is decoded before the length check
        char[] chars = "".toCharArray();
        int index = 0;
        boolean decodeFirst = chars.length <= 1;
        while (decodeFirst || index < chars.length) {
            int mask;
            // The mask cycles through seven values by position and is XORed with 247 before it is
            // applied to each character.
            switch (index % 7) {
                case 0:
                    mask = 223;
                    break;
                case 1:
                    mask = 153;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 231;
                    break;
                case 4:
                    mask = 231;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (247 ^ mask));
            index++;
            decodeFirst = false;
        }
        separator = new String(chars).intern();
    }
}
