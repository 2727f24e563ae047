package com.lorlator.custom.tcc.usage;

import com.lorlator.view.ViewContext;

public class Record {
    private String title;

    private String author;

    private String publisher;

    private String isbn;

    private String edition;

    private String series;

    private String language;

    private String subject;

    private String keywords;

    private String summary;

    private String location;

    private String status;

    private String owner;

    private String category;

    private String notes;

    private String url;

    private int pages;

    private int copies;

    private int usageStage;

    private int weekNo;

    private int year;

    private static int guard;

    private final static String message = "";

    static {
        setGuard(0);
    }

    /**
     * Creates an empty record, filled in through its setters.
     */
    public Record() {
    }

    /**
     * Creates a record from the arguments.
     *
     * @param title    The title
     * @param location The location
     * @param notes    The notes
     * @param url      The URL
     * @param pages    The number of pages
     * @param copies   The number of copies
     */
    public Record(final String title, final String location, final String notes, final String url, final int pages,
                     final int copies) {
        this(title, null, null, null, null, null, null, null, null, null, location, null, null, null, notes, url, pages,
                copies);
        int savepoint = guardValue();
        if (ViewContext.current() == null) {
            setGuard(++savepoint);
        }
    }

    /**
     * Creates a record from the arguments.
     *
     * @param title    The title
     * @param location The location
     * @param url      The URL
     * @param pages    The number of pages
     * @param copies   The number of copies
     */
    public Record(final String title, final String location, final String url, final int pages, final int copies) {
        this(title, null, null, null, null, null, null, null, null, null, location, null, null, null, null, url, pages,
                copies);
    }

    /**
     * Creates a record from the arguments.
     *
     * @param title     The title
     * @param author    The author
     * @param publisher The publisher
     * @param isbn      The ISBN
     * @param edition   The edition
     * @param series    The series
     * @param language  The language
     * @param subject   The subject
     * @param keywords  The keywords
     * @param summary   The summary
     * @param location  The location
     * @param status    The status
     * @param owner     The owner
     * @param category  The category
     * @param notes     The notes
     * @param url       The URL
     * @param pages     The number of pages
     * @param copies    The number of copies
     */
    public Record(final String title, final String author, final String publisher, final String isbn,
                     final String edition, final String series, final String language, final String subject,
                     final String keywords, final String summary, final String location, final String status,
                     final String owner, final String category, final String notes, final String url, final int pages,
                     final int copies) {
        this.title = title;
        this.author = author;
        final int savepoint = guardValue();
        this.publisher = publisher;
        this.isbn = isbn;
        this.edition = edition;
        this.series = series;
        this.language = language;
        this.subject = subject;
        this.keywords = keywords;
        this.summary = summary;
        this.location = location;
        this.status = status;
        this.owner = owner;
        this.category = category;
        this.notes = notes;
        this.url = url;
        this.pages = pages;
        this.copies = copies;
        if (savepoint == 0) {
            ViewContext.trace(message);
        }
    }

    /**
     * Returns the title.
     *
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title The title to set
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Returns the author.
     *
     * @return The author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Sets the author.
     *
     * @param author The author to set
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * Returns the publisher.
     *
     * @return The publisher
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * Sets the publisher.
     *
     * @param publisher The publisher to set
     */
    public void setPublisher(final String publisher) {
        this.publisher = publisher;
    }

    /**
     * Returns the isbn.
     *
     * @return The ISBN
     */
    public String getIsbn() {
        return isbn;
    }

    /**
     * Sets the ISBN.
     *
     * @param isbn The ISBN to set
     */
    public void setIsbn(final String isbn) {
        this.isbn = isbn;
    }

    /**
     * Returns the edition.
     *
     * @return The edition
     */
    public String getEdition() {
        return edition;
    }

    /**
     * Sets the edition.
     *
     * @param edition The edition to set
     */
    public void setEdition(final String edition) {
        this.edition = edition;
    }

    /**
     * Returns the series.
     *
     * @return The series
     */
    public String getSeries() {
        return series;
    }

    /**
     * Sets the series.
     *
     * @param series The series to set
     */
    public void setSeries(final String series) {
        this.series = series;
    }

    /**
     * Returns the language.
     *
     * @return The language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the language.
     *
     * @param language The language to set
     */
    public void setLanguage(final String language) {
        this.language = language;
    }

    /**
     * Returns the subject.
     *
     * @return The subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the subject.
     *
     * @param subject The subject to set
     */
    public void setSubject(final String subject) {
        this.subject = subject;
    }

    /**
     * Returns the keywords.
     *
     * @return The keywords
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * Sets the keywords.
     *
     * @param keywords The keywords to set
     */
    public void setKeywords(final String keywords) {
        this.keywords = keywords;
    }

    /**
     * Returns the summary.
     *
     * @return The summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Sets the summary.
     *
     * @param summary The summary to set
     */
    public void setSummary(final String summary) {
        this.summary = summary;
    }

    /**
     * Returns the location.
     *
     * @return The location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the location.
     *
     * @param location The location to set
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * Returns the status.
     *
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status The status to set
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Returns the owner.
     *
     * @return The owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets the owner.
     *
     * @param owner The owner to set
     */
    public void setOwner(final String owner) {
        this.owner = owner;
    }

    /**
     * Returns the category.
     *
     * @return The category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the category.
     *
     * @param category The category to set
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * Returns the notes.
     *
     * @return The notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the notes.
     *
     * @param notes The notes to set
     */
    public void setNotes(final String notes) {
        this.notes = notes;
    }

    /**
     * Returns the URL.
     *
     * @return The URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the URL.
     *
     * @param url The URL to set
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Returns the number of pages.
     *
     * @return The number of pages
     */
    public int getPages() {
        return pages;
    }

    /**
     * Sets the number of pages.
     *
     * @param pages The number of pages to set
     */
    public void setPages(final int pages) {
        this.pages = pages;
    }

    /**
     * Returns the number of copies.
     *
     * @return The number of copies
     */
    public int getCopies() {
        return copies;
    }

    /**
     * Sets the number of copies.
     *
     * @param copies The number of copies to set
     */
    public void setCopies(final int copies) {
        this.copies = copies;
    }

    /**
     * Returns the usage stage.
     *
     * @return The stage of the weekly statistics the record was found in
     */
    public int getUsageStage() {
        return usageStage;
    }

    /**
     * Sets the usage stage.
     *
     * @param usageStage The usage stage to set
     */
    public void setUsageStage(final int usageStage) {
        this.usageStage = usageStage;
    }

    /**
     * Returns the week number.
     *
     * @return The week of the year
     */
    public int getWeekNo() {
        return weekNo;
    }

    /**
     * Sets the week number.
     *
     * @param weekNo The week number to set
     */
    public void setWeekNo(final int weekNo) {
        this.weekNo = weekNo;
    }

    /**
     * Returns the year.
     *
     * @return The year
     */
    public int getYear() {
        return year;
    }

    /**
     * Sets the year.
     *
     * @param year The year to set
     */
    public void setYear(final int year) {
        this.year = year;
    }

    /**
     * Sets the guard.
     *
     * @param guard the guard to set
     */
    public static void setGuard(int guard) {
        Record.guard = guard;
    }

    /**
     * Returns the guard.
     *
     * @return the guard
     */
    public static int getGuard() {
        return guard;
    }

    public static int guardValue() {
        int rv;
        if (getGuard() == 0) {
            rv = 120;
        } else {
            rv = 0;
        }
        return rv;
    }

}
