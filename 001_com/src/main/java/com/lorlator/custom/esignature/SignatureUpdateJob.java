/*
 * Saves one ModuleRecord over a given database connection when run as a connection callback. The
 * constructor only stores the values the record needs. perform builds the record and layers on the
 * template's primary settings, the expiration source and the minimum bounds, then the template's
 * secondary settings and the other time offsets. It saves the record with the user, locale and
 * session of the stored view context. It then replaces CLOSE_MARKER's pages with a fresh
 * three-slot array if a current ViewContext exists.
 */
package com.lorlator.custom.esignature;

import com.lorlator.core.ContextManager;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.module.data.ExpirationSource;
import com.lorlator.module.data.ModuleRecord;
import com.lorlator.util.TimeOffset;
import com.lorlator.view.ViewContext;
import com.lorlator.view.completion.AcquireMethod;

import java.sql.Connection;

class SignatureUpdateJob implements ConnectionCallback<Object> {

    /**
     * Read only by perform, where CLOSE_MARKER.renderTextLinks turns it into one of the record's
     * constructor arguments.
     */
    final CLOSE_MARKER factory;

    final String jobId;

    final String requestName;

    final String reference;

    final String subject;

    final String message;

    final boolean urgent;

    final String category;

    final boolean replyRequired;

    final boolean archived;

    final String locale;

    final String region;

    final boolean enabled;

    final int priority;

    final AcquireMethod layout;

    final ModuleRecord template;

    final ExpirationSource settings;

    final TimeOffset minBounds;

    final TimeOffset maxBounds;

    final TimeOffset padding;

    final TimeOffset alignment;

    final TimeOffset spacing;

    final ViewContext context;

    SignatureUpdateJob(CLOSE_MARKER factory,
                       String jobId,
                       String requestName,
                       String reference,
                       String subject,
                       String message,
                       boolean urgent,
                       String category,
                       boolean replyRequired,
                       boolean archived,
                       String locale,
                       String region,
                       boolean enabled,
                       int priority,
                       AcquireMethod layout,
                       ModuleRecord template,
                       ExpirationSource settings,
                       TimeOffset minBounds,
                       TimeOffset maxBounds,
                       TimeOffset padding,
                       TimeOffset alignment,
                       TimeOffset spacing,
                       ViewContext context) {
        this.factory = factory;
        this.jobId = jobId;
        this.requestName = requestName;
        this.reference = reference;
        this.subject = subject;
        this.message = message;
        this.urgent = urgent;
        this.category = category;
        this.replyRequired = replyRequired;
        this.archived = archived;
        this.locale = locale;
        this.region = region;
        this.enabled = enabled;
        this.priority = priority;
        this.layout = layout;
        this.template = template;
        this.settings = settings;
        this.minBounds = minBounds;
        this.maxBounds = maxBounds;
        this.padding = padding;
        this.alignment = alignment;
        this.spacing = spacing;
        this.context = context;
    }

    @Override
    public final Object perform(Connection conn) {
        // jobId is trimmed before parsing, so " 42 " becomes 42. A null jobId throws
        // NullPointerException and a non-numeric one throws NumberFormatException, both before any
        // record is saved.
        ModuleRecord r =
                new ModuleRecord(Integer.parseInt(jobId.trim()), requestName, reference,
                                 subject, message, urgent, category, replyRequired, archived,
                                 locale, region, enabled, priority,
                                 CLOSE_MARKER.renderTextLinks(factory), layout);
        ViewContext[] pages = CLOSE_MARKER.getPages();
        r.merge(template.getPrimarySettings());
        r.setExpirationSource(settings);
        // Each offset's amount is narrowed with intValue, so for the standard numeric types 2.5 is
        // passed as 2. Alignment is the only offset passed without narrowing and without a unit. A
        // null offset field throws here, before save.
        r.setMinBounds(minBounds.getAmount().intValue(), minBounds.getUnit());
        r.merge(template.getSecondarySettings());
        r.setMaxBounds(maxBounds.getAmount().intValue(), maxBounds.getUnit());
        r.setPadding(padding.getAmount().intValue(), padding.getUnit());
        r.setAlignment(alignment.getAmount());
        r.setSpacing(spacing.getAmount().intValue(), spacing.getUnit());

        // User id and locale come from the view context's ContextManager, and the session from the
        // view context itself, so context must not be null.
        ContextManager ctx = context.getContextManager();
        r.save(conn, ctx.getUserId(), ctx.getLocale(), context.getSession(), null);
        // The pages are reset only when a current ViewContext exists, and all three entries of the
        // new array are null. The record is saved either way, and perform always returns null.
        if (ViewContext.current() != null) {
            CLOSE_MARKER.setPages(new ViewContext[3]);
        }

        return null;
    }

}
