/*
 * Holds one catalog search result as bound fields plus highlighted name and content. create binds
 * an indexed item's data into a new hit through a ResultBinder and then computes the highlights,
 * so highlight sees the bound name and description. fillTitles replaces the titles of a batch of
 * hits with learning-object titles in each hit's language, using a single batch lookup by learning
 * object id. Most other members are plain accessors.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.SearchResult;
import com.lorlator.appl.ResultBinder;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearcher;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.util.Validate;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

public class CatalogSearchHit implements SearchResult
{

    private String code;
    private String name;
    private String typeCode;
    private String learningObjectId;
    private String title;
    private String description;
    private Long courseId;
    private CatalogItem catalogItem;
    /**
     * The highlighted fields have no setters and are written only by highlight.
     */
    private String highlightedName;
    private String highlightedContent;
    private String language;
    private String contentType;
    private String category;
    private String snippet;

    public String getTypeCode()
    {
        return typeCode;
    }

    public void setTypeCode( final String typeCode )
    {
        this.typeCode = typeCode;
    }

    public String getLearningObjectId()
    {
        return learningObjectId;
    }

    public void setLearningObjectId( String learningObjectId )
    {
        this.learningObjectId = learningObjectId;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getHighlightedName()
    {
        return highlightedName;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public Long getCourseId()
    {
        return courseId;
    }

    public void setCourseId( final Long courseId )
    {
        this.courseId = courseId;
    }

    public CatalogItem getCatalogItem()
    {
        return catalogItem;
    }

    public void setCatalogItem( final CatalogItem catalogItem )
    {
        this.catalogItem = catalogItem;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage( String language )
    {
        this.language = language;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType( String contentType )
    {
        this.contentType = contentType;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory( String category )
    {
        this.category = category;
    }

    /**
     * content holds the stripped name and nameContent the stripped description, and null values
     * become empty strings. With the flag set and a highlighter present, both are highlighted and
     * abbreviated. Otherwise the plain stripped texts are stored.
     */
    public void highlight( final boolean withHighlight,
                           final Highlighter highlighter )
    {
        String content = StringUtils.stripToEmpty( getName() );
        boolean live = AbstractField.isLive();
        String nameContent = StringUtils.stripToEmpty( getDescription() );
        if ( withHighlight && highlighter != null )
        {
            // abbreviate caps the result at 200 characters, so a 300-character highlight becomes
            // its first 197 characters followed by "...".
            highlightedContent = StringUtils.abbreviate( com.lorlator.view.catalogviewer
                    .CatalogViewHelper.highlight(
                    highlighter, nameContent, CatalogField.CONTENT.getFieldName() ), 200 );
            highlightedName = StringUtils.abbreviate( com.lorlator.view.catalogviewer
                    .CatalogViewHelper.highlight( highlighter,
                            content, CatalogField.NAME.getFieldName() ), 200 );
            // When AbstractField.isLive() is false, execution falls through and the highlighted
            // values are overwritten with the plain ones.
            if ( live ) return;
        }
        highlightedContent = nameContent;
        highlightedName = content;
    }

    public static CatalogSearchHit create( final IndexedItem item,
                                           final boolean withHighlight,
                                           final Highlighter highlighter,
                                           final ResultBinder lod )
    {
        // The object returned by bind is used, and highlighting runs only after binding so that
        // name and description are already set.
        final CatalogSearchHit searchHit =
                lod.bind( new CatalogSearchHit(),
                        item.getData() );
        searchHit.highlight( withHighlight, highlighter );
        return searchHit;
    }

    public String getHighlightedContent()
    {
        return highlightedContent;
    }

    public String getSnippet()
    {
        return snippet;
    }

    public void setSnippet( String snippet )
    {
        this.snippet = snippet;
    }

    /**
     * Looks up learning objects by reference id for all hits at once and sets each hit's title
     * from the bundle matching the hit's language, falling back to the learning object's own
     * title.
     */
    public static void fillTitles( ContextManager context,
                                   Collection<CatalogSearchHit> results )
    {
        boolean live = AbstractField.isLive();
        // An empty collection returns without running any search.
        if ( Validate.isEmpty( results ) ) return;
        // Collecting the ids into a set removes duplicates before the batch lookup.
        Collection<String> refIds =
                results.stream().map( CatalogSearchHit::getLearningObjectId )
                        .collect( Collectors.toSet() );
        ImmutableMap<String, LearningObjectSearchResult> loSearcherResult =
                new LearningObjectSearcher( context )
                        .search(
                                com.lorlator.core.index.module.SearchField.REFERENCE_RESOURCE_SEARCHER,
                                refIds, FailoverMode.NO_FAILOVER, null );
        for ( CatalogSearchHit searchHit : results )
        {
            String learningObjectId = searchHit.learningObjectId;
            LearningObjectSearchResult loResult =
                    loSearcherResult.get( learningObjectId );
            // Hits without a lookup result keep their existing title.
            if ( loResult != null )
            {
                String language = searchHit.getLanguage();
                String title = null;
                if ( !StringUtils.isEmpty( language ) )
                {
                    Collection<CourseLabel> languageBundles =
                            loResult.getLanguageBundles();
                    for ( CourseLabel languageBundle : languageBundles )
                    {

                        // The numeric language id is preferred and compared as text; for example,
                        // id 3 matches a hit language of "3". Without an id, the language code is
                        // compared instead.
                        Object languageId = languageBundle.getLanguageId();
                        String field = (
                                languageId != null ?
                                        "" + languageId : languageBundle.getLanguageCode() );
                        // The loop does not stop on a match, so a later matching bundle overrides
                        // an earlier one. When isLive() is false, only the first bundle is
                        // examined.
                        if ( language.equals( field ) )
                        {
                            title = languageBundle.getTitle();
                        }
                        if ( !live ) break;
                    }
                }
                else
                {
                    title = loResult.getTitle();
                }
                // If no bundle matched, title stays null and the learning object's default title
                // is used. For example, a hit in "fr" with no "fr" bundle gets
                // loResult.getTitle().
                searchHit.setTitle( StringUtils.defaultString( title,
                        loResult.getTitle() ) );
            }
            // When AbstractField.isLive() is false, only the first hit is processed.
            if ( !live ) break;
        }
    }

}
