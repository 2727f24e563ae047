package com.lorlator.appl.course;

import com.lorlator.view.RequestContext;

import org.apache.ecs.Element;

public interface ElementRenderer {

    Element render( RequestContext requestContext);
}
