package com.torvelia.mcafee.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * Token substitution and HTML escaping as the notification targets and the pages use them.
 */
public class StringUtilTest {

	private final StringUtil.Map m_map = new StringUtil.Map() {
		private final Hashtable m_values = new Hashtable();
		{
			m_values.put("SourceComputers", "host1");
			m_values.put("NotificationRuleName", "Virus found");
			m_values.put("AffectedObjects", "");
		}
		public String get(String key) {
			return (String) m_values.get(key);
		}
	};

	@Test
	public void substitutesTokens() {
		// a command line: known tokens replaced, unknown ones kept
		assertEquals("notify.exe host1 {Other}",
			StringUtil.substitute("notify.exe {SourceComputers} {Other}", m_map));
		// an email: empty and unknown tokens become the "not available" text
		assertEquals("Virus found on host1: n/a, n/a {",
			StringUtil.substitute("{NotificationRuleName} on {SourceComputers}: {AffectedObjects}, {Other} {",
				m_map, "n/a"));
		List recipients = StringUtil.substitute(
			new Vector(Arrays.asList(new String[] {"a@b.c", "{SourceComputers}@b.c"})), m_map, "n/a");
		assertEquals(Arrays.asList(new String[] {"a@b.c", "host1@b.c"}), recipients);
	}

	@Test
	public void escapesHtml() {
		assertEquals("&lt;b&gt; &amp; &quot;x&quot; &#39;y&#39;", StringUtil.safeHtml("<b> & \"x\" 'y'"));
		// an empty table cell keeps its shape; an attribute value stays empty
		assertEquals("&nbsp;", StringUtil.safeHtml(null));
		assertEquals("", StringUtil.safeHtml(null, false));
		// list cells are cut before escaping, the ellipsis is markup
		assertEquals("a&lt;c&hellip;", StringUtil.safeHtml("a<cdef", false, 3, "&hellip;"));
		// a label inside a quoted JavaScript string
		assertEquals("it\\'s a\\\\b\\n", StringUtil.safeJavascriptLiteral("it's a\\b\n", false));
	}
}
