/*
 * Exposes a message and its event filter data as one lookup map for StringUtil substitution, where
 * values in the message take precedence over those in the table. Lookups work by name or by index
 * into the token list loaded when the map is built. Missing values read as an empty string or
 * zero.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.mcafee.common.util.StringUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class MessageAdaptorMap implements StringUtil.Map {

	private Hashtable m_table;
	private MessageAdaptorInterface m_map;
	/**
	 * The index-based getters translate an int token into its name through this array before the
	 * lookup.
	 */
	private String[] m_tokens = TokenList.getTokenList(null);

	public MessageAdaptorMap(MessageAdaptorInterface map, Hashtable table) {

		m_map = map;
		m_table = table;

	}

	public Set keySet() {
		Set keys = new HashSet();
		Set mapKeys = m_map.getKeys();
		if (mapKeys != null) {
			keys.addAll(mapKeys);
		}

		// The table must be non-null, since its key set is read without a check.
		Set tableKeys = m_table.keySet();

		if (tableKeys != null) {
			keys.addAll(tableKeys);
		}

		return keys;
	}

	public Object getAsObject(int token) {
		Object results = m_map.getValue(m_tokens[token]);
		if (results == null) {
			results = m_table.get(m_tokens[token]);
		}
		return results;
	}

	/**
	 * Only Long values convert; an Integer, a String such as "42" or a missing value all give 0,
	 * and a Long beyond the int range is truncated by intValue.
	 */
	public int getAsInt(int token) {
		Object sResult = getAsObject(token);
		int nResult = 0;
		if (sResult != null) {
			if (sResult instanceof Long)
				nResult = ((Long) sResult).intValue();
		}
		return (nResult);
	}

	public String get(int token) {
		Object oResult = getAsObject(m_tokens[token]);
		String sResult = "";
		if (oResult != null) {
			sResult = oResult.toString();
		}
		return (sResult);
	}

	public Object getAsObject(String token) {
		Object results = m_map.getValue(token);
		if (results == null) {
			results = m_table.get(token);
		}
		return results;
	}

	public int getAsInt(String token) {
		Object sResult = getAsObject(token);
		int nResult = 0;
		if (sResult != null) {
			if (sResult instanceof Long)
				nResult = ((Long) sResult).intValue();
		}
		return (nResult);
	}

	public String get(String token) {
		Object oResult = getAsObject(token);
		String sResult = "";
		if (oResult != null) {
			sResult = oResult.toString();
		}
		return (sResult);
	}

}
