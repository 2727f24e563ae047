/*
 * Immutable record of a stored repository item, read through getters. equals and hashCode both
 * cover the same seven fields, treating null as equal only to null, so records can serve as keys
 * in hash-based collections. hashCode also reads the debug switch kept on RepositoryItem. While
 * that switch is on, hashCode writes a fixed tag through ViewContext.log. A private helper builds
 * the tag once when the class loads.
 */
package com.lorlator.appl.repository;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class RepositoryRecord {
    private final String name;
    private final String path;
    private final int size;
    private final String description;
    private final String author;
    private final Timestamp modified;
    private final String checksum;
    /**
     * Built once at class initialization and used only by the debug logging in hashCode.
     */
    private static final String logTag = decodeLogTag("", 173);
    

    public RepositoryRecord(String name, String path, int size, String description, String author, Timestamp modified, String checksum) {
    	this.name = name;
    	this.path = path;
    	this.size = size;
    	this.description = description;
    	this.author = author;
    	this.modified = modified;
    	this.checksum = checksum;
    }
    
    public String getName() {
    	return name;
    }
    
    public String getPath() {
    	return path;
    }
    
    public int getSize() {
    	return size;
    }
    
    public String getAuthor() {
    	return author;
    }
    
    public String getDescription() {
    	return description;
    }
    
    public Timestamp getModified() {
    	return modified;
    }
    
    public String getChecksum() {
    	return checksum;
    }    

    @Override
    public int hashCode() {
        // Starting from 1, each field's hash (0 for null) is added after the running value is
        // multiplied by 31, so field order changes the result and int overflow wraps. Example:
        // with size 5 and every other field null, the value is 31^7 + 155, which wraps to
        // 1742810490.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((author == null) ? 0 : author.hashCode());
        result = prime * result + ((modified == null) ? 0 : modified.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + size;
        result = prime * result + ((checksum == null) ? 0 : checksum.hashCode());
        
        // The log call runs on every hashCode invocation while debug is on, so each hashing a
        // collection performs triggers one log call.
        if (!RepositoryItem.isDebugDisabled()) {
        	ViewContext.log(logTag);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact same class rather than instanceof, so an instance of a subclass is
        // never equal to a plain RepositoryRecord.
        if (getClass() != obj.getClass()) return false;
        RepositoryRecord other = (RepositoryRecord) obj;
        // Each field follows the same pattern: two nulls match, a null and a non-null differ, and
        // otherwise the field's own equals decides; the fields are the ones hashCode uses, so
        // equal records have equal hash codes.
        if (author == null) {
            if (other.author != null) return false;
        } else if (!author.equals(other.author)) return false;
        if (modified == null) {
            if (other.modified != null) return false;
        } else if (!modified.equals(other.modified)) return false;
        if (description == null) {
            if (other.description != null) return false;
        } else if (!description.equals(other.description)) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        if (path == null) {
            if (other.path != null) return false;
        } else if (!path.equals(other.path)) return false;
        if (size != other.size) return false;
        if (checksum == null) {
            if (other.checksum != null) return false;
        } else if (!checksum.equals(other.checksum)) return false;
        return true;
    }
    
    
    
    // begin decoder methods

private static String decodeLogTag(String encodedString, int key1) {
        // Each character is XORed with keyC ^ key1, where keyC cycles through seven fixed values
        // by position i % 7; interning makes equal results share one instance.
        StringBuffer decodedString = new StringBuffer(encodedString);
        for (int i = 0; i < decodedString.length(); i++) {

            int keyC;
            switch (i%7) {
            case (0):
                keyC = 214;
                break;
            case (1):
                keyC = 239;
                break;
            case (2):
                keyC = 247;
                break;
            case (3):
                keyC = 90;
                break;
            case (4):
                keyC = 61;
                break;
            case (5):
                keyC = 176;
                break;
            default:
                keyC = 151;
            }
            int passC = keyC ^ key1;
            char decodeC =  (char) (decodedString.charAt(i) ^ passC);
            decodedString.setCharAt(i, decodeC);
        }
        return decodedString.toString().intern();
}
}
