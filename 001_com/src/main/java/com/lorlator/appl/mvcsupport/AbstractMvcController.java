package com.lorlator.appl.mvcsupport;

import com.lorlator.transaction.TransactionContext;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractMvcController {

    @Autowired
    protected TransactionContext tc;

    private static int[] flags;

    // Creates the flags array on first load if none has been set yet.
    static {
        if (getFlags() == null) {
            setFlags(new int[1]);
        }
    }

    public static void setFlags(int[] flags) {
        AbstractMvcController.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }
}
