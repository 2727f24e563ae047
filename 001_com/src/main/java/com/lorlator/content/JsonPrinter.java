/*
 * Writes indented text to a shared Appendable, with each printer fixed at one nesting depth.
 * indented() returns a new printer on the same output and Indenter one level deeper, so nested
 * structures are written by handing a child printer down rather than changing depth in place.
 * visit writes one Bucket as an indent, then the output of the visitor chosen by the bucket's
 * itemIdParam, then the Indenter's newline, and finally the bucket's CLOSE_MARKER visited with
 * this same printer.
 */
package com.lorlator.content;

import com.lorlator.json.Indenter;
import com.lorlator.view.ViewContext;

import java.io.IOException;

final class JsonPrinter
{
    private final Appendable out;
    /**
     * Fixed per instance and passed to Indenter.indent for the prefix that writeIndent emits.
     */
    private final int depth;
    private final Indenter indenter;
    
    public JsonPrinter(final Appendable out, final int depth, final Indenter indenter) {
        this.out = out;
        this.depth = depth;
        this.indenter = indenter;
    }
    
    final void write(final char c) throws IOException {
        this.out.append(c);
    }
    
    final void writeIndent() throws IOException {
        this.out.append(this.indenter.indent(this.depth));
    }
    
    final void write(final CharSequence charSequence) throws IOException {
        this.out.append(charSequence);
    }
    
    final JsonPrinter indented() {
        return new JsonPrinter(this.out, this.depth + 1, this.indenter);
    }
    
    final void visit(final Bucket bucket) throws IOException {
        this.writeIndent();
        final String[] keys = Condition.keys();
        Condition.visitorFor(bucket.itemIdParam).visit(this);
        this.write(this.indenter.newLine());
        try {
            bucket.CLOSE_MARKER.visit(this);
            if (keys == null) {
                ViewContext.log(JsonPrinter.logTag);
            }
        }
        catch (IOException ex) {
            throw ex;
        }
    }
    
    private static final String logTag;
    
    static {
        // decodes the obfuscated string constant in place
        final char[] o = "".toCharArray();
        int n = 0;
        do {
            o[n] = (char)(o[n] ^ (251 ^ ((n % 7 != 0) ? ((n % 7 == 1) ? 49 : ((n % 7 == 2) ? 218 : ((n % 7 == 3) ? 59 : ((n % 7 == 4) ? 222 : ((n % 7 == 5) ? 196 : 197))))) : 207)));
            ++n;
        } while (n < o.length);
        logTag = new String(o).intern();
    }
}
