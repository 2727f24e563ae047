/*
 * Wraps one or many Error entries in a body under an errors list. When a ResourceBundle is given,
 * each entry is translated on the way in.
 */
package com.lorlator.api.rest.core.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;

public class ErrorResponse {
    /**
     * Starts empty, so a null or empty input to either constructor leaves an empty list rather
     * than null.
     */
    List<Error> errors = new ArrayList<>();

    public ErrorResponse(List<Error> errors, @Nullable ResourceBundle bundle) {
        if (CollectionUtils.isEmpty(errors)) return;

        if (bundle == null) {
            this.errors = errors;
            return;
        }

        // translate changes and returns the same Error instances, so the caller's objects also get
        // the resolved titles.
        this.errors = errors.stream()
                .map(e -> e.translate(bundle))
                .collect(Collectors.toList());
    }

    public ErrorResponse(Error e, ResourceBundle bundle) {
        if (e == null) return;

        if (bundle == null) {
            // singletonList is immutable; setErrors is the only way to get a different list
            // afterwards.
            this.errors = Collections.singletonList(e);
            return;
        }

        this.errors = Collections.singletonList(e.translate(bundle));
    }

    public List<Error> getErrors() {
        return this.errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }
}
