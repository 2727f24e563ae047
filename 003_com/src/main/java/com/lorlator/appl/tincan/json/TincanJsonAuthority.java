package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * Authority identified by its {@link #account}.
 */
@Deprecated
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonAuthority {
    private TincanJsonAccount account;

    /**
     * Gets the account of the authority.
     * 
     * @return the account of the authority
     */
    public TincanJsonAccount getAccount() {
        return account;
    }

    /**
     * Sets the account.
     * 
     * @param account the account to set
     */
    public void setAccount( TincanJsonAccount account ) {
        this.account = account;
    }
}
