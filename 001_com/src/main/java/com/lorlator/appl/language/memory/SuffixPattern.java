/*
 * A pattern whose key must end in a fixed suffix constant, which a static initializer builds once.
 * getKey is the text without its last character. trimSuffix drops the first (text length - 1)
 * characters of a token, leaving what follows the key. For a five-character text, the key is its
 * first four characters, and trimSuffix on a nine-character token returns its last five. The
 * constructor's assert runs only when assertions are enabled.
 */
package com.lorlator.appl.language.memory;

import com.lorlator.dao.order.OrganizationView;

public class SuffixPattern extends PatternBase implements PrefixPattern {

    public SuffixPattern(OrganizationView view, String key, Scope scope, Requirement requirement) {
        super(view, key, scope, requirement);
        assert key.endsWith(suffix);
    }

    @Override
    public String getKey() {
        String base = getText();
        return base.substring(0, base.length() - 1);
    }

    @Override
    public String trimSuffix(String the) {
        return the.substring(getText().length() - 1);
    }
    
    private static final String suffix;
    
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length)
            chars[index] = (char)(chars[index] ^ 66 ^ new int[] {33,222,217,188,159,27,143}[index++ % 7]);
        suffix = new String(chars).intern();
    }
}
