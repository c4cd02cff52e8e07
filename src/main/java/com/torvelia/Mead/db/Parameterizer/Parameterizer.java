/*
 * Contract for an object that exposes its parameter properties by integer index. Callers ask for
 * the count, find an index by name, and then read each property's value, name, localized display
 * name and type code. They can also ask whether a property may be used in conditions (decided per
 * user) or in substitutions. Each lookup signals a bad property through ParamPropertyException.
 */
package com.torvelia.Mead.db.Parameterizer;

import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.SQLException;
import java.util.Map;

public interface Parameterizer {
  
  public int getNumParamProperties();
  
  public Object getParamProperty(int which) throws ParamPropertyException;
  
  public int getParamPropertyIndex(String propName) throws ParamPropertyException;

  public String getParamPropertyName(int which) throws ParamPropertyException;

  public String getParamPropertyDisplayName(int which, String language) throws ParamPropertyException;
  
  public int getParamPropertyType(int which) throws ParamPropertyException;
  
  public boolean useInConditions(EpoUser currentUser, int which) throws ParamPropertyException;
  
  public boolean useInSubstitutions(int which) throws ParamPropertyException;

  /**
   * Besides property errors, this may throw SQLException, since it is allowed to query the
   * database for the enum values of the property.
   */
  public Map getPossibleEnumValues(EpoUser user, int which, String language)
  throws ParamPropertyException,SQLException;
  
  public StringUtil.Map getMap();
}
