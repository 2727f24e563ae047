/*
 * Holds one record's identifier, title, label, summary and a raw value string, and splits that raw
 * string into a list when asked. The constructor stores the five strings as given and nothing
 * changes them afterwards. getValues tokenizes rawValues with the class-level delimiter on every
 * call, so each call builds a new list and changing it leaves the record untouched. The delimiter
 * is produced once, at class load, by decode.
 */
package com.lorlator.task;

import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <P>This object is used for handling delimited 
 * output
 * 
 */
public final class DelimitedRecord{
    
    private String label;
    private String title;
    private String summary;
    private String identifier;
    private String rawValues;
    /**
     * getValues hands this to StringTokenizer, which treats every character in it as a separate
     * delimiter rather than as one multi-character separator.
     */
    private static final String delimiter = decode("");
    
    //Reverses the character encoding applied to the embedded constants
    private static String decode(String encoded){
        // Each character is XORed with 106 XOR a key picked by its index modulo 7, so indexes 0
        // and 7 both use 112; because XOR undoes itself, running the routine on its own output
        // restores the input.
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int key;
            switch(i % 7){
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 215;
                    break;
                case 3:
                    key = 141;
                    break;
                case 4:
                    key = 103;
                    break;
                case 5:
                    key = 192;
                    break;
                default:
                    key = 158;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (106 ^ key));
        }
        return new String(chars).intern();
    }
    
    /**
     * Arguments are stored unchecked and in this order: identifier, title, label, summary,
     * rawValues, which differs from the field order.
     */
    public DelimitedRecord(String identifier, String title, String label, String summary, String rawValues){
        this.identifier = identifier;
        this.title = title;
        this.label = label;
        this.summary = summary;
        this.rawValues = rawValues;
    }
    
    public String getLabel(){
        return this.label;
    }
    
    public String getTitle(){
        return this.title;
    }
    
    public String getSummary(){
        return this.summary;
    }
    
    public String getIdentifier(){
        return this.identifier;
    }
    
    public List<String> getValues(){
        List<String> values = new ArrayList<String>();
        // When Validate.isBlank reports rawValues blank, an empty string is tokenized instead and
        // the list comes back empty; adjacent delimiters never yield empty tokens.
        StringTokenizer tok = new StringTokenizer(
            Validate.isBlank(rawValues)?"":rawValues, delimiter);
        while(tok.hasMoreTokens()){
            values.add(tok.nextToken());
        }
        return values;
    }
    
    //Returns the raw values that have been passed in
    public String getRawValues(){
        return rawValues;
    }
}
