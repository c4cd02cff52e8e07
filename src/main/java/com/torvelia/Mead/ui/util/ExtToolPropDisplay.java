/*
 * Supplies the generic property display with the table, id column and row class for Tools records.
 * Every property is displayable, nothing is computed, the default sort column is 3, and no ORDER
 * BY clause is produced.
 */
package com.torvelia.Mead.ui.util;

import com.torvelia.mcafee.common.db.Tool;

import java.sql.Connection;

public class ExtToolPropDisplay extends PropDisplay {
    public ExtToolPropDisplay(String lang) {
        super(lang);
    }

    public void calculateProperties(Connection c, Connection indicesCon) throws Exception {
    }

    public boolean isPropertyDisplayable(int propID) {
        return true;
    }

    public int getDefaultSortCol() {
        return 3;
    }

    /**
     * Ignores the page's sort column and direction.
     */
    public String getOrderByClause(PageState state) {
        return "";
    }

    public String getTableName() {
        return "Tools";
    }

    public String getIdColumnName() {
        return "Id";
    }

    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return Tool.class;
    }
}
