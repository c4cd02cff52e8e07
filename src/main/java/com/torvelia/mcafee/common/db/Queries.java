package com.torvelia.mcafee.common.db;

/**
 * Queries that check a database is the one expected, by reading a table only it has.
 */
public class Queries {

	public static final String VALIDATE_SALT_DB = "select count(*) from AlertingConfig";

	public static final String VALIDATE_EPO_DB = "select count(*) from BranchNode";
}
