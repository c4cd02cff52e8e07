package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.Parameterizer.ParamPropertyException;
import com.torvelia.Mead.db.Parameterizer.ParamPropertyTypes;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds JavaScript array literals, as strings, describing the alert conditions a user may pick.
 * The condition list is kept per thread, so each buildActions call replaces what
 * getClientConditionParamList returns on that thread only.
 */
public class ActionUtil
{
   // The condition list for the client, as a JS array literal, one per thread.
   private static final ThreadLocal m_conditionLists = new ThreadLocal()
      {
      protected Object initialValue()
         {
         return new StringBuffer();
         }
      };

   // The actions map.
   private static final ActionMap m_actions = new ActionMap();


   /**
    * Builds the list of available conditions for the client,
    * for all tables.
    * @param user The user that we are generating the conditions for,
    *  used to determine permissions.
    * @param lang the language to display this page in.
    * @throws ParamPropertyException
    * @throws SQLException
    */
   public static final void buildActions( final EpoUser user,
                                          final String lang )
   throws ParamPropertyException, SQLException
      {
      // A null table name means conditions for every table.
      buildActions( user, null, lang );
      }

   /**
    * Builds the list of available conditions for the client.
    * @param user The user that we are generating the conditions for,
    *  used to determine permissions.
    * @param tableName if not null, generates conditions only for a certain table.
    * @param lang the language to display this page in.
    * @throws ParamPropertyException
    * @throws SQLException
    */
   public static final void buildActions( final EpoUser user,
                                          final String tableName,
                                          final String lang )
   throws ParamPropertyException, SQLException
      {
      //  Reinitialize the arrays and maps so we have a clean start.
      clear();
      StringBuffer conditionList = ( StringBuffer )m_conditionLists.get();

      //  Start the JS array of conditions.
      conditionList.append( "[" );


      //  Fill out the condition array.
      addConditions( user, tableName, lang );

      //  Clean up the list by taking out the last comma
      //  otherwise, it will appear as an array of undefined
      //  elements at the end of the list.
      removeLastComma( conditionList );

      //  End the condition array.
      conditionList.append( "]" );
      }


   /**
    * Reads the condition list for the client and returns it, as needed.
    * @return The conditionList for the client: Conditional Parameters
    */
   public static final String getClientConditionParamList()
      {
      // Empty before any build. When no property qualifies it is "[]", since removeLastComma finds
      // no comma in "[".
      return m_conditionLists.get().toString();
      }

   /**
    * Builds the list of condition operators for the client.
    * @param lang the language to display this page in.
    * @return The conditionList for the client: Conditional Operators
    */
   public static final String getClientConditionOperatorList( final String lang )
      {
      // A flat operator table in groups: 'conditionType', the type number, the number of operator
      // pairs that follow, then a display label and an operator code for each pair. The count must
      // match the pairs. For example, type 0 lists 6: contains, doesntContain, startsWith,
      // endsWith, eq, ne. Labels are localized and escaped; codes are fixed. The last group has no
      // trailing comma before the closing bracket.
      StringBuffer jActionSB = new StringBuffer();
      jActionSB.append( "[" )
         .append( "'" )
         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.MAC )
         .append( "','2','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", lang ), false ) )
         .append( "','eq','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not", lang ), false ) )
         .append( "','ne','" )

         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.IP )
         .append( "','2','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_in_range", lang ), false ) )
         .append( "','ipInRange','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not_in_range", lang ), false ) )
         .append( "','ipNotInRange','" )

         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.TIMESTAMP )
         .append( "','2','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_newer_than", lang ), false ) )
         .append( "','newerThan','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_older_than", lang ), false ) )
         .append( "','olderThan','" )

         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.STRING )
         .append( "','6','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_contains", lang ), false ) )
         .append( "','contains','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_does_not_contain", lang ), false ) )
         .append( "','doesntContain','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_starts_with", lang ), false ) )
         .append( "','startsWith','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_ends_with", lang ), false ) )
         .append( "','endsWith','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", lang ), false ) )
         .append( "','eq','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not", lang ), false ) )
         .append( "','ne','" )

         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.ENUM_IS )
         .append( "','2','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", lang ), false ) )
         .append( "','eq','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not", lang ), false ) )
         .append( "','ne','" )

         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.ENUM_IS_ONLY )
         .append( "','1','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", lang ), false ) )
         .append( "','eq','" )

         .append( "conditionType" )
         .append( "','" )
         .append( ParamPropertyTypes.ENUM_CONTAINS )
         .append( "','2','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_contains", lang ), false ) )
         .append( "','contains','" )
         .append( StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_does_not_contain", lang ), false ) )

         .append( "','doesntContain' ]" );

      String retVal = jActionSB.toString();

      return retVal;
      }


   /**
    * Returns a select element listing the same properties as the condition list. The id and name
    * contain " + conditionCount + ", so the markup works only when placed inside a JavaScript
    * double-quoted string where conditionCount is defined.
    */
   public static final String getConditionSelectHtml( final EpoUser user,
                                                      final String tableName,
                                                      final String lang )
   throws ParamPropertyException
      {
      StringBuffer htmlBuff = new StringBuffer( 1024 );

      htmlBuff.append( "<select class='Toolbar' id='conditionProp:\" + conditionCount + " )
         .append( "\"' name='conditionProp:\" + conditionCount + \"' " )
         .append( "onchange='redrawConditionParams( event )' >" );

      AlertParameterizer paramApi = new AlertParameterizer();

      for( int i = 0; i < paramApi.getNumParamProperties(); i++ )
         {
         // Same filter as addConditions, so the select options and the condition list stay in
         // step.
         if( paramApi.useInConditions( user, i )
          && ((tableName == null) || paramApi.isTableProperty(i, tableName)) )
            {
            htmlBuff.append( "<option value='" )
               .append( paramApi.getParamPropertyName( i ) )
               .append( "'>" )
               .append( paramApi.getParamPropertyDisplayName( i, lang ) )
               .append( "</option>" );
            }
         }

      htmlBuff.append( "</select>" );

      return htmlBuff.toString();
      }


   /**
    * Appends one flat group per usable property: 'condition', the name, the type, then for types
    * 2, 5 and 6 the value count and key/value pairs, otherwise '0'. Every item ends with a comma;
    * buildActions removes the last one. For a type 2 property with two values:
    * 'condition','SiteNodeName','2','2','k1','v1',\n'k2','v2',\n
    */
   private static final void addConditions( final EpoUser user,
                                            final String tableName,
                                            final String lang )
   throws ParamPropertyException, SQLException 
      {
      AlertParameterizer paramApi = new AlertParameterizer();
      StringBuffer conditionList = ( StringBuffer )m_conditionLists.get();
      
      for( int i = 0; i < paramApi.getNumParamProperties(); i++ )
         {
         if( paramApi.useInConditions( user, i )
          && ((tableName == null) || paramApi.isTableProperty(i, tableName)) )
            {
            conditionList.append( "'" )
               .append( "condition" )
               .append( "','" )
               .append( paramApi.getParamPropertyName( i ) )
               .append( "','" )
               .append( paramApi.getParamPropertyTypeByUser(user,i) )
               .append( "'," );

            // Types 2, 6 and 5 carry their list of possible values
            if( (paramApi.getParamPropertyTypeByUser(user,i) == ParamPropertyTypes.ENUM_IS) 
             || (paramApi.getParamPropertyTypeByUser(user,i) == ParamPropertyTypes.ENUM_IS_ONLY) 
             || (paramApi.getParamPropertyTypeByUser(user,i) == ParamPropertyTypes.ENUM_CONTAINS) )
               {
               // Fetched again here with the page language; useInConditions checked this map with
               // a null language.
               Map mapObject = paramApi.getPossibleEnumValues( user, i, lang);

               // A type 2, 5 or 6 property whose map is empty gets the count '0' and no pairs
               // after its type.
               if( mapObject.size() > 0 )
                  {
                  final String[] keys = StringUtil.getArrayOfKeys( mapObject );
                  final String[] values = StringUtil.getArrayOfValues( mapObject );
                  conditionList.append( "'" )
                     .append( keys.length )
                     .append( "'," );
                  //------------------------------
                  // add key and values
                  //------------------------------
                  for( int j = 0; j < keys.length; j++ )
                     {
                     // Keys and values are HTML-escaped, then escaped for a JavaScript literal,
                     // because they are placed inside single quotes.
                     conditionList.append( "'" )
                        .append(
                           StringUtil.safeJavascriptLiteral(
                              StringUtil.safeHtml( keys[j] ) ) )
                        .append( "','" )
                        .append(
                           StringUtil.safeJavascriptLiteral(
                              StringUtil.safeHtml( values[j] ) ) )
                        .append( "',\n" );
                     }
                  }
               else
                  {
                  conditionList.append( "'0'," );
                  }
               }
            else
               {
               conditionList.append( "'0'," );
               }
            }
         }
      }


   /**
    * Clears all arrays and maps for the ActionUtil object.
    */
   private static final void clear()
      {
      // Empties this thread's buffer in place, so nothing from the previous build remains.
      m_actions.clear();
      ( ( StringBuffer )m_conditionLists.get() ).setLength( 0 );
      }


   /**
    * Searches for the last comma in a string, and if found
    * deletes that comma.
    *  Useful when using list methods to remove the last "undefined"
    * element from the list.
    * @param listBuff The string buffer to remove the comma from, if there is one.
    */
   private static final void removeLastComma( final StringBuffer listBuff )
      {
      //  If the list doesn't contain a comma, there
      //  is nothing to delete.
      if( listBuff.indexOf( "," ) > -1 )
         {
         //  Clean up the list by taking out the last comma...
         //  otherwise, it will appear as an array of undefined
         //  elements at the end of the list.
         listBuff.replace
            (
            listBuff.lastIndexOf( "," ),
            listBuff.lastIndexOf( "," ) + 1,
         "" );
         }
      }


   /** Map of actions, renderable as JS string arrays of its keys or values.  */
   public static class ActionMap extends TreeMap
      {
      /**
       * Both renderings read the static m_actions map, not the instance they are called on.
       */
      public String toString()
         {
         return makeJSString( m_actions.keySet().iterator() );
         }

      public String valsToString()
         {
         return makeJSString( m_actions.values().iterator() );
         }

      /**
       * Wraps each element in double quotes and separates them with commas. Keys a and b give
       * ["a","b"]; an empty map gives [].
       */
      private String makeJSString( final Iterator iter )
         {
         boolean isFirstEntry = true;

         StringBuffer s = new StringBuffer( 256 );
         s.append( '[' );

         while( iter.hasNext() )
            {
            if( isFirstEntry == false )
               {
               s.append( ',' );
               }
            else
               {
               isFirstEntry = false;
               }

            s.append( '"' )
               .append( iter.next() )
               .append( '"' );
            }

         s.append( ']' );

         return s.toString();
         }
      }
   }
