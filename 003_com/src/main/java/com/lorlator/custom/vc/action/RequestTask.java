/*
 * Runs a virtual-classroom request batch on one connection. It first gives the handler a catalog
 * DAO and course-id mapper bound to that connection, along with the context's locale, and only
 * then processes the batch. Afterwards, when a view context is current, a static guard counter is
 * advanced. The callback always returns null.
 */
package com.lorlator.custom.vc.action;

import com.lorlator.db.params.ConnectionCallback;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.view.ViewContext;
import com.netdimensions._2016._04.webexvirtualclassroom.Requests;

import java.sql.Connection;

class RequestTask implements ConnectionCallback<Object> {

    final VirtualClassroomSessionHandler owner;
    final Object request;

    RequestTask(final VirtualClassroomSessionHandler handler, final Object r) {
        owner = handler;
        request = r;
    }

    @Override
    public Object doInConnection(final Connection connection) throws Exception {
        // Read before processing, so the stored value is this one plus one: for example, 4 becomes
        // 5.
        int counter = VirtualClassroomSessionHandler.getGuardState();
        VirtualClassroomSessionHandler.setCatalogDao(owner, new CatalogDao(connection));
        VirtualClassroomSessionHandler.setModuleDao(owner, new CourseIdMapper(connection));
        VirtualClassroomSessionHandler.setLocale(owner, VirtualClassroomSessionHandler.getContext(owner).getLocale());
        // The stored request must be a virtual-classroom Requests, or this cast throws.
        VirtualClassroomSessionHandler.process(owner, connection, (Requests) request);
        int next = counter;
        try {
            if (ViewContext.current() != null) {
                next++;
                VirtualClassroomSessionHandler.setGuardState(next);
            }
            return null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    private static Exception passThrough(Exception e) {
        return e;
    }
}
