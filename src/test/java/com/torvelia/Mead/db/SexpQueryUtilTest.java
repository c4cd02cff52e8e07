/*
 * Feeds search expressions in prefix form to SexpQueryUtil.makeWhereSnippet and compares the SQL
 * it returns, spacing included. The expressions cover text operators, null checks, and/or logic,
 * relative time bounds and IP ranges. Column names are taken from NotificationLog.PROPERTY_NAMES
 * by index, so the expected strings follow that array.
 */
package com.torvelia.Mead.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelia.mcafee.common.util.IPUtil;

import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Translation of stored search expressions into notification log where clauses.
 */
public class SexpQueryUtilTest
{
	private static final String[] P = NotificationLog.PROPERTY_NAMES;

	@Test
	public void comparisonsAndLogic() throws Exception
	{
		// Worked example of quoting: the single quote in O'Brien is doubled, the backslash escapes
		// inside the expression's string are dropped, and the typed % becomes [%] so the like
		// pattern matches it literally before the closing % wildcard.
		assertEquals("( MessageBody like '%O''Brien \"x\" a\\b 50[%]%' ) ",
			SexpQueryUtil.makeWhereSnippet("( contains MessageBody \"O'Brien \\\"x\\\" a\\\\b 50%\" )"));
		// A typed [ is written as [[] for the same reason, and doesntContain puts not in front of
		// the like.
		assertEquals("(  not MessageBody like '%[[]x]%' ) ",
			SexpQueryUtil.makeWhereSnippet("( doesntContain MessageBody \"[x]\" )"));
		assertEquals("( MessageBody like 'ab%' ) ", SexpQueryUtil.makeWhereSnippet("( startsWith MessageBody \"ab\" )"));
		assertEquals("( MessageBody like '%ab' ) ", SexpQueryUtil.makeWhereSnippet("( endsWith MessageBody \"ab\" )"));
		assertEquals("( MessageBody is null  ) ", SexpQueryUtil.makeWhereSnippet("( isNull MessageBody )"));
		assertEquals("(  " + P[13] + "  like '%Anti%' ) ",
			SexpQueryUtil.makeWhereSnippet("( contains " + P[13] + " \"Anti\" )"));

		// Site and rule names are searched by their id columns.
		assertEquals("( ( " + P[10] + " = 5 )  and ( " + P[8] + " != 'x''y' )  ) ",
			SexpQueryUtil.makeWhereSnippet("( and ( eq " + P[11] + " 5 ) ( ne " + P[9] + " \"x'y\" ) )"));
		// A nested and with a single operand keeps its own parentheses inside the or.
		assertEquals("( ( " + P[7] + " = 1 )  or ( ( " + P[7] + " = 2 )  )  ) ",
			SexpQueryUtil.makeWhereSnippet("(or (eq " + P[7] + " 1) (and (eq " + P[7] + " 2)))"));
		// An or whose other operand is true collapses to the comparison alone, and an empty
		// expression gives an empty snippet.
		assertEquals("( " + P[7] + " = 1 ) ", SexpQueryUtil.makeWhereSnippet("( or ( eq " + P[7] + " 1 ) true )"));
		assertEquals("", SexpQueryUtil.makeWhereSnippet(""));
	}

	@Test
	public void timeRanges() throws Exception
	{
		// Captures the operator and the quoted timestamp, so the cutoff time can be parsed back
		// out of the snippet.
		Pattern p = Pattern.compile("\\( " + P[6] + " (<|>=) '(.*)' \\) ");
		String[] ops = { "olderThan", "<", "newerThan", ">=" };
		for (int i = 0; i < ops.length; i += 2)
		{
			// before and after bracket the call one hour back, so the cutoff read from the snippet
			// must fall between them: olderThan with 3600000 ms gives < that cutoff, and newerThan
			// gives >=.
			long before = System.currentTimeMillis() - 3600000;
			Matcher m = p.matcher(SexpQueryUtil.makeWhereSnippet("( " + ops[i] + " " + P[6] + " 3600000 )"));
			long after = System.currentTimeMillis() - 3600000;

			assertTrue(m.matches());
			assertEquals(ops[i + 1], m.group(1));
			long t = Timestamp.valueOf(m.group(2)).getTime();
			assertTrue(t >= before && t <= after);
		}
	}

	@Test
	public void ipRanges() throws Exception
	{
		// IPUtil.convert turns each address into the number compared against
		// AffectedComputerIPsNum; the range is inclusive at both ends, and ipNotInRange wraps the
		// same pair in not.
		String range = "( AffectedComputerIPsNum >= " + IPUtil.convert("10.0.0.1") +
			" ) and ( AffectedComputerIPsNum <= " + IPUtil.convert("10.0.1.255") + " ) ";

		assertEquals("( " + range + " ) ",
			SexpQueryUtil.makeWhereSnippet("( ipInRange AffectedComputerIPs \"10.0.0.1\" \"10.0.1.255\" )"));
		assertEquals("(  not ( " + range + " )  ) ",
			SexpQueryUtil.makeWhereSnippet("( ipNotInRange AffectedComputerIPs \"10.0.0.1\" \"10.0.1.255\" )"));
	}
}
