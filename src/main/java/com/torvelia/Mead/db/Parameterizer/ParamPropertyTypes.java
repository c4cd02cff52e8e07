/*
 * Integer codes for the kinds of parameter property, numbered 0 to 6 in a row so a code can be
 * range-checked against MIN and MAX.
 */
package com.torvelia.Mead.db.Parameterizer;

public class ParamPropertyTypes {
  public static final int STRING = 0;
  public static final int TIMESTAMP = 1;
  public static final int ENUM_IS = 2;
  public static final int IP = 3;
  public static final int MAC = 4;
  public static final int ENUM_CONTAINS = 5;
  public static final int ENUM_IS_ONLY = 6;
  public static final int MIN = STRING;
  public static final int MAX = ENUM_IS_ONLY;

}
