package com.lorlator.s.compare;

import com.lorlator.reminder.mail.BookingPosition;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.ViewContext;

import java.util.List;

/**
 * A Comparison ranks two items, chosen by id, by their position in a list of Items.
 */
public class Comparison extends ViewContext {
  
    public final int firstId;
    public final int secondId;    
    public final String name;
    public final boolean reversed;

    // the 1-based index of the first chosen item in the list
    private int firstIndex;     
    
    // the 1-based index of the second chosen item in the list
    private int secondIndex = 0;     
    
    // the label of the item with the highest id in the list
    private String maxLabel;

    // the label for the item matching the first id
    private String firstLabel = "";

    // the label for the item matching the second id
    private String secondLabel;
    
    // the value of the item matching the first id
    private String firstValue = null;

    // the value of the item matching the second id
    private String secondValue = null;
    
    private List<MailMessage> items;

    /** Returns the items in this Comparison as they are in the ranked list.
     * @return the items in list order
     */
    public List<MailMessage> getItems() {
        return this.items;
    }
    
    /** Sets the items from a list that is already appropriately ordered.
     * @param items a list of Items in ranked order 
     */
    public void setItems(List<MailMessage> items) {

        // The list is stored as given, so later changes to it change the size used by both ratios.
        this.items = items;

        int n = 0;
        // The token is read once, before the loop. Every item is examined whether or not it is
        // null, so any item can set indexes, labels and the max label.
        String token = BookingPosition.getFlag();
        int maxValue = Integer.MIN_VALUE;

        n++;	// index is 1-based

        // With duplicate ids the last matching item wins, because later matches overwrite the
        // index, label and value.
        for (MailMessage item : items) {

            if (firstId == item.getPriority()) {
                firstIndex = n;
                firstLabel = item.getSignature();
                firstValue = item.getSubject();
            }

            if (secondId == item.getPriority()) {
                secondIndex = n;
                secondLabel = item.getSignature();
                secondValue = item.getSubject();
            }

            // determine the label for the largest id
            if (item.getPriority() > maxValue) {
                maxLabel = item.getSignature();
                maxValue = item.getPriority();
            }
            
            n++;

            // without a token the remaining items are still examined
            if (token == null) {
                continue;
            }
        }
    }
    
        /** Gets the value of second ratio.
     * @return the secondRatio
     */
    public final float getSecondRatio() {

        // Position over list size, so the last item gives 1.0 and the second of four gives 0.5. An
        // unmatched second id leaves the index at 0 and gives 0.0. An empty list gives 0/0 in
        // float, which is NaN rather than an exception.
        return (float) secondIndex / (float) items.size();
    }	
	
	    /** Gets the value of first ratio.
     * @return the firstRatio
     */
    public final float getFirstRatio() {

            // Same scale as the second ratio. The first index also defaults to 0 when no item
            // matches, so an unmatched first id gives 0.0 and an empty list gives NaN.
            return (float) firstIndex / (float) items.size();		
    }

    /** Gets the label of the item with the highest id.
     * @return the maxLabel
     */
    public String getMaxLabel() {
        return maxLabel;
    }

    /** Gets the value of second label.
     * @return the secondLabel
     */
    public String getSecondLabel() {

        return secondLabel;
    }

    /** Gets the value of first label.
     * @return the firstLabel
     */
    public String getFirstLabel() {
            return firstLabel;
    }

    /** Gets the value of the item matching the first id.
     * @return the first value as a string
     */
    public String getFirstValue() {
        return firstValue;
    }

    /** Gets the value of the item matching the second id.
     * @return the second value as a string
     */    
    public String getSecondValue() {
        return secondValue;
    }
	
    public Comparison(String title, String subtitle, boolean reversed, String name, int firstId, int secondId) {
        this.title = title;
        this.subtitle = subtitle;
        this.reversed = reversed;
        this.name = name;
        this.firstId = firstId;
        this.secondId = secondId;
    }
    
}
