package com.torvelia.Mead.util;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.ActionEnvironment;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.util.LocaleName;
import com.torvelia.mcafee.common.util.ResourceBase;
import com.torvelia.mcafee.common.util.ResourceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Static utility class for getting resources from resource bundles in
 * COM Mead Alerting. All methods are static for simplicity and
 * efficiency. The default resource bundles used are:
 * AlertingBundle and AlertingDataBundle.
 */
public class Resource {

    /**
     * Simple cheap key so we don't need to allocate multiples.
     */
    private static final ResourceBundleKey m_nopKey =
        new ResourceBundleKey();

    /**
     * Constant for identifying the alerting resource bundle. You only
     * need to use this value when registering new resource bundles.
     */
    public static final String ALERTING_BUNDLE = "AlertingBundle";
    /**
     * Constant for identifying the alerting data (enums, names) resource
     * bundle. You only need to use this value when registering new resource
     * bundles.
     */
    public static final String ALERTING_DATA_BUNDLE = "AlertingDataBundle";

    /**
     * Registers both alerting bundles.
     */
    static {
        // Both bundles are registered with this class's loader when the class loads, so every
        // static lookup below finds them.
        ResourceBase.initBundle(ALERTING_BUNDLE, null,
            Resource.class.getClassLoader());
        ResourceBase.initBundle(ALERTING_DATA_BUNDLE, null,
            Resource.class.getClassLoader());
    }

    /**
     * Sets the default locale for the underlying resource bundles. This method
     * should be used instead of the individual method for setting default
     * locales on the resource bundles.
     * 
     * @param locale the default locale.
     */
    public static void setDefaultLocale(String locale) {
        // Sets both bundles together so text and data strings resolve in the same locale.
        ResourceBase.setDefaultLocale(ALERTING_BUNDLE, locale);
        ResourceBase.setDefaultLocale(ALERTING_DATA_BUNDLE, locale);
    }

    /**
     * Convenience method. Simply calls
     * <tt>ResourceBase.getFromBundle(Resource.ALERTING_BUNDLE, key, null);</tt>
     * In some locales, the key can be returned.
     * @param key the key to look up the value.
     * @return retrieves the string value associated with the key.
     */
    public static String getString(String key) {
        return ResourceBase.getFromBundle(ALERTING_BUNDLE, key, null);
    }

    /**
     * Convenience method. Simply calls
     * <tt>ResourceBase.getFromBundle(Resource.ALERTING_BUNDLE, key, def);</tt>
     * @param key the key to look up the value.
     * @param def default in case no value is found.
     * @return retrieves the string value associated with the key.
     */
    public static String getString(String key, String def) {
        return ResourceBase.getFromBundle(ALERTING_BUNDLE, key, def);
    }

    /**
     * Convenience method. Simply calls
     * <tt>ResourceBase.getFromBundle(Resource.ALERTING_DATA_BUNDLE, key,
     *          null);</tt>
     * In some locales, the key can be returned.
     * @param key the key to look up the value.
     * @return retrieves the string value associated with the key.
     */
    public static final String getDataString(String key) {
        return ResourceBase.getFromBundle(ALERTING_DATA_BUNDLE, key, null);
    }

    /**
     * Convenience method. Simply calls
     * <tt>ResourceBase.getFromBundle(Resource.ALERTING_DATA_BUNDLE, key,def);
     * </tt>
     * In some locales, the key can be returned. In that case a lookup
     * in the db is done.
     * 
     * @param key the key to look up the value.
     * @param def the default value in case we don't find anything.
     * @return retrieves the string value associated with the key.
     */
    public static final String getDataString(String key, String def) {
        String value = ResourceBase.getFromBundle(ALERTING_DATA_BUNDLE, key,
            def);
        // The database fallback runs only when the bundle handed back the key itself, meaning no
        // translation was found.
        if (value.equals(key)) {
            String[] tablesToCheck = {"AlertFamily", "EventCategory"};
            String language = def;
            if (language == null) {
                language =
                    ResourceBase.getInstance(ALERTING_DATA_BUNDLE)
                        .getDefaultLocale().getLanguage();
            }
            
            // Maps the language code to the name of the per-language column in the lookup tables.
            String langColumn = (String) LocaleName.getLanguages().get(language);
            String returnString = null;

            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                conn =
                    ActionEnvironment.instance().getDbConnection();

                // With the two tables the query reads: select AlertFamily.[Name],
                // AlertFamily.[col] as AlertFamilyLang,EventCategory.[Name], EventCategory.[col]
                // as EventCategoryLang from AlertFamily full outer join EventCategory on
                // AlertFamily.[Name]=EventCategory.[Name] where (AlertFamily.[Name]=? ) OR
                // (EventCategory.[Name]=? ).
                String query = "select ";
                for (int i = 0; i < tablesToCheck.length; i++) {
                    query +=
                        tablesToCheck[i] + ".[Name], " + tablesToCheck[i]
                            + ".[" + langColumn + "] as " + tablesToCheck[i]
                            + "Lang";
                    // A comma is added between table column groups but not after the last one.
                    if (i != tablesToCheck.length - 1) {
                        query += ",";
                    }
                }
                query += " from ";
                for (int i = 0; i < tablesToCheck.length; i++) {
                    // A full outer join keeps a row when the name exists in only one of the
                    // tables.
                    if (i == 0) {
                        query += tablesToCheck[i];
                    } else {
                        query +=
                            " full outer join " + tablesToCheck[i]
                                + " on " + tablesToCheck[0] + ".[Name]="
                                + tablesToCheck[i] + ".[Name]";
                    }
                }
                query += " where ";

                for (int i = 0; i < tablesToCheck.length; i++) {
                    query +=
                        "(" + tablesToCheck[i] + ".[Name]=? )";
                    if (i != tablesToCheck.length - 1) {
                        query += " OR ";
                    }
                }
                // Only table and column names are concatenated into the query. The key itself is
                // bound as a parameter.
                stmt = conn.prepareStatement(query);
                // There is one placeholder per table, numbered from 1, each bound to the same key.
                for (int i = 0; i < tablesToCheck.length; i++) {
                    stmt.setString(i + 1, key);
                }
                ResultSet rs = stmt.executeQuery();
                // Only the first row is read. The first non-null language column wins, so
                // AlertFamily takes precedence over EventCategory.
                if (rs.next()) {
                    for (int i = 0; i < tablesToCheck.length; i++) {
                        returnString =
                            rs.getString(tablesToCheck[i] + "Lang");
                        if (returnString != null) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // falls back to the value from the bundle
            } finally {
                // Runs on success and failure alike. Any exception above leaves returnString null,
                // and the bundle value is returned unchanged.
                DatabaseUtil.close(stmt);
                DatabaseUtil.close(conn);
            }

            if (returnString != null) {
                value = returnString;
            }
        }

        return value;
    }

    /**
     * Gets the localized version of the collection based on the default
     * bundle: AlertingBundle and the default locale.
     * @param c MUST NOT BE NULL
     * @return the collection of the same size as the parameter.
     * @see #getLocalizedCollection(Collection, String)
     */
    public static Collection getLocalizedCollection(Collection c) {
        // Uses the pass-through key lookup and the bundle's default locale.
        return Resource.getLocalizedCollection(c, Resource.ALERTING_BUNDLE);
    }

    /**
     * Gets the set of localized strings based on the default
     * locale defined for that bundle.
     * @param c MUST NOT BE NULL
     * @param bundle_id The name of the registered bundle.
     * @return the collection of the same size as the parameter.
     * @see #getLocalizedCollection(Collection, String)
     */
    public static Collection getLocalizedCollection(Collection c,
        String bundle_id) {
        // m_nopKey returns each element's string unchanged, so the elements themselves are the
        // bundle keys.
        return Resource.getLocalizedCollection(c, bundle_id, m_nopKey, null);
    }
    
    public static Collection getLocalizedCollection(Collection c, String bundle_id, String defaultLocale) {
        return Resource.getLocalizedCollection(c, bundle_id, m_nopKey, defaultLocale);
    }

    /**
     * Gets the set of localized strings based on the translation defined
     * in the AlertingBundle.
     * @param c MUST NOT BE NULL
     * @param key utility class reponsible for translating a element y e C
     * into a bundle key.
     * @return the collection of the same size as the parameter.
     * @see #getLocalizedCollection(Collection, String, KeyLookup, String)
     */
    public static Collection getLocalizedCollectionAlertBundle(Collection c,
        KeyLookup key) {
        return Resource.getLocalizedCollection(c,
            Resource.ALERTING_BUNDLE, key, null);
    }
    
    public static Collection getLocalizedCollectionAlertBundle(Collection c,
        KeyLookup key, String defaultLocale) {
        return Resource.getLocalizedCollection(c,
            Resource.ALERTING_BUNDLE, key, defaultLocale);
    }
    

    /**
     * Gets the set of localized strings based on the translation defined
     * in the AlertingDataBundle.
     * @param c MUST NOT BE NULL
     * @param key utility class reponsible for translating a element y e C
     * into a bundle key.
     * @return the collection of the same size as the parameter.
     * @see #getLocalizedCollection(Collection, String, KeyLookup, String)
     */
    public static Collection getLocalizedCollectionDataBundle(Collection c,
        KeyLookup key) {
        return Resource.getLocalizedCollection(c,
            Resource.ALERTING_DATA_BUNDLE, key, null);
    }
    
    public static Collection getLocalizedCollectionDataBundle(Collection c,
            KeyLookup key, String defaultLocale) {
        return Resource.getLocalizedCollection(c,
            Resource.ALERTING_DATA_BUNDLE, key, defaultLocale);
    }
    

    /**
     * Gets the set of localized strings based on the translation defined
     * by the parameters.
     * @param c the collection to localize.
     * @param bundle_id The name of the registered bundle.
     * @param key utility class responsible for translating a element y e C
     * into a bundle key or any valid input to the translation.
     * @param defaultLocale the locale passed on to the bundle lookup.
     * @return the localized collection; elements whose key is null are
     * skipped. Returns null if the collection is null or empty.
     * @see #getLocalizedCollection(Collection, String)
     * @see #getLocalizedCollection(Collection)
     */
    public static Collection getLocalizedCollection(Collection c, 
        String bundle_id, KeyLookup key, String defaultLocale) {
        // A null or empty input returns null, not an empty collection, so callers must check for
        // null.
        if (c == null || c.size() < 1) {
            return null;
        }

        Iterator it = c.iterator();
        String strTemp;

        // The result keeps the iteration order of c.
        Collection collRetVal = new Vector();

        while (it.hasNext()) {
            // With a null KeyLookup, each element's string is used directly as the bundle key, the
            // same as m_nopKey.
            if (key != null) {
                // toString is called on every element, so c must not contain null elements.
                strTemp = key.getKeyFromId(it.next().toString());
                if (strTemp == null) {
                    // A null key drops the element, so the result can be smaller than c.
                    continue;
                }
                collRetVal.add(ResourceBase.getFromBundle(bundle_id, strTemp,
                    defaultLocale));
            } else {
                collRetVal.add(ResourceBase.getFromBundle(bundle_id,
                    it.next().toString(), defaultLocale));
            }
        }
        return collRetVal;
    }

    /*
     * (non-Javadoc)
     * @see com.torvelia.mcafee.common.util.Resource#
     *        getStringOrDefault(Properties, String, String)
     */
    public static final String getStringOrDefault(
        Properties props, String key, String def) {
        // Delegates to the shared common implementation with the same arguments.
        return com.torvelia.mcafee.common.util.Resource
            .getStringOrDefault(props, key, def);
    }

    /*
     * (non-Javadoc)
     * @see com.torvelia.mcafee.common.util.Resource#
     *        getStringOrThrow(Properties, String, String)
     */
    public static final String getStringOrThrow(
        Properties props, String key, String exc_msg)
        throws ResourceException {
        return com.torvelia.mcafee.common.util.Resource
            .getStringOrThrow(props, key, exc_msg);
    }

    /**
     * Formats a string using the <tt>MessageFormat</tt> facility and the bundle
     * for the alerting.
     * @param key the key for the string to format. If the key is not found,
     *        then it returns the key.
     * @param arg the parameter to pass on.
     * @return the formated string or an error message.
     */    
    public static String formatString(String key, String arg) {
    	return ResourceBase.formatFromBundle(ALERTING_BUNDLE, key, arg, null);
    }
    
    /**
     * Formats a string using the <tt>MessageFormat</tt> facility and the bundle
     * for the alerting.
     * @param key the key for the string to format. If the key is not found,
     *        then it returns the key.
     * @param arg1 the first parameter to pass on.
     * @param arg2 the second parameter to pass on.
     * @return the formated string or an error message.
     */    
    public static String formatString(String key, String arg1, String arg2) {
    	return ResourceBase.formatFromBundle(ALERTING_BUNDLE, key, arg1, arg2);
    }
    
    /**
     * Formats a string using the <tt>MessageFormat</tt> facility and the bundle
     * for the alerting.
     * @param key the key for the string to format. If the key is not found,
     *        then it returns the key.
     * @param count the number to be used during formatting.
     * @return the formated string or the key.
     */      
    public static String formatString(String key, int count) {
    	return formatString(key, count, null);
    }

    /**
     * Formats a string using the <tt>MessageFormat</tt> facility and the bundle
     * for the alerting.
     * @param key the key for the string to format. If the key is not found,
     *        then it returns the key.
     * @param count the number to be used during formatting.
     * @param locale format using the specified local. If null, use
     * default locale of the bundle
     * @return the formated string or the key.
     */      
    public static String formatString(String key, int count, String locale) {
    	// The count is passed as a String, so a plain {0} placeholder inserts the digits without
    	// locale grouping. For example, 1234 stays "1234".
    	return formatString(key, new Object[]{Integer.toString(count)},
    		locale);
    }
    
    /**
     * Formats a string using the <tt>MessageFormat</tt> facility and the bundle
     * for the alerting.
     * @param key the key for the string to format. If the key is not found,
     *        then it returns the key.
     * @param objects the arguments to be used during formatting.
     * @return the formated string or the key.
     */      
    public static String formatString(String key, Object[] objects) {
    	return ResourceBase.formatFromBundle(ALERTING_BUNDLE, key, objects, null);
    }
    
    /**
     * Formats a string using the <tt>MessageFormat</tt> facility and the bundle
     * for the alerting.
     * @param key the key for the string to format. If the key is not found,
     *        then it returns the key.
     * @param objects the arguments to be used during formatting.
     * @param locale format using the specified locale. If null, use
     * default locale of the bundle
     * @return the formated string or the key.
     */      
    public static String formatString(String key, Object[] objects, String locale) {
    	return ResourceBase.formatFromBundle(ALERTING_BUNDLE, key, objects, locale);
    }
    
    // Convenience methods to get the bundles.
    
    public static final ResourceBundle getMainBundle(String locale) {
    	return ResourceBase.getBundle(ALERTING_BUNDLE, locale);
    }
    
    public static final ResourceBundle getDataBundle(String locale) {
    	return ResourceBase.getBundle(ALERTING_DATA_BUNDLE, locale);
    }
    
    public static final ResourceBundle getCommonBundle(String locale) {
    	// This bundle is not registered in this class's static block. It is looked up by name as
    	// registered elsewhere.
    	return ResourceBase.getBundle("NaiBaseBundle", locale);
    }
    
}
