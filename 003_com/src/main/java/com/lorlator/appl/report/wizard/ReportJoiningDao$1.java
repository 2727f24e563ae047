/*
 * Builds one join condition for a column name shared by both tables of a ReportJoiningDao. The
 * static block XORs each character of the pattern with 165 and a key that cycles through seven
 * values, then interns the result once per class load. apply fills the pattern with four strings
 * in a fixed order: the first table's alias, that table's column for the input name, the second
 * table's alias, and the second table's column.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.base.Function;

class ReportJoiningDao$1 implements Function<String, String> {
    ReportJoiningDao$1(ReportJoiningDao joiningDao) {
        this.dao = joiningDao;
    }
    private final static String formatPattern;

    // Decodes the format pattern
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0: key = 222; break;
                case 1: key = 115; break;
                case 2: key = 45; break;
                case 3: key = 80; break;
                case 4: key = 148; break;
                case 5: key = 16; break;
                default: key = 220;
            }
            chars[i] = (char) (chars[i] ^ (165 ^ key));
            i++;
        } while (i < chars.length);
        formatPattern = new String(chars).intern();
    }

    final ReportJoiningDao dao;

    @Override
    public String apply(String input) {
        return String.format(formatPattern,
                ReportJoiningDao.getLeft(this.dao).getAlias(), ReportJoiningDao.getLeft(this.dao).getColumns().get(input),
                ReportJoiningDao.getRight(this.dao).getAlias(), ReportJoiningDao.getRight(this.dao).getColumns().get(input));
    }

}
