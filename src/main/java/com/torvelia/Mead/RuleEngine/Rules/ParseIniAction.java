/*
 * Action that replaces a text message with a parsed IniFile, keeping its timestamp, and switches
 * the message to an IniFixture so that later rules read values from the parsed sections. A null
 * message, or an unsupported encoding while building the reader, sends the message to the false
 * rules.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.IniFixture;
import com.torvelia.Utility.ini.IniFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/*
 * Parse an ini message and replace the message with the parsed ini file
 */
public class ParseIniAction extends RuleBase {
	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		String messageText = (String) message.getMessage();
		if (messageText != null) {
			IniFile ini = new IniFile();

			// The text is encoded to UTF-8 bytes and decoded with the same charset, so the reader
			// gets the original characters back.
			ByteArrayInputStream bais = new ByteArrayInputStream(messageText.getBytes(StandardCharsets.UTF_8));
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
				ini.load(br);
			} catch (UnsupportedEncodingException e) {
				Logger.getLogger(getClass().getName()).info("UnsupportedEncodingException", e);
				doFalseRules(message, eventFilterData);
				return false;
			}
			// Both the new message and the new fixture must be in place before the true rules run,
			// since those rules read values through the fixture.
			message.setMessage(ini, message.getTimeStamp());
			message.setFixture(new IniFixture());
			doTrueRules(message, eventFilterData);
			return true;
		}
		doFalseRules(message, eventFilterData);
		return false;
	}

}
