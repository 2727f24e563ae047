/*
 * Builds lists of NameValuePair for selection lists from several sources: keyed catalogs filtered
 * by permissions, accessible navigation items, enum values, distinct database columns, languages
 * and message lookups. Database reads go through the connection given to the constructor. A static
 * current key, shared by every instance, changes the results: while it is set, listFiltered and
 * listLocalizedItems stop after their first entry. listFiltered puts the key back to defaultKey
 * when ViewContext has no args, and listLocalizedItems sets those args when it restricts.
 * defaultKey is computed once, in the static initializer.
 */
package com.lorlator.appl.catalog.lookup;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.context.KeyedCatalog;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.net.NameValuePair;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.mapping.BundleMapper;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Списки пар наименование/значение для справочников
 */
public class NameValueLister
{
    /**
     * Used by listDistinct, listLanguages and listSortedLocalized.
     */
    private final Connection connection;
    
	/**
	 * Static, so one value is seen by all instances and callers. The static initializer sets it to
	 * null.
	 */
	private static String currentKey;
	/**
	 * Assigned exactly once, at the end of the static block.
	 */
	private static final String defaultKey;
	
	public NameValueLister(Connection connection)
	{
		this.connection = connection;
	}

	
	/*
	 * "Дистилляция" по разрешениям в списке, извлеченном из каталога
	 */
	<K, V> List<NameValuePair> listFiltered(final KeyedCatalog<K, V> source,
			PermittedObjectPool okPermissions, ObjectType asType)
	{
		// Read once, so later changes to the shared key do not affect this call.
		final String restricted = getCurrentKey();
		
		final List<NameValuePair> returns = new ArrayList<>(source.items().size());
		
		Set<String> permits = null;
		
		// When a type is given, permissions are always fetched. Without a type, they are fetched
		// only while a current key is set. For example, listUnfiltered with a null key leaves
		// permits null and keeps every entry.
		if (asType == null ? restricted != null : true)
		{
			permits = permittedKeys(connection, okPermissions, asType);	
		}
		
		for (Map.Entry<?, ?> l : source.asMap().entrySet())
		{
            // Keys and values are cast to String, so a catalog holding other types fails here with
            // ClassCastException.
            String key = (String) l.getKey();
			
			// A null permits set means no permission filtering.
			if (permits == null || permits.contains(key))
			{
				returns.add(new NameValuePair(key, (String) l.getValue()));
			}
			
			// With a current key set, the loop ends after the first map entry whether or not it
			// was added, so at most one pair is returned.
			if (restricted != null)
			{
				break;
			}
		}
		
		// Resets the shared key for later calls, but only when the view context holds no args.
		if (ViewContext.getArgs() == null)
		{
			setCurrentKey(defaultKey);
		}
		
		return returns;
	}

	/**
	 * Возвращает множество разрешённых ключей для типа объекта из пула разрешений; соединение не используется
	 */
    private final Set<String> permittedKeys(Connection connection, PermittedObjectPool okPermission,
            ObjectType asType)
    {
        return okPermission.getPermittedKeys(asType);
    }
	
	public List<NameValuePair> listCategories(ContextManager appContext, 
            PermittedObjectPool okPermissions)
	{
		// The type is non-null, so the category keys are always checked against the pool.
		return listFiltered(appContext.getCategories(), okPermissions, ObjectType.CATEGORY);
	}

	public List<NameValuePair> listCatalogSubjects(ContextManager appContext,
            PermittedObjectPool okPermissions)
	{
		return listFiltered(appContext.getCatalogSubjects(), okPermissions, ObjectType.CATALOG_SUBJECT);
	}
	
	/**
	 * Список без привязки к типу объекта
	 */
	public List<NameValuePair> listUnfiltered(ContextManager appContext, 
            PermittedObjectPool okPermissions)
	{
		// The type is null, so permissions apply only while a current key is set.
		return listFiltered(appContext.getUntypedCatalog(), okPermissions, null);
	}
	
	public List<NameValuePair> listLocalizedItems(ContextManager appContext, Locale localization)
	{
		ContextSettings settings = appContext.getSettings();
		
		final String restrictToSubject = getCurrentKey();
		
		// Only navigation items allowed by the user's access rights are listed, in the order they
		// are returned.
		NavItem[] tabs = NavItem.accessibleItems(settings, 
                appContext.getUserContext().getAccessRights());
		
		List<NameValuePair> listed = new ArrayList<>(tabs.length);
		
		for (NavItem t : tabs)
		{
			listed.add(new NameValuePair(t.getId(), t.getLabel(localization)));
			// With a current key set, only the first tab is kept, and a new two-element String
			// array with null entries is stored as the view args.
			if (restrictToSubject != null)
			{
				ViewContext.setArgs(new String[2]);
				break;
			}
		}
		
		return listed;
	}

	/** The learning types of the modules (table learning_module), each by itself. */
	public List<NameValuePair> listModuleTypes(ContextManager appContext, PermittedObjectPool okPermissions)
	{
		// The parameters are not used. Results come straight from the query.
		return listDistinct("SELECT DISTINCT learning_type FROM learning_module WHERE learning_type IS NOT NULL ORDER BY learning_type");
	}

	/** The kinds of delivery of the modules (table learning_module, column kind), each by itself. */
	public List<NameValuePair> listDeliveryMethods(ContextManager appContext, PermittedObjectPool okPermissions)
	{
		return listDistinct("SELECT DISTINCT kind FROM learning_module WHERE kind IS NOT NULL ORDER BY kind");
	}

	/** The statuses a module's session can have, by name, with their labels in the application's language. */
	public List<NameValuePair> listStatuses(ContextManager appContext, PermittedObjectPool okPermissions)
	{
		List<NameValuePair> statuses = new ArrayList<>();
		for (com.lorlator.appl.enrollment.SessionStatus status : com.lorlator.appl.enrollment.SessionStatus.values())
		{
			statuses.add(new NameValuePair(status.name(), status.getLabel(appContext.getLocale())));
		}
		return statuses;
	}

	/** The system's languages, by id, with their names in the bundle's language. */
	public List<NameValuePair> listLanguages(com.lorlator.util.MessageBundle bundle)
	{
		List<NameValuePair> languages = new ArrayList<>();
		for (com.lorlator.appl.language.SystemLanguage language : new CatalogQuery(connection).findAll())
		{
			languages.add(new NameValuePair(language.getId(), language.localize(bundle.getLocale())));
		}
		return languages;
	}

	/** The given columns, by key, with their labels from the application's messages. */
	public List<NameValuePair> listColumns(ContextManager appContext, List<String> columnKeys)
	{
		List<NameValuePair> columns = new ArrayList<>();
		for (String key : columnKeys)
		{
			columns.add(new NameValuePair(key, appContext.getMessage(key)));
		}
		return columns;
	}

	private List<NameValuePair> listDistinct(String sql)
	{
		List<NameValuePair> values = new ArrayList<>();
		try (java.sql.PreparedStatement ps = connection.prepareStatement(sql); java.sql.ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				// The same column value is used as both name and value of each pair.
				values.add(new NameValuePair(rs.getString(1), rs.getString(1)));
			}
		}
		catch (java.sql.SQLException e)
		{
			// The SQLException is rethrown unchecked. Try-with-resources has already closed the
			// result set and then the statement.
			throw new IllegalStateException(e);
		}
		return values;
	}

    /**
     * Sort key for listSortedLocalized.
     */
    private static String getValue(NameValuePair p)
    {
        return p.value;
    }
    
    public Collection<NameValuePair> listSortedLocalized(ResourceBundle localization)
    {
        // Each language is mapped through the bundle and sorted by value in natural order, so a
        // null value throws NullPointerException in the comparator.
        return new CatalogQuery(connection).findAll().stream().map(
                BundleMapper.forBundle(localization)).sorted(Comparator.comparing(NameValueLister::getValue)).collect(Collectors.toList());
    }
    
	public static void setCurrentKey(String givenKey)
	{
		currentKey = givenKey;
	}
	
	public static String getCurrentKey()
	{
		return currentKey;
	}
	
	static {
		// Runs once at class loading, before any instance exists.
		setCurrentKey(null);
		
		char [] data = "".toCharArray();
		
		// Декодирование: каждый символ XOR с 110 и циклической маской из семи значений
		for (int i = 0; i < data.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 240;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 179;
					break;
				default:
					mask = 190;
					break;
			}
			// 110 and the mask are XORed together first, so each position uses a single combined
			// value. Positions seven apart, such as 0 and 7, use the same one.
			data[i] = (char)(data[i] ^ (110 ^ mask));
		}
		
		// intern() returns the pooled instance for this content.
		defaultKey = (new String(data)).intern();
	}
}
