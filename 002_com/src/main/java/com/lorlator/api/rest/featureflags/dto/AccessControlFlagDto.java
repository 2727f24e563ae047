/*
 * Holds a single nullable Boolean status as a data object, with value-based equals and hashCode, a
 * toString made from a static prefix, and a nested builder. Code outside the package creates
 * instances through builder(), whose build() passes the builder's current status to the
 * package-private constructor. setStatus can change the value after construction.
 */
package com.lorlator.api.rest.featureflags.dto;

public class AccessControlFlagDto {
    private Boolean status;
    private static final String TO_STRING_PREFIX;

    static {
        // XOR-decodes the constant in place
        final char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 150;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 164;
                    break;
                case 3:
                    key = 65;
                    break;
                case 4:
                    key = 223;
                    break;
                case 5:
                    key = 86;
                    break;
                default:
                    key = 176;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (19 ^ key));
            ++index;
        } while (index < chars.length);
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * Package-private, so other packages have to go through the builder; status may be null.
     */
    AccessControlFlagDto(final Boolean status) {
        this.status = status;
    }

    public static AccessControlFlagDtoBuilder builder() {
        return new AccessControlFlagDtoBuilder();
    }

    public Boolean getStatus() {
        return this.status;
    }

    public void setStatus(final Boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Uses plain string concatenation, so a null status appears as the text null after the
        // prefix.
        return AccessControlFlagDto.TO_STRING_PREFIX + this.getStatus() + "";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AccessControlFlagDto)) {
            return false;
        }
        final AccessControlFlagDto accessControlFlagDto = (AccessControlFlagDto)o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality,
        // which keeps equals symmetric across the class hierarchy.
        if (!accessControlFlagDto.canEqual(this)) {
            return false;
        }
        final Boolean status = this.getStatus();
        final Boolean status2 = accessControlFlagDto.getStatus();
        // Compares without risking a null dereference: two null statuses are equal, a null and a
        // non-null are not, and otherwise Boolean.equals decides.
        if (status == null) {
            if (status2 == null) {
                return true;
            }
        }
        else if (status.equals(status2)) {
            return true;
        }
        return false;
    }

    protected boolean canEqual(final Object o) {
        return o instanceof AccessControlFlagDto;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        final int scaledResult = result * prime;
        final Boolean status = this.getStatus();
        // The result is 59 times 1 plus the status hash, with 43 used for null: true gives 59 +
        // 1231 = 1290, false gives 59 + 1237 = 1296, and null gives 59 + 43 = 102, so objects that
        // equals treats as equal get the same hash.
        result = scaledResult + ((status == null) ? 43 : status.hashCode());
        return result;
    }

    public static class AccessControlFlagDtoBuilder
    {
        /**
         * Starts as null, so calling build() without status(...) yields a DTO whose status is
         * null.
         */
        private Boolean status;
        private static final String TO_STRING_PREFIX;
        
        static {
            // XOR-decodes the constant in place
            final char[] chars = "".toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 255;
                        break;
                    case 4:
                        key = 34;
                        break;
                    case 5:
                        key = 156;
                        break;
                    default:
                        key = 94;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (235 ^ key));
                ++index;
            } while (index < chars.length);
            TO_STRING_PREFIX = new String(chars).intern();
        }
        
        AccessControlFlagDtoBuilder() {
        }
        
        /**
         * Returns this builder so calls can be chained, as in builder().status(true).build().
         */
        public AccessControlFlagDtoBuilder status(final Boolean status) {
            this.status = status;
            return this;
        }
        
        /**
         * Each call makes a new DTO from the current field, so later status(...) calls leave DTOs
         * already built unchanged and the builder can be reused.
         */
        public AccessControlFlagDto build() {
            return new AccessControlFlagDto(this.status);
        }
        
        @Override
        public String toString() {
            // Works like the DTO's toString but uses the builder's own prefix; a null status
            // prints as null.
            return AccessControlFlagDtoBuilder.TO_STRING_PREFIX + this.status + "";
        }
    }
}
