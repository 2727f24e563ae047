package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * Account identifying an actor by its home page and name.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonAccount {
    private String homePage;
    private String name;

    /**
     * Gets the home page of the account.
     * 
     * @return the home page of the account
     */
    public String getHomePage() {
        return homePage;
    }

    /**
     * Gets the name of the account.
     * 
     * @return the name of the account
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the homePage.
     * 
     * @param homePage the homePage to set
     */
    public void setHomePage( String homePage ) {
        this.homePage = homePage;
    }

    /**
     * Sets {@link #name}.
     * 
     * @param name See {@link #name}.
     */
    public void setName( String name ) {
        this.name = name;
    }
}
