package com.torvelia.mcafee.common.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Static string helpers: escaping for HTML and JavaScript, {Token} substitution, joining and
 * date and time formatting.
 */
public class StringUtil {

	/**
	 * Supplies the value of each {Token} for substitution.
	 */
	public interface Map {
		String get(String key);
	}

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	private static final long DAY = 24 * HOUR;

	/**
	 * Same as <tt>safeHtml(s, true)</tt>: null or empty text gives a non-breaking space, so a
	 * table cell keeps its shape.
	 */
	public static String safeHtml(String s) {
		return safeHtml(s, true);
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and both quotes for use in HTML text and attribute values.
	 * @param nbspIfEmpty true to give "&amp;nbsp;" for null or empty text, false to give "".
	 */
	public static String safeHtml(String s, boolean nbspIfEmpty) {
		if (s == null || s.length() == 0) {
			return nbspIfEmpty ? "&nbsp;" : "";
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the first maxLen characters of s; longer text is cut there and ends with ellipsis,
	 * which is markup already and stays unescaped.
	 */
	public static String safeHtml(String s, boolean nbspIfEmpty, int maxLen, String ellipsis) {
		if (s != null && s.length() > maxLen) {
			return safeHtml(s.substring(0, maxLen), nbspIfEmpty) + ellipsis;
		}
		return safeHtml(s, nbspIfEmpty);
	}

	/**
	 * Same as <tt>safeJavascriptLiteral(s, false)</tt>.
	 */
	public static String safeJavascriptLiteral(String s) {
		return safeJavascriptLiteral(s, false);
	}

	/**
	 * Escapes backslashes, quotes and line breaks so s can stand inside a JavaScript string.
	 * @param quote unused: the callers put the quotes around the result.
	 */
	public static String safeJavascriptLiteral(String s, boolean quote) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces each {Token} in text with map.get("Token"); a token whose value is null stays as it
	 * is.
	 */
	public static String substitute(String text, Map map) {
		return substitute(text, map, null);
	}

	/**
	 * Replaces each {Token} in text with map.get("Token").
	 * @param notAvailable the text for a token whose value is null or empty; null to keep such a
	 *        token as it is (an empty value then replaces it).
	 */
	public static String substitute(String text, Map map, String notAvailable) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		int pos = 0;
		int close;
		while ((close = text.indexOf('}', pos)) >= 0) {
			int open = text.lastIndexOf('{', close);
			if (open < pos) {
				sb.append(text.substring(pos, close + 1));
			} else {
				String value = map.get(text.substring(open + 1, close));
				if (notAvailable != null && (value == null || value.length() == 0)) {
					value = notAvailable;
				}
				sb.append(text.substring(pos, open));
				sb.append(value == null ? text.substring(open, close + 1) : value);
			}
			pos = close + 1;
		}
		sb.append(text.substring(pos));
		return sb.toString();
	}

	/**
	 * Substitutes each element's text, in order.
	 */
	public static List substitute(Collection texts, Map map, String notAvailable) {
		Vector result = new Vector();
		for (Iterator it = texts.iterator(); it.hasNext();) {
			result.add(substitute(it.next().toString(), map, notAvailable));
		}
		return result;
	}

	/**
	 * Joins the elements' text with delimiter; "" for a null collection.
	 */
	public static String getStringFromCollection(Collection c, String delimiter) {
		return getStringFromCollection(c, delimiter, null, -1);
	}

	/**
	 * Joins at most max elements with delimiter; when there are more, another delimiter and
	 * ellipsis follow. A negative max joins them all. "" for a null collection.
	 */
	public static String getStringFromCollection(Collection c, String delimiter, String ellipsis,
		int max) {
		StringBuffer sb = new StringBuffer();
		if (c == null) {
			return "";
		}
		int count = 0;
		for (Iterator it = c.iterator(); it.hasNext(); count++) {
			Object o = it.next();
			if (count > 0) {
				sb.append(delimiter);
			}
			if (max >= 0 && count == max) {
				sb.append(ellipsis);
				break;
			}
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * Formats a date and time in the JVM's default locale; "" for null.
	 */
	public static String formatDateTime(Timestamp ts) {
		return formatDateTime(ts, null);
	}

	/**
	 * Formats a date and time for the language lang (null for the JVM's default); "" for null.
	 */
	public static String formatDateTime(Timestamp ts, String lang) {
		if (ts == null) {
			return "";
		}
		Locale loc = (lang == null) ? Locale.getDefault() : new Locale(lang);
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, loc).format(ts);
	}

	/**
	 * Gives a duration in the largest of days, hours or minutes that holds it whole, e.g.
	 * 7200000 as "2 hours", in the language lang (null for the default).
	 */
	public static String getTimeInMinHourDay(long ms, String lang) {
		String key = "stringutil_template_minutes";
		long n = ms / MINUTE;
		if (ms > 0 && ms % DAY == 0) {
			key = "stringutil_template_days";
			n = ms / DAY;
		} else if (ms > 0 && ms % HOUR == 0) {
			key = "stringutil_template_hours";
			n = ms / HOUR;
		}
		return Resource.format(key, new Object[] {Long.valueOf(n)}, lang);
	}

	/**
	 * @return the map's keys as text, in the map's iteration order.
	 */
	public static String[] getArrayOfKeys(java.util.Map map) {
		String[] result = new String[map.size()];
		Iterator it = map.keySet().iterator();
		for (int i = 0; it.hasNext(); i++) {
			result[i] = String.valueOf(it.next());
		}
		return result;
	}

	/**
	 * @return the map's values as text, in the same order as getArrayOfKeys.
	 */
	public static String[] getArrayOfValues(java.util.Map map) {
		String[] result = new String[map.size()];
		Iterator it = map.keySet().iterator();
		for (int i = 0; it.hasNext(); i++) {
			result[i] = String.valueOf(map.get(it.next()));
		}
		return result;
	}

	/**
	 * Drops everything from the first pipe character on, so a command line can't chain another
	 * command.
	 */
	public static String removePipeCommands(String cmdLine) {
		if (cmdLine == null) {
			return null;
		}
		int pipe = cmdLine.indexOf('|');
		return (pipe < 0) ? cmdLine : cmdLine.substring(0, pipe).trim();
	}
}
