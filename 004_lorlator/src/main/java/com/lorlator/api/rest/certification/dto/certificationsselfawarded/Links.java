/*
 * Holds a single view link that Jackson serializes with null fields left out, so a null view
 * yields an empty JSON object. Lombok's @Data supplies the getter, setter, equals and hashCode,
 * and ignores the static prefix. Instances are created by Links$LinksBuilder, which calls the
 * package-private constructor.
 */
package com.lorlator.api.rest.certification.dto.certificationsselfawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class Links {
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
                    mask = 183;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 246;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 117;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (141 ^ mask));
            index++;
        } while (index < length);
        prefix = new String(chars).intern();
    }

    /**
     * Package-private, so callers outside this package must go through builder().
     */
    Links(String view) {
        this.view = view;
    }

    /**
     * Returns a new, empty builder on each call, so builders are never shared between callers.
     */
    public static Links$LinksBuilder builder() {
        return new Links$LinksBuilder();
    }

    @Override
    public String toString() {
        return prefix + getView() + "";
    }
}
