/*
 * Holds a scheduled task's settings as mutable properties, uses isValid to check that the required
 * ones are set, and offers static helpers that split text into lines and join lists back into
 * text. Setters store the references they receive, so collections passed in stay shared with the
 * caller, and getters return the stored objects directly. includes and excludes start as empty
 * lists and are also public fields. The separator used by joinWithSeparator is built once by
 * decode at class load.
 */
package com.lorlator.task;

import com.lorlator.R.TaskOptions;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.TaskType;
import com.lorlator.util.Validate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Task2{
    private String name;
    private Collection<String> recipients = new ArrayList<String>();
    private TaskType taskType;
    private String description;
    private Frequency frequency;
    private String command;
    private Timestamp startTime;
    private Timestamp endTime;
    private TaskOptions schedule;
    private int retries;
    private int timeout;
    /**
     * Public as well as reachable through getters, so callers can edit the filter lists directly;
     * hasAnyFilters reads them through the getters.
     */
    public List<String> includes = new ArrayList<String>();
    public List<String> excludes = new ArrayList<String>();
    private String notes;
    /**
     * Decoded once at class load and appended after every item by joinWithSeparator.
     */
    private static final String separator = decode("");
    
    //Reverses the character encoding applied to the embedded constants
    private static String decode(String encoded){
        // Each character is XORed with 154 XOR a key chosen by its index modulo 7; since XOR
        // undoes itself, applying the routine twice gives back the original text.
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int key;
            switch(i % 7){
                case 0:
                    key = 198;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 175;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 89;
                    break;
                case 5:
                    key = 26;
                    break;
                default:
                    key = 153;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (154 ^ key));
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
    
    public Collection<String> getRecipients(){
        return recipients;
    }
    
    public void setRecipients(Collection<String> recipients){
        this.recipients = recipients;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public String getName(){
        return name;
    }
    
    public void setTaskType(TaskType type){
        this.taskType = type;
    }
    
    public TaskType getTaskType(){
        return taskType;
    }
    
    public void setDescription(String description){
        this.description = description;
    }
    
    public String getDescription(){
        return description;
    }
     
    public void setFrequency(Frequency frequency){
        this.frequency = frequency;
    }
    
    public Frequency getFrequency(){
        return frequency;
    }
    
    public void setCommand(String command){
        this.command = command;
    }
    
    public String getCommand(){
        return command;
    }
    
    public void setStartTime(Timestamp startTime){
        this.startTime = startTime;
    }
    
    public Timestamp getStartTime(){
        return startTime;
    }
    
    public void setEndTime(Timestamp endTime){
        this.endTime = endTime;
    }
    
    public Timestamp getEndTime(){
        return endTime;
    }
    
    public void setSchedule(TaskOptions schedule){
        this.schedule = schedule;
    }
    
    public TaskOptions getSchedule(){
        return schedule;
    }
    
    public void setRetries(int retries){
        this.retries = retries;
    }
    
    public int getRetries(){
        return retries;
    }
    
    public void setTimeout(int timeout){
        this.timeout = timeout;
    }
    
    public int getTimeout(){
        return timeout;
    }
    
    public void setIncludes(List<String> includes){
        this.includes = includes;
    }
    
    public List<String> getIncludes(){
        return includes;
    }
    
    public void setExcludes(List<String> excludes){
        this.excludes = excludes;
    }
    
    public boolean hasAnyFilters(){
        // A null list counts as having no filters, so after setIncludes(null) with an empty
        // excludes list this returns false.
        return (getIncludes()!=null && getIncludes().size()>0) ||
        (getExcludes()!=null && getExcludes().size()>0);
    }
    
    public List<String> getExcludes(){
        return excludes;
    }
    
        public void setNotes(String notes){
        this.notes = notes;
    }
    
    public String getNotes(){
        return notes;
    }
    
    public boolean isValid(){
        // Only name, description and command must be non-blank, and type, frequency, both
        // timestamps and schedule must be non-null; recipients, retries, timeout, filters and
        // notes are never checked, and start is not compared with end.
        return  !Validate.isBlank(name) &&
        !Validate.isBlank(description) &&
        !Validate.isBlank(command) &&
        taskType != null &&
        frequency != null &&
        startTime != null &&
        endTime != null &&
        schedule != null;
    }
    
    //Splits a text up into lines based on the newline characters
    public static List<String> splitLines(String text){
        List<String> lines = new ArrayList<String>();
        // A null text yields an empty list rather than null, whereas joinLines returns null for a
        // null list.
        if(text == null){
            return lines;
        }
        // Only "\n" splits, so consecutive newlines give no empty tokens and "a\n\nb" becomes [a,
        // b]; a carriage return before a newline stays at the end of its line.
        StringTokenizer tok = new StringTokenizer(text, "\n");
        while(tok.hasMoreElements()){
            String line = tok.nextToken();
            if(!Validate.isBlank(line)){
                lines.add(line);
            }
        }
        return lines;
    }
    
    //Merges a list to a single string using the newline character as a separator
    public static String joinLines(List<String> list){
        if(list == null){
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for(Iterator<String> items = list.iterator(); items.hasNext();){
            String nextLine = items.next();
            buf.append(nextLine).append("\n");
        }
        // trim removes the final newline and also any outer whitespace on the first and last
        // items, so [" a", "b"] becomes "a\nb"; an empty list gives an empty string.
        return buf.toString().trim();
    }
    
    //Merges as list to a single string using the separator variable as a separator
    public static String joinWithSeparator(List<String> list){
        if(list == null){
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for(Iterator<String> items = list.iterator(); items.hasNext();){
            String nextItem = items.next();
            buf.append(nextItem).append(separator);
        }
        // trim only strips characters at or below the space character, so the trailing separator
        // remains unless it consists of such characters; an empty list gives an empty string.
        return buf.toString().trim();
    }
    
    
    
}
