/*
 * Builds Links instances in a fluent style. view(...) stores the value and returns this same
 * builder so calls can be chained, and build() passes the stored view to the package-private Links
 * constructor. toString joins the static prefix with the current view.
 */
package com.lorlator.api.rest.certification.dto.certificationsselfawarded;

public class Links$LinksBuilder {
				private String view;
				private static final String prefix;

    // Decodes the prefix used by toString
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 241;
                    break;
                case 2:
                    mask = 217;
                    break;
                case 3:
                    mask = 209;
                    break;
                case 4:
                    mask = 148;
                    break;
                case 5:
                    mask = 235;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (41 ^ mask));
            index++;
        } while (index < length);
        prefix = new String(chars).intern();
    }

    /**
     * Package-private, so code outside this package gets a builder through Links.builder().
     */
    Links$LinksBuilder() {}

				/**
				 * Can be called repeatedly; the last value wins, and null is stored as given.
				 */
				public Links$LinksBuilder view(String view) {
								this.view = view;
								return this;
				}

				/**
				 * Each call creates a new Links from the current view, so one builder can produce
				 * several instances.
				 */
				public Links build() {
								return new Links(view);
				}

				@Override
				public String toString() {
								return prefix + view + "";
				}
}
