/*
 * Holds one row of a PDF report: its layout values (order, indent, margins, line count), a key,
 * and optional label, count, title and archive records. The key is the row's identity for equals
 * and hashCode, and it is also the lookup value in renderCell. renderCell finds the archive
 * templates stored under the key and chooses one for the caller's language list. It then prepares
 * the template, builds a one-column, full-width table whose single borderless cell is filled by
 * CellRenderer, and writes that table and a spacer into the document. The HTML string that
 * CellRenderer returns is passed back to the caller.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lorlator.pdf.DocumentFooterWriter;
import com.lorlator.appl.ad.LayoutSpec;
import com.lorlator.appl.ad.TemplateUtil;
import com.lorlator.appl.ad.RendererFactory;
import com.lorlator.appl.ad.render.RenderModel;
import com.lorlator.appl.ad.render.Renderer;
import com.lorlator.appl.assessment.ValidationException;
import com.lorlator.appl.language.ArchiveBundle;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.content.ArchiveRecord;

import java.awt.ComponentOrientation;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

public final class PdfRow {

    /**
     * Shared function instances for mapping rows inside Guava collection operations.
     */
    public static final Function<PdfRow, String> LABEL_FUNCTION = new LabelGetter();
    public static final Function<PdfRow, String> NAME_FUNCTION = new TitleGetter();
    public static final Function<PdfRow, String> CONTENT_FUNCTION = new ContentGetter();
    public final int order;
    /**
     * Used by equals, hashCode and the template lookups, so it must be non-null before a row is
     * compared, hashed or rendered.
     */
    public final String key;
    public final int indent;
    public final float leftMargin;
    public final float rightMargin;
    public final int lineCount;
    public final Timestamp createdAt;
    /**
     * Unlike the final fields, items can be replaced later through setItems; label and count are
     * set only by constructors that supply a key.
     */
    private ImmutableList<ArchiveRecord> items;
    private String label;
    private int count;
    private final String title;
    private static final String PREFIX = decode("");

    public PdfRow(final int orderParam, final String titleParam, final int indentParam, final float leftMarginParam,
            final float rightMarginParam, final int lineCountParam) {
        // Passes a null key, so the key falls back to the title, the label stays null and the
        // count stays 0.
        this(orderParam, titleParam, indentParam, leftMarginParam, rightMarginParam, lineCountParam, null, null, 0,
                ImmutableList.<ArchiveRecord>of());
    }

    public PdfRow(final int orderParam, final String keyParam, final int indentParam, final float leftMarginParam,
            final float rightMarginParam, final int lineCountParam, final Timestamp createdAtParam, final int countParam) {
        // keyParam goes into the title slot and the key slot is null, so key and title both equal
        // keyParam; because the null-key branch never assigns count, countParam is not stored and
        // count stays 0.
        this(orderParam, keyParam, indentParam, leftMarginParam, rightMarginParam, lineCountParam, createdAtParam, null,
                countParam, ImmutableList.<ArchiveRecord>of());
    }

    public PdfRow(final int orderParam, final String titleParam, final int indentParam, final float leftMarginParam,
            final float rightMarginParam, final int lineCountParam, final Timestamp createdAtParam, final String keyParam,
            final int countParam, final Collection<ArchiveRecord> itemsParam) {
        this.order = orderParam;
        this.indent = indentParam;
        this.leftMargin = leftMarginParam;
        this.rightMargin = rightMarginParam;
        this.lineCount = lineCountParam;
        this.createdAt = createdAtParam;
        this.title = titleParam;
        // For example, title "A" with key null gives key "A" and label null; title "A" with key
        // "B" gives key "B", label "B" and the given count.
        if (keyParam == null) {
            key = titleParam;
        } else {
            this.key = keyParam;
            label = keyParam;
            this.count = countParam;
        }
        // copyOf produces an immutable copy, so later changes to the caller's collection do not
        // reach this row.
        this.items = ImmutableList.copyOf(itemsParam);
    }

    /**
     * Unlike the other constructors, the key field is taken from titleParam and the title field
     * from keyParam. The list is stored as given because it is already immutable.
     */
    public PdfRow(final int orderParam, final String titleParam, final int indentParam, final float leftMarginParam,
            final float rightMarginParam, final int lineCountParam, final Timestamp createdAtParam,
            final ImmutableList<ArchiveRecord> itemsParam, final String labelParam, final int countParam,
            final String keyParam) {
        this.order = orderParam;
        this.key = titleParam;
        this.indent = indentParam;
        this.leftMargin = leftMarginParam;
        this.rightMargin = rightMarginParam;
        this.lineCount = lineCountParam;
        this.createdAt = createdAtParam;
        this.items = itemsParam;
        this.label = labelParam;
        this.count = countParam;
        this.title = keyParam;
    }

    final String renderCell(final Connection con, final ResourceBundle bundle,
            final Locale loc, final Document doc,
            final int lang, final int pageWidth,
            final ServletContext servContext, final DocumentFooterWriter dw,
            final boolean imageRequired, final ContextManager cm,
            final UserSession us, final List<String> languages)
            throws DocumentException, ValidationException {
        // An absent license number is passed on as null to getProgram.
        final String licenseNumber = us.getLicenseNumber().orNull();
        final List<ArchiveRecord> archiveTemplates = new ArchiveBundle(con, null, null,
                cm.getProgram(licenseNumber, con)).findByKey(key);
        // If no archive template matches the languages, ValidationException is thrown before
        // anything is added to the document.
        final Optional<ArchiveRecord> closestTemplate = BundleSelector.findFirstMatch(ImmutableList.copyOf(languages),
                archiveTemplates);
        if (!closestTemplate.isPresent()) {
            throw new ValidationException();
        }
        // Read once so that template loading and renderer creation use the same validity setting.
        final boolean isValid = cm.getSettings().isValid();
        TemplateUtil.loadTemplate(con, key, cm, isValid, false).prepare(isValid, closestTemplate.get().getContent(),
                bundle);
        final PdfPTable pt = new PdfPTable(1);
        // The table spans the full width of the page content.
        pt.setWidthPercentage(100.0F);
        final PdfPCell pcell = new PdfPCell();
        // The heading text is built from PREFIX and the key at font size 8, followed by an 8-point
        // spacer before the rendered content.
        pcell.addElement(dw.createText(PREFIX + key + "", 8.0f, 2));
        pcell.addElement(dw.createSpacer(8.0f));
        pcell.setBorder(0);
        // For right-to-left user locales, the cell's run direction is switched so its text flows
        // right to left.
        if (!ComponentOrientation.getOrientation(us.getLocale()).isLeftToRight()) {
            pcell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        }
        // CellRenderer fills the cell before the cell is added to the table, so the table and
        // document receive the complete content.
        final String html = com.lorlator.view.report.pdf.CellRenderer.render(
                bundle, loc, pcell, pageWidth, servContext, dw, imageRequired,
                createRenderer(cm, con, key, isValid, closestTemplate.get(), bundle),
                toDimensions(closestTemplate.get()));
        pt.addCell(pcell);
        // The table goes into the document first, then a 12-point spacer separates it from what
        // comes next.
        doc.add(pt);
        doc.add(dw.createSpacer(12.0f));

        return html;
    }

    private RenderModel createRenderer(final ContextManager cm,
            final Connection con, final String testKey, final boolean isValid,
            final ArchiveRecord templateRecord, final ResourceBundle bundle) {
        final int templateId = TemplateUtil.getTemplateId(con, testKey);
        // A template id of -1 yields a null render model, and CellRenderer still receives that
        // null.
        if (templateId == -1) {
            return null;
        }
        final Renderer renderer = RendererFactory.forTemplate(templateId);
        // The renderer loads its data for the key, then renders it against the chosen archive
        // record and bundle.
        return renderer.render(isValid, renderer.load(con, testKey, cm, isValid, false),
                templateRecord, bundle);
    }

    /**
     * Copies the template record's width, height and x/y offsets into the layout passed to
     * CellRenderer.
     */
    private LayoutSpec toDimensions(final ArchiveRecord template) {
        return new LayoutSpec(template.getWidth(), template.getHeight(), template.getOffsetX(), template.getOffsetY());
    }

    @Override
    public final boolean equals(final Object other) {
        // Only the key is compared, so rows with different order, title or items but the same key
        // are equal, which matches hashCode.
        boolean result = false;
        if (other instanceof PdfRow) {
            final PdfRow otherRow = (PdfRow) other;
            final String otherKey = otherRow.key;
            result = key.equals(otherKey);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public ImmutableList<ArchiveRecord> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the list without copying it.
     */
    public void setItems(final ImmutableList<ArchiveRecord> itemsParam) {
        this.items = itemsParam;
    }

    public static TableBuilder builder() {
        return new TableBuilder();
    }

    /**
     * Static accessors that read the label and title fields directly from a row.
     */
    static String labelOf(final PdfRow holder) {
        return holder.label;
    }

    static String titleOf(final PdfRow holder) {
        return holder.title;
    }

    // Removes the per-character XOR masking applied to embedded string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 139;
                    break;
                case 3:
                    mask = 229;
                    break;
                case 4:
                    mask = 218;
                    break;
                case 5:
                    mask = 153;
                    break;
                default:
                    mask = 30;
                    break;
            }
            // The effective mask at each position is the table value XORed with a fixed constant,
            // so applying decode twice returns the input.
            chars[index] = (char) (chars[index] ^ (36 ^ mask));
        }
        // Returns the canonical interned instance of the result.
        return new String(chars).intern();
    }
}
