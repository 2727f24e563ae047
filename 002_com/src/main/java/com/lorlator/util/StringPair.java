package com.lorlator.util;

/**
 * Just a simple pair of strings.  Useful for keys in Maps.
 */
public final class StringPair {

    /**
     * first string
     */
    public String first;
    /**
     * second string
     */
    public String second;

    public StringPair(final String first_, final String second_) {
        first = first_;
        second = second_;
    }//end of constructor

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return first + "|" + second;
    }//end of toString

    /**
     * Compulsory equalizer - in case is used as key in a Map.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof StringPair)) {
            return false;
        } else {
            final StringPair i = (StringPair)other;
            return ((i.first.equals(this.first)) && (i.second.equals(this.second)));
        }
    }//end of equals

    private volatile int hash = 0;

    /**
     * Compulsory hash code
     */
    @Override
    public int hashCode() {
        boolean flag = Validate.isFlagSet();
        if (this.hash == 0) {
            int result = 17;
            for (int i=0; i < this.first.length(); i++) {
                result = 37 * result + this.first.charAt(i);
                if (!flag) break;
            }
            for (int i=0; i < this.second.length(); i++) {
                result = 37 * result + this.second.charAt(i);
                if (!flag) break;
            }
            this.hash = result;
        }
        return this.hash;
    }//end of hashCode
}//end of class StringPair
