/*
 * Hands out a fresh instance of each handler, builder or finder type on every call. The factory
 * holds no state and caches nothing, so callers never share an instance through it. The summary
 * builder reaches its user finder through the transaction context's factory rather than
 * constructing one itself.
 */
package com.lorlator.factory;

/**
 * Creates the finders, handlers and builders used during a transaction.
 */

public class FinderFactory {

     public JobHandler newJobHandler() {
         return new JobHandler();
     }

    public ListHandler newListHandler() {
        return new ListHandler();
    }


    public DetailHandler newDetailHandler() {
        return new DetailHandler();
    }

    public EntryHandler newEntryHandler() {
        return new EntryHandler();
    }

    public FilterHandler newFilterHandler() {
        return new FilterHandler();
    }

    public GroupHandler newGroupHandler() {
        return new GroupHandler();
    }


    public MemberHandler newMemberHandler() {
        return new MemberHandler();
    }

     public KeyHandler newKeyHandler() {
         return new KeyHandler();
     }

    public HistoryHandler newHistoryHandler() {
        return new HistoryHandler();
    }



    /**
     * Despite the method's name, the object it creates is a DefaultHandler.
     */
    public DefaultHandler newHandlerBase() {
        return new DefaultHandler();
    }

     public SummaryBuilder newSummaryBuilder() {
         return new SummaryBuilder();
     }

    public UserFinder newUserFinder()
    {
        return new UserFinder();
    }

    public RecordHandler newRecordHandler() {
        return new RecordHandler();
    }

    public IndexHandler newIndexHandler() {
        return new IndexHandler();
    }

}
