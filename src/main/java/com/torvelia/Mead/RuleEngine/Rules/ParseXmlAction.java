/*
 * Turns an event whose message is XML text into a JDOM document: the text is parsed, the document
 * replaces the message, a JDomFixture is attached and the true rules run. A null body, or a parse
 * or read failure, runs the false rules instead and returns false.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.JDomFixture;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ParseXmlAction extends RuleBase {
	private static final Logger m_log = Logger.getLogger(ParseXmlAction.class);

	public boolean evaluate(MessageAdaptorInterface event, Hashtable entities) {
		m_log.debug("Event is an XML event. Parsing...");
		String body = (String)event.getMessage();
	  	if (body != null) {

			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities from incoming event text
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader stream = new StringReader(body);
	  		try {
				Document doc = builder.build(stream);
				// The original timestamp is passed back, so replacing the message does not change
				// the event's time.
				event.setMessage(doc, event.getTimeStamp());
				event.setFixture(new JDomFixture());
	  		} catch (JDOMException e) {
	  			m_log.error("", e);
				// The parser's message is kept under ERROR before the false rules run.
				event.setValue("ERROR", e.getMessage());
				this.doFalseRules(event, entities);
				return false;
	  		}  catch (IOException e) {
	  			m_log.error("", e);
		 		event.setValue("ERROR", e.getMessage());
		  	  	this.doFalseRules(event, entities);
				return false;
	  		}
			this.doTrueRules(event, entities);
			return true;
	  	}
	  	this.doFalseRules(event, entities);
	  	return false;
  }
}
