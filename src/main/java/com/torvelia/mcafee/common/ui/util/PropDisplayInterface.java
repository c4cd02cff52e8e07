package com.torvelia.mcafee.common.ui.util;

import com.torvelia.mcafee.common.db.DatabaseObject;

/**
 * Names and formats the properties of a database object for display.
 */
public interface PropDisplayInterface
{
	public void setDbo(DatabaseObject dbo);

	/**
	 * The header of property prop.
	 */
	public String getFullHeader(int prop);

	/**
	 * The value of property prop, as HTML.
	 */
	public String getFullProperty(int prop) throws Exception;

	public boolean isPropertyDisplayable(int prop);

	/**
	 * The class of the displayed objects.
	 */
	public Class getDBClass();

	public String getTableName();

	public String getIdColumnName();
}
