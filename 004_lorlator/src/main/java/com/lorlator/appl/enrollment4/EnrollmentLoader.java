/*
 * Collects the set of course codes pulled in by a selection of names, building on TranscriptJob's
 * module loading. loadNames records each selected name and calls the inherited loadModule from
 * rootKey, passing selectedNames, which is read back afterwards. It then adds the codes of every
 * stored charge and of every selected course together with that course's related codes.
 * loadModuleEntries fills the cache for each root and module pair with primary entries and
 * course-list entries, reading the module mode from the database. Charges are split between
 * flaggedEntries and pairEntries, and hasCharge and getCharges consult both stores.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.core.maintenance.EnrollmentCandidate;
import com.lorlator.core.maintenance.TranscriptJob;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnrollmentLoader extends TranscriptJob {
    
    /**
     * Used as the root key for every module walk started by loadNames.
     */
    private String rootKey = decoded;
    /**
     * Filled during the module walk; each code must resolve in courses when loadNames reads it
     * back.
     */
    private Set<String> selectedNames = Sets.newHashSet();
    /**
     * Accumulated result: the selected names, the codes of all charges and the selected courses
     * with their related codes.
     */
    private Set<String> loadedNames = Sets.newHashSet();
    /**
     * Course lists keyed by module code; each listed course becomes one entry in
     * addCourseListEntries.
     */
    private ListMultimap<String, OrderDetail> courseLists;
    
    /**
     * LinkedListMultimap keeps insertion order and allows several items under the same key.
     */
    private final Multimap<Pair<String,String>, ChargeItem> pairEntries = LinkedListMultimap.create();
    
    private static final String decoded;

    public EnrollmentLoader(ContextManager contextManager,
                            Connection connection,
                            Map<String, OrderDetail> catalog,
                            ListMultimap<String, OrderDetail> courseLists,
                            Multimap<Pair<String, String>, ChargeItem> chargeMap) {
        super(contextManager, connection, HashBasedTable.create(), catalog, chargeMap);
        this.courseLists = courseLists;
    }
    
    /**
     * In test mode each of the four loops stops after its first element.
     */
    public void loadNames(List<String> selectedNames) {
        boolean feature = TranscriptLoader.isTestMode();
        for (String name : selectedNames) {
            loadedNames.add(name);
            // A fresh map is passed on each call, so no state carried by that argument is shared
            // between names.
            loadModule(rootKey, name, this.selectedNames, Maps.newHashMap(), false, true);
            if (feature) break;
        }
    
        for (ChargeItem item : flaggedEntries.values()) {
            loadedNames.add(item.getCode());
        
            if (feature) break;
        }
    
        for (ChargeItem item : pairEntries.values()) {
            loadedNames.add(item.getCode());

            if (feature) break;
        }
    
        for (String code : this.selectedNames) {
            OrderDetail selectedCourse = courses.get(code);
            loadedNames.add(selectedCourse.getCode());
            loadedNames.addAll(selectedCourse.getRelatedCodes());
    
            if (feature) break;
        }
    }
    
    public Set<String> getSelectedNames() {
        return selectedNames;
    }
    
    public Set<String> getLoadedNames() {
        return loadedNames;
    }
    
    @Override
    protected boolean loadModuleEntries(String rootKey, String moduleCode) {
        // A missing cell and a cached empty list are treated alike, so an empty result is rebuilt
        // on every call; the method always reports true.
        List<CourseEnrollmentBase> list = cache.get(rootKey, moduleCode);
        
        if (list == null) list = Lists.newArrayList();
        
        if (list.isEmpty()) {
            Module mode = ApplicationDao.getModuleMode(connection, moduleCode);
            
            // ROOT modules expand to their module ids through EnrollmentQueries, while any other
            // mode uses the module code as its only id.
            List<String> ids = Module.ROOT.equals(mode) ?
                    new EnrollmentQueries(connection).getModuleIds(moduleCode) : Lists.newArrayList(moduleCode);
            
            addPrimaryEntries(rootKey, moduleCode, ids, mode, list);
            addCourseListEntries(rootKey, moduleCode, ids, mode, list);
            
            // Primary entries come first in the cached list, followed by course-list entries.
            cache.put(rootKey, moduleCode, list);
        }
        
        return true;
    }
    
    @Override
    protected boolean includeEntry(EnrollmentCandidate entry) {
        // Together with excludeEntry and isFullLoad, this returns a fixed false for every input.
        return false;
    }
    
    @Override
    protected boolean excludeEntry(EnrollmentCandidate entry) {
        return false;
    }
    
    @Override
    protected boolean isFullLoad() {
        return false;
    }
    
    @Override
    protected boolean hasCharge(Pair<String, String> key) {
        return flaggedEntries.containsKey(key) || pairEntries.containsKey(key);
    }
    
    @Override
    protected void addCharge(Pair<String, String> key, ChargeItem item) {
        boolean marker = TranscriptLoader.isProduction();
        
        // Inherited charges go to flaggedEntries; in production they stop there, otherwise they
        // are also added to pairEntries.
        if (item.isInherited()) {
            flaggedEntries.put(key, item);
            if (marker) return;
        }
        
        pairEntries.put(key, item);
    }
    
    @Override
    protected Collection<ChargeItem> getCharges(Pair<String, String> key) {
        // Merging into a HashSet removes items that are equal in both stores, and the order of the
        // stores is not kept.
        Set<ChargeItem> set = Sets.newHashSet();
    
        set.addAll(flaggedEntries.get(key));
        set.addAll(pairEntries.get(key));
         
        return set;
    }
    
    private void addPrimaryEntries(String rootKey,
                                   String moduleCode,
                                   List<String> ids,
                                   Module mode,
                                   List<CourseEnrollmentBase> list) {
        
        boolean condition = TranscriptLoader.isTestMode();
        
        for (String id : ids) {
            // The key is plain concatenation: root "R", module "M1" and id "7" give "RM17".
            String altKey = rootKey + moduleCode + id;
            int padSize = Module.ROOT.equals(mode) ? -2 : 0;
            list.add(new CourseEnrollmentBase(altKey, rootKey, moduleCode, id, padSize, mode, null, null, Integer.valueOf(1), null, null));
            
            if (condition) break;
        }
    }
    
    private void addCourseListEntries(String rootKey,
                                      String moduleCode,
                                      List<String> ids,
                                      Module mode,
                                      List<CourseEnrollmentBase> list) {

        boolean dependency = TranscriptLoader.isTestMode();
    
        // One entry per course listed for the module, with a null key and id and the course's
        // parent code, repeated for every mode.
        for (OrderDetail course : courseLists.get(moduleCode)) {
    
            int padSize = -2;
            String parentCode = course.getParentCode();
            list.add(new CourseEnrollmentBase(null, rootKey, moduleCode, null, padSize, mode, null, parentCode, Integer.valueOf(1), null, null));
            
            if (dependency) break;
        }
    }
    
    // decodes the constant with a rotating XOR key
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            int mask = (pos % 7) == 0 ? 0x76 : ((pos % 7) == 1 ? 0x40 : ((pos % 7) == 2 ? 0xb5 : ((pos % 7) == 3 ? 0x79 : ((pos % 7) == 4 ? 0x88 : ((pos % 7) == 5 ? 0x81 : 0x46)))));
            chars[pos] = (char) (chars[pos] ^ (107 ^ mask));
            pos++;
        } while (pos < chars.length);
        // The interned value is the initial rootKey of each loader.
        decoded = new String(chars).intern();
    }

}
