package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.destination.Contact;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Factory to instantiate the correct {@link PropDisplay} object for various
 * database objects.
 */
public class PropDisplayFactory {

	private static final Logger m_log = Logger.getLogger(PropDisplayFactory.class);
	
	/**
	 * create and populate PropDisplay objects, calculating their properties
	 * across two database handles.
	 * 
	 * @param clazz
	 *            the database object class to instantiate PropDisplay for
	 * @param dbo
	 *            the database object to be displayed in the PropDisplay
	 * @param lang
	 *            the language passed to the PropDisplay and used in the error messages
	 */
	public static PropDisplay createPropDisplay(Class clazz, DatabaseObject dbo,
			String lang) throws Exception {
		
		// Stays null when clazz matches none of the classes below. The caller then gets null and
		// no database connection is opened.
		PropDisplay rval = null;
		
        // Matching is by Class identity, so a subclass of a listed class gets no PropDisplay. The
        // checks are not chained with else, but the classes differ, so at most one matches.
        if (clazz == AlertUserRule.class) {
			rval = new AlertUserRulePropDisplay(lang);
		}
		if (clazz == NotificationLog.class) {
			rval = new NotificationLogPropDisplay(lang);
		}
		if (clazz == EpoBranchNode.class) {
			rval = new EpoBranchNodePropDisplay(lang);
		}
		if (clazz == Contact.class) {
			rval = new ContactPropDisplay(lang);
		}
		if (clazz == SnmpServer.class) {
			rval = new SnmpServerPropDisplay(lang);
		}
		if (clazz == Tool.class) {
			rval = new ExtToolPropDisplay(lang);
		}
		if (rval != null) {
			rval.setDbo(dbo);
			Connection c1 = null;
			Connection c2 = null;
			
			try {
				Database db = Server.getDb();
				Database epoDb = Server.getEpoDb();
				//The method getConnection throws a SQLException so surround with try.
				try {
					// Both connections are closed in finally, even when the second getConnection
					// fails after the first succeeded.
					c1 = db.getConnection();
					c2 = epoDb.getConnection();
					rval.calculateProperties(c1, c2);
				} catch (SQLException e1) {
					// The SQLException is logged and not rethrown. The PropDisplay is still
					// returned with its dbo set, but without calculated properties.
					m_log.error(Resource.getString("propdisplayfactory_cant_get_db", lang), e1);
				}
				finally{
					DatabaseUtil.close(c1);
					DatabaseUtil.close(c2);
				}
			} catch (Exception e) {
				// Any other Exception, including one from calculateProperties, is logged in that
				// language and then rethrown.
				m_log.error(Resource.getString("propdisplayfactory_instantiate_failed", lang), e);
				throw e;
			}
		}
		return rval;
	}
}
