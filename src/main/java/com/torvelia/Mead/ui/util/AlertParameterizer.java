package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.ActionEnvironment;
import com.torvelia.Mead.db.MappingUtil;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.Parameterizer.ParamPropertyException;
import com.torvelia.Mead.db.Parameterizer.ParamPropertyTypes;
import com.torvelia.Mead.db.Parameterizer.Parameterizer;
import com.torvelia.Mead.db.PriorityValues;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameterizer over five fixed alert properties, all enumerated. They are used for conditions
 * only, never for substitutions.
 */
public class AlertParameterizer implements Parameterizer
{
   /**
    * Positions are shared with PROPERTY_TYPES. getParamPropertyIndex compares entries by identity,
    * so each entry must be interned; string literals are.
    */
   public static final String[] PROPERTY_NAMES = 
      {
      "SiteNodeName",
      "ReceivedProductFamilies",
      "ReceivedEventCategories",
      NotificationLog.PROPERTY_NAMES[7],
      "NotificationRuleName"
      };
   
   /**
    * Must keep the same length and order as PROPERTY_NAMES, because NUM_PROPERTIES is taken from
    * PROPERTY_NAMES alone. The type at index 0 may be overridden per user in
    * getParamPropertyTypeByUser.
    */
   public static final int[] PROPERTY_TYPES =
      {
      ParamPropertyTypes.ENUM_IS,
      ParamPropertyTypes.ENUM_CONTAINS,
      ParamPropertyTypes.ENUM_CONTAINS,
      ParamPropertyTypes.ENUM_IS,
      ParamPropertyTypes.ENUM_IS,
      };
   
   public static final int NUM_PROPERTIES = PROPERTY_NAMES.length ;
   
   public boolean isTableProperty( final int ndx, final String tableName )
   throws ParamPropertyException
      {
      // Every property belongs to every table. The name is checked for null only when assertions
      // are enabled.
      assert tableName != null;
      validateIndex( ndx );
      return true;
      }
   
   public boolean useInConditions( final EpoUser user, final int ndx )
   throws ParamPropertyException
      {
      validateIndex( ndx );
      
      //-------------------------------------------------------
      // if a property has no possible values they dont show
      // them self as conditions on the user
      //-------------------------------------------------------      
      try
         {
         // A null language is used because only the map size matters here. A database failure
         // hides the property instead of failing the page.
         Map map = getPossibleEnumValues(user, ndx, null);
         
         if( map.size() <= 0 )
            {
            return false;   
            }
         }
      catch( SQLException e )
         {
         return false;
         }
      
      return true;
      }

   public boolean useInSubstitutions( final int ndx )
   throws ParamPropertyException
      {
      return false;
      }
   
   /**
    * Returns the number of properties this parameterizer contains.
    */
   public int getNumParamProperties ()
      {
      return NUM_PROPERTIES;
      }
   
   public Object getParamProperty( final int ndx )
   throws ParamPropertyException
      {
      return null;
      }
   
   /**
    * Returns a name for display.
    * @param ndx The index of the property whose display name you want.
    * @param lang the language to display this page in.
    * @return The display name for the given index.
    */
   public String getParamPropertyDisplayName( final int ndx, final String lang )
   throws ParamPropertyException
      {
      validateIndex( ndx );
      try
         {
         // The key is the prefix plus the property name, e.g.
         // notificationlogpropdisplay_SiteNodeName.
         return Resource.getString( "notificationlogpropdisplay_"
                                    + PROPERTY_NAMES[ ndx ], lang );
         }
      catch( Exception e )
         {
         throw new ParamPropertyException(
            "Error accessing property (" + ndx + ")", e );
         }
      }
   
   public Map getPossibleEnumValues( final EpoUser user, final int ndx,
                                          final String lang )
   throws ParamPropertyException, SQLException
      {
      validateIndex( ndx );
      
      // Every entry in PROPERTY_NAMES has a branch here. The final exception is reached only for a
      // name without one.
      if( PROPERTY_NAMES[ndx].equals( "SiteNodeName" ) )
         {
         return getSiteMap( user, lang );
         }
      else if( PROPERTY_NAMES[ndx].equals( "ReceivedProductFamilies" ) )
         {
         return getMapForDisplay( MappingUtil.getProductNames(), lang );
         }
      else if( PROPERTY_NAMES[ndx].equals( "ReceivedEventCategories" ) )
         {
         return getMapForDisplay( MappingUtil.getCategoryNames(), lang );
         }
      else if( PROPERTY_NAMES[ndx].equals( 
                  NotificationLog.PROPERTY_NAMES[7] ) )
         {
         return this.getPriorityValuesMap( lang );
         }
      else if( PROPERTY_NAMES[ndx].equals( "NotificationRuleName" ) )
         {
         return MappingUtil.getRuleNames( user );
         }
         
      throw new ParamPropertyException( "getPossibleEnumValues called for " +
                                     "non-enum value: " + ndx );
      }

   /**
    * Returns the index of the given property name.
    *  @return The property names array index for the given property.
    *  @param propName The property name to find in the array.
    */
   public int getParamPropertyIndex( final String propName )
   throws ParamPropertyException
      {
      // Interning lets == match the array entries; a name not in the array throws.
      final String propInternd = propName.intern();

      for( int i = 0; i < PROPERTY_NAMES.length; i++ )
         {
         if( PROPERTY_NAMES[i] == propInternd )
            {
            return i;
            }
         }

      throw new ParamPropertyException( "Invalid property name: " +
                                        propInternd );
      }


   /**
    * Given a particular index, returns the string identifier for the
    * given property, if it exists, or throws an exception.
    *
    * @param ndx The index of the property whose name you want.
    * @return The name for the given index.
    */
   public String getParamPropertyName( final int ndx )
   throws ParamPropertyException
      {
      validateIndex( ndx );
      return PROPERTY_NAMES[ ndx ];
      }
   
   public int getParamPropertyTypeByUser( final EpoUser user, final int ndx)
      {
	   // There is no index check here, so an index out of range raises
	   // ArrayIndexOutOfBoundsException rather than ParamPropertyException. user must be non-null.
	   if( user.isSiteAccount() && ndx == 0 )
	      {
	      // site accounts get a different type for the site property
	      return ParamPropertyTypes.ENUM_IS_ONLY;
	      }
	   else
	      {
	      return PROPERTY_TYPES[ ndx ];
	      }
      }
   /**
    * Returns the property type for the given index.
    * @param ndx The index whose property type you want.
    * @return The property type for this index.
    */
   public int getParamPropertyType( final int ndx )
   throws ParamPropertyException
      {
      validateIndex( ndx );
      return PROPERTY_TYPES[ ndx ];
      }
   
   public StringUtil.Map getMap()
      {
      return null;
      }

   /**
    * Checks to ensure the given index is valid, and throws an excpetion if not.
    * @param ndx The index to check.
    * @throws ParamPropertyException Throws if the index is invalid for this parameterizer.
    */
   private final void validateIndex( final int ndx ) throws ParamPropertyException
      {
      if( ndx < 0 || ndx >= NUM_PROPERTIES )
         {
         throw new ParamPropertyException( "Invalid property index (" +
                                           ndx + ")" );
         }
      }
   
   /**
    * Creates a new map keyed by the values of the passed-in map,
    * each mapped to its localized string.
    * @param map The map whose values to localize.
    * @param lang The language to localize it to.
    * @return A map containing values localized to lang.
    */
   private final Map getMapForDisplay( final Map map, final String lang )
      {
      // Each value of the input becomes a key, mapped to its localized text; the input keys are
      // dropped. Duplicate values collapse into one entry.
      final Map retVal = new HashMap();
      final Collection values = map.values();
      
      for( final String classification : (Collection<String>)values )
         {
         retVal.put( classification,
                     Resource.getDataString( classification, lang ) );
         }
      
      return retVal;
   }
   
   /**
    * Returns a map of available sites for the given user.
    * @param user The user to find sites for.
    * @param lang the language to display this page in.
    * @return The site map for this user.
    * @throws SQLException if there are problems accessing the DB.
    */
   private final Map getSiteMap( EpoUser user, String lang )
   throws SQLException
      {
      Boolean allowSiteViewGlobal =
         ActionEnvironment.instance().getConfiguration().getAllowSiteToViewGlobal();

      // An unset configuration value counts as false.
      if( allowSiteViewGlobal == null )
         {
         allowSiteViewGlobal = new Boolean( false );
         }
      
      final Map result = new HashMap( );
      EpoBranchNode root, node;
      Connection epoCon = null;

      try
         {
         epoCon = Server.getEpoDb().getConnection();

         // Non-site accounts get the directory root and every site. Site accounts get only their
         // own node, plus the root when site-to-global viewing is allowed. Keys are node ids as
         // decimal strings.
         if( allowSiteViewGlobal == true
          || user.isSiteAccount() == false )
            {
            root = EpoBranchNode.getDirectoryRoot( epoCon );
            result.put( Long.toString( root.getId() ),
                        EpoBranchNodePropDisplay.localizeDirectory( root.getNodeName(), lang ) );
            }
         
         if( user.isSiteAccount() == false )
            {
            final EpoBranchNode[] sites = EpoBranchNode.getSiteList( epoCon );
            
            for( int i = 0; i < sites.length; i++ )
               {
               node = sites[i];
               result.put( Long.toString( node.getId() ), node.getNodeName() );
               }
               
            return result;
            }
         else
            {
            node = EpoBranchNode.getNodeForUser( epoCon, user );
            result.put( Long.toString( node.getId() ), node.getNodeName() );
            }
         }
      finally
         {
         // Runs on every path, including the early return for non-site accounts.
         DatabaseUtil.close( epoCon );
         }
      
      return result;
      }

   /**
    * Constructs a map of possible priority values.
    * @param lang The language to localize to.
    * @return A map of possible priority values.
    */
   private final Map getPriorityValuesMap( final String lang )
      {
      final Map result = new HashMap();
      final int priorityKeys = PriorityValues.KEY_NAMES.length;
      
      for( int i = 0; i < priorityKeys; i++ )
         {
         // Display names are matched to keys by position, so getDisplayNames must return at least
         // as many entries as KEY_NAMES. It is called once per key.
         result.put( PriorityValues.KEY_NAMES[i],
                     PriorityValues.getDisplayNames( lang )[i] );
         }
      
      return result;
      }
}
