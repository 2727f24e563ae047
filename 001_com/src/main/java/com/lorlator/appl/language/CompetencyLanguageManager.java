/*
 * Manages competency language bundles through a CompetencyLanguageDao. Saving any bundle
 * invalidates the learning-path pool of the content service. Indexing reloads the competency's
 * index data by key and pushes it to the search index. findTranslations pairs item names across
 * two locales by shared id and offers the pairs for every translated kind. attachBundles loads
 * bundles for many context objects in one batch. updateTranslation and fillTranslations move
 * translated names and descriptions between bundles and items, always keyed by the untranslated
 * item name.
 */
package com.lorlator.appl.language;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.lorlator.appl.search.SearchIndex;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.content.ContentService;
import com.lorlator.appl.content.PoolHolder;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.DataSource;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.CompetencyDataLoader;
import com.lorlator.dao.competency.CompetencyIndexQuery;
import com.lorlator.dao.order.CompetencyBundle;
import com.lorlator.dao.order.CompetencyKind;
import com.lorlator.dao.order.CompetencyLanguageDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.skill.data.CompetencyItem;
import com.lorlator.skill.data.ContextManager;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CompetencyLanguageManager extends LanguageManager<CompetencyBundle, CompetencyKind> {

    
    /**
     * Optional: when null, indexEntry does nothing.
     */
    private final SearchIndex indexer;
    
    /**
     * Optional: when null, afterSave does nothing.
     */
    private final ContentService learningPathService;
    
    public CompetencyLanguageManager(Connection connection, DataSource dataSource, PermittedObjectPool permittedObjects, SearchIndex indexer, ContentService learningPathService) {
        super(connection, dataSource, new CompetencyLanguageDao(connection), permittedObjects);        
        this.indexer = indexer;
       
        this.learningPathService = learningPathService;
    }
    
    
    
    @Override
    protected ObjectType getEntityType() {        
        return ObjectType.COMPETENCY;
    }
    
    @Override
    public CompetencyBundle create(String key, String locale, String title, SignatureInfo signature, boolean resolver) {
        return new CompetencyBundle(key, locale, title, resolver, signature);
    }
    
    @Override
    public boolean exists(Connection connection, String id) {
        return CompetencyDao2.contains(connection, id);
    }
    
    @Override
    protected CompetencyKind[] enumValues() {
        return CompetencyKind.allKinds();
    }
    
    public <K extends ContextManager> void attachBundles(UserAssignment assignment, List<K> assignments) {
        // Keys go into a set, so each distinct key is requested once even when several items share
        // it.
        Set<String> keys = assignments.stream().map(ContextManager::getKey).collect(Collectors.toSet());
        Map<String, CompetencyBundle> skillBundles = loadBundles(assignment, keys);
        // Items that share a key receive the same bundle object; an item whose key was not loaded
        // receives whatever the map returns for it.
        for (ContextManager assignment2 : assignments) {
            assignment2.setBundle(skillBundles.get(assignment2.getKey()));
        }
    }
    
    @Override
    protected CompetencyLanguageDao getDao() {
        // The cast holds because the constructor hands a CompetencyLanguageDao to the superclass;
        // it spares callers their own cast.
        return ((CompetencyLanguageDao)super.getDao());
    }
    
    @Override
    protected void afterSave(CompetencyBundle entry, boolean hasKey) {
        // Any saved competency bundle invalidates the whole learning-path pool, not only entries
        // tied to this key.
        if (learningPathService != null)
            learningPathService.invalidate(PoolHolder.LEARNING_PATH);
    }
    
    @Override
    protected void indexEntry(CompetencyBundle bundle, boolean update) {
        if (indexer != null) {
            // A fresh query is built on every call and loads the index data for the bundle's key.
            CompetencyIndexQuery query = new CompetencyIndexQuery(getDataSource());
            indexer.update(IndexType.COMPETENCY, getDataSource(), query.load(bundle.getKey()), true);
        }
    }
    
    @Override
    protected Map<CompetencyKind, Map<String,String>> findTranslations(String primaryLocale, String secondaryLocale) {
        // Each locale is loaded separately, and every primary item is then compared with every
        // secondary item.
        List<CompetencyItem> primaryData = new CompetencyDataLoader(getDataSource()).loadByLocales(new String[] { primaryLocale });
        List<CompetencyItem> secondaryData = new CompetencyDataLoader(getDataSource()).loadByLocales(new String[] { secondaryLocale });
        // pair up the names of items that share the same id
        Map<String, String> translations = new TreeMap<String, String>();
        // Keys are primary names and values are secondary names, kept sorted by the TreeMap; a
        // repeated primary name keeps the last pairing found. Example: primary id 7 named Lathe
        // and secondary id 7 named Drehbank give Lathe -> Drehbank.
        for (CompetencyItem primary : primaryData) {
            for (CompetencyItem secondary : secondaryData) {
                if (primary.getId().equals(secondary.getId()))
                    translations.put(primary.getName(), secondary.getName());
            }
        }
        
        // Every translated kind maps to the same translation map instance. With no pairs the
        // result is an empty map, not kinds mapped to empty maps.
        if (!translations.isEmpty()) {
            Builder<CompetencyKind, Map<String, String>> builder = ImmutableMap.builder();
            for (CompetencyKind t : CompetencyKind.translatedKinds())
                builder.put(t, translations);
            return builder.build();
        }
        
        return ImmutableMap.of();
    }

    /**
     * Reads the translated name and description stored under fromSkill's name in the bundle for
     * key. It writes them under toSkill's name into the bundle found by toSkill's code, then saves
     * only that second bundle.
     */
    public void updateTranslation(String key, CompetencyItem fromSkill, CompetencyItem toSkill) throws LocalizedException {        
        CompetencyBundle oldItem = findByCode(key);
        CompetencyBundle newItem = findByCode(toSkill.getCode());
        newItem.setTranslatedName(oldItem.getTranslatedName(fromSkill.getName()), toSkill.getName());
        newItem.setTranslatedDescription(oldItem.getTranslatedDescription(fromSkill.getName()), toSkill.getName());
        
        saveEntry(newItem);
    }

    public List<CompetencyItem>fillTranslations(CompetencyBundle bundle, List<CompetencyItem> skills) {
        // Mutates each item in place, using its untranslated name as the lookup key, and returns
        // the same list.
        for (CompetencyItem skill : skills) {
            skill.setTranslatedName(bundle.getTranslatedName(skill.getName()));
            skill.setTranslatedDescription(bundle.getTranslatedDescription(skill.getName()));
        }
        
        return skills;
    }
}
