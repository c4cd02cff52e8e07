/*
 * Turns a condition s-expression, given as a parsed tree or as its serialized string, into a SQL
 * boolean snippet for a where clause. The string form is parsed and then handed to the tree form,
 * which fills one buffer through a recursive walk. And/or nodes join their children, two-term
 * comparisons render a column, operator and value, and IP ranges compare numeric columns. Unknown
 * node types and malformed children raise SexpException, so a caller gets either a whole snippet
 * or an exception.
 */
package com.torvelia.Mead.db;

import com.torvelia.mcafee.common.condition.SerializationException;
import com.torvelia.mcafee.common.condition.Sexp;
import com.torvelia.mcafee.common.condition.SexpException;
import com.torvelia.mcafee.common.condition.SexpLong;
import com.torvelia.mcafee.common.condition.SexpProp;
import com.torvelia.mcafee.common.condition.SexpSerializer;
import com.torvelia.mcafee.common.condition.SexpString;
import com.torvelia.mcafee.common.util.IPFormatException;
import com.torvelia.mcafee.common.util.IPUtil;

import java.sql.Timestamp;

public class SexpQueryUtil {

   /**
    * Already have s-expression in a string format
    *
    * @param sexpStr the serialized s-expression
    * @return the SQL snippet, or an empty string for a null or empty input
    * @throws SexpException if the expression can't be parsed or converted
    */
   public static final String makeWhereSnippet(String sexpStr) throws SexpException {
      // Null or empty input yields an empty snippet rather than an exception.
      if (sexpStr == null || sexpStr.length() == 0) {
         return "";
      }

      Sexp e = null;
      try {
         e = SexpSerializer.read(sexpStr);
      } catch(SerializationException e2) {
         // A parse failure is rethrown as SexpException carrying the input text, so callers catch
         // one exception type.
         throw new SexpException("Error parsing expression:" + sexpStr);
      }

      return makeWhereSnippet(e);
   }

   public static final String makeWhereSnippet(Sexp e) throws SexpException {

      if (e == null) {
         return "";
      }

      StringBuffer sb = new StringBuffer();
      makeWhereSnippet(e, sb);
      return sb.toString();
   }

   private static final void makeWhereSnippet(Sexp e, StringBuffer sb) throws SexpException {
      String type = e.type();

      // An and/or with exactly two children, whose second child is a bool, is collapsed to its
      // first child without parentheses; for example, (and X true) renders just as X alone would.
      if ((type == "and" || type == "or") && e.numChildren() == 2 && e.childAt(1).type() == "bool") {
         makeWhereSnippet(e.childAt(0), sb);
      } else {
         // Every other node is wrapped in its own parentheses, so the joiners of nested and/or
         // nodes keep their grouping.
         sb.append("( ");
         if (type == "and") {
            makeMultiTermSql("and", e, sb);
         } else if (type == "or") {
            makeMultiTermSql("or", e, sb);
         } else if (type == "startsWith" || type == "endsWith" || type == "contains") {
            makeTwoTermSql("like", e, sb);
         } else if (type == "isNull") {
            sb.append(((SexpProp)e.childAt(0)).getPropName()).append(" is null ");
         } else if (type == "doesntContain") {
            // The not comes before the like comparison inside the same parentheses, giving ( not
            // Col like '%x%' ).
            sb.append(" not ");
            makeTwoTermSql("like", e, sb);
         } else if (type == "olderThan") {
            makeTwoTermSql("<", e, sb);
         } else if (type == "newerThan") {
            makeTwoTermSql(">=", e, sb);
         } else if (type == "eq") {
            makeTwoTermSql("=", e, sb);
         } else if (type == "ne") {
            makeTwoTermSql("!=", e, sb);
         } else if (type == "ipInRange" || type == "ipNotInRange") {
            makeThreeTermSql(e, sb);
         } else {
            throw new SexpException("Unable to make SQL for type:" + type);
         }
         sb.append(" ) ");
      }
   }

   private static final void makeMultiTermSql(String joiner, Sexp s, StringBuffer sb)
      throws SexpException {

      // The joiner goes only between children, so three children yield two joiners and one child
      // yields none.
      for (int i=0; i<s.numChildren(); i++) {
         if (i != 0) {
            sb.append(" " + joiner + " ");
         }

         makeWhereSnippet(s.childAt(i), sb);
      }
   }

   private static final void makeThreeTermSql(Sexp s, StringBuffer sb) throws SexpException {
      if (s.numChildren() != 3) {
         throw new SexpException("Invalid expression: Operation: " + s.type() + " didn't have two children!");
      }

      if (s.childAt(0).type() != "prop") {
         throw new SexpException("Invalid expression: lhs of " + s.type() + " not of type PROP.");
      }

      if (s.childAt(1).type() != "string" || s.childAt(2).type() != "string") {
         throw new SexpException("Invalid expression: rhs of " + s.type() + " not of type String.");
      }

      if (s.type() != "ipInRange" && s.type() != "ipNotInRange") {
         throw new SexpException("Unknown three-term expresion: " + s.type());
      }

      // ipNotInRange reuses the in-range test and wraps it in not ( ... ).
      boolean negate = (s.type() == "ipNotInRange");

      try {
         // The numeric form of an IP property is stored in a column with a "Num" suffix.
         String prop = ((SexpProp)s.childAt(0)).getPropName();
         // For example, a range on prop Ip is tested against IpNum, with both bounds inclusive.
         String ipPropName = prop + "Num";

         // Both bounds are converted before this term's comparison text is appended, and a bad
         // address surfaces as SexpException.
         long lowIP = IPUtil.convert(((SexpString)s.childAt(1)).getValue());
         long highIP = IPUtil.convert(((SexpString)s.childAt(2)).getValue());

         if (negate) {
            sb.append(" not ( ");
         }

         sb.append("( ").append(ipPropName).append(" >= ").append(lowIP).
            append(" ) and ( ").append(ipPropName).append(" <= ").
            append(highIP).append(" ) ");

         if (negate) {
            sb.append(" ) ");
         }

      } catch(IPFormatException e) {
         throw new SexpException("Invalid IP address format", e);
      }

   }

   private static final void makeTwoTermSql(String op, Sexp s, StringBuffer sb) throws SexpException {
      if (s.numChildren() != 2) {
         throw new SexpException("Invalid expression: Operation: " + s.type() + " didn't have two children!");
      }

      if (s.childAt(0).type() != "prop") {
         throw new SexpException("Invalid expression: lhs of " + s.type() + " not of type PROP.");
      }

      // Check for prop names that map to different database columns.
      String propName = ((SexpProp)s.childAt(0)).getPropName();

      // Some NotificationLog property names are written as a different column name from the same
      // list, two others are padded with spaces, and any other name is used as given.
      if (propName.equals(NotificationLog.PROPERTY_NAMES[11])) {
         sb.append(NotificationLog.PROPERTY_NAMES[10]);
      } else if (propName.equals(NotificationLog.PROPERTY_NAMES[9])){
         sb.append(NotificationLog.PROPERTY_NAMES[8]);
      } else if (propName.equals(NotificationLog.PROPERTY_NAMES[13])) {
         sb.append(" ").append(NotificationLog.PROPERTY_NAMES[13]).append(" ");
      } else if (propName.equals(NotificationLog.PROPERTY_NAMES[14])) {
         sb.append(" ").append(NotificationLog.PROPERTY_NAMES[14]).append(" ");
      } else {
         sb.append(propName);
      }

      Sexp rhs = s.childAt(1);

      // The operator sits between the column and the rendered value; for example, eq on Name with
      // a gives Name = 'a'.
      sb.append(" ").append(op).append(" ").append(SexpQueryUtil.rhsToSql(s.type(), rhs));
   }

   private static final String rhsToSql(String type, Sexp e) throws SexpException {
      String retVal = "";

      if (type == "olderThan" || type == "newerThan") {
         if (e.type() != "long") {
            throw new SexpException("Expected LONG type; got:" + e.type());
         }

         // The long is an age in milliseconds subtracted from now, so newerThan 3600000 becomes a
         // >= comparison with the timestamp one hour before the query is built.
         Timestamp t = new Timestamp(System.currentTimeMillis() - ((SexpLong)e).getValue());
         retVal = "'" + t.toString() + "'";
      } else {
         String eType = e.type();
         if (eType == "string") {
            String v = ((SexpString)e).getValue();

            // Single quotes are doubled before wrapping, so it's becomes 'it''s' and cannot end
            // the literal early.
            v = v.replaceAll("'", "''");

            // startsWith, endsWith and contains add % on the matching side after escaping; for
            // example, startsWith ab gives 'ab%'.
            if (type == "startsWith") {
               retVal = "'" + escapeWildcards(v) + "%'";
            } else if (type == "endsWith") {
               retVal = "'%" + escapeWildcards(v) + "'";
            } else if (type == "contains" || type == "doesntContain") {
               retVal = "'%" + escapeWildcards(v) + "%'";
            } else {
               // eq, ne and the remaining types compare against the exact quoted string.
               retVal = "'" + v + "'";
            }

         } else if (eType == "long") {
            long v = ((SexpLong)e).getValue();

            // Numbers are emitted unquoted, as decimal text.
            retVal = "" + v;
         } else {
            throw new SexpException("Invalid rhs type for creating SQL:" + type);
         }
      }

      return retVal;
   }

   private static String escapeWildcards(String input) {
      // Wraps each [ or % in brackets so that like treats it literally; for example, 50% becomes
      // 50[%].
      return input.replaceAll("([\\[%])", "[$1]");
   }
}
