/*
 * Renders an alert user rule's properties as localized, HTML-escaped strings for the shared
 * property-display table, and names the table, id column, row class and sort columns behind that
 * display. getFullProperty and getTruncatedProperty both start from the localized "not available"
 * text and replace it only when m_dbo is an AlertUserRule. Ids they do not handle go to the base
 * class. List-valued properties are joined with HTML line breaks, either by buildCompoundProperty
 * or by the capped collection join. getStyle colours a row from the rule's enabled flag and the
 * session user, and getOrderByClause swaps computed list columns for sortable ones.
 */
package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.util.IPFormatException;
import com.torvelia.mcafee.common.util.StringUtil;

import javax.servlet.jsp.PageContext;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

public class AlertUserRulePropDisplay extends PropDisplay {

    // indexed by property id
    final static public boolean[] DISPLAYABLE_PROPERTIES = new boolean[]{
            false, false, true, true, false, true, false, true, true,
            true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true
    };

    public AlertUserRulePropDisplay(String lang) {
        super(lang);
    }

    /**
     * Asks the rule to compute its own properties from the two connections and the server's
     * notification target factory; any other object type makes this a no-op.
     */
    public void calculateProperties(Connection c, Connection indicesCon)
            throws Exception {
        if ((m_dbo != null) && (m_dbo instanceof AlertUserRule)) {
            ((AlertUserRule) m_dbo).calculateProperties(c, indicesCon, Server.getNotificationTargetFactory());
        }
    }

    /**
     * Builds one escaped line per element, each ending in "<br>\n". With a resource name, the
     * element's property of that name is used as a data-resource key localized to m_lang; with
     * null, the element's own text is used. Unlike the collection join, the list is not capped.
     */
    private String buildCompoundProperty(Iterator it, String resourceName) {
        String displayName = null;
        DatabaseObject ro = null;
        StringBuffer compound = new StringBuffer(500);
        // go through each contact and build compound property
        while (it.hasNext()) {
            ro = (DatabaseObject) it.next();
            if (resourceName != null)
            // if localizing 
            {
                try {
                    // Any failure in the property read or the lookup falls back to the element's
                    // toString, so a single bad element never aborts the list.
                    displayName = Resource.getDataString((String) ro.getProperty(resourceName), m_lang);
                } catch (Exception e) {
                    displayName = ro.toString();
                }
            } else // if not localizing (contacts are already localized)
            {
                // Notification targets supply their own text for the page language; other objects
                // use plain toString.
                if (ro instanceof NotificationTargetBase) {
                    displayName = ((NotificationTargetBase) ro).toString(m_lang);
                } else {
                    displayName = ro.toString();
                }
            }
            compound.append(StringUtil.safeHtml(displayName)).append("<br>\n");

        }
        // An empty iterator returns null instead of an empty string.
        if (compound.length() == 0)
            return null;
        return compound.toString();
    }

    /**
     * Produces the complete, untruncated HTML text for one property id of the rule.
     */
    public String getFullProperty(int propID)
            throws IllegalAccessException, NoSuchMethodException,
            IPFormatException, InvocationTargetException {
        String val = Resource.getString("propdisplay_not_available", m_lang);
        if ((m_dbo != null) && (m_dbo instanceof AlertUserRule)) {
            // Only checked when assertions are enabled; otherwise an out-of-range id reaches the
            // switch and, if unmatched, the base class.
            assert (propID > 0 && propID <= m_dbo.getNumProperties());
            AlertUserRule ruleDBO = (AlertUserRule) m_dbo;
            switch (propID) {
                // The branch node path gets its "Directory" keyword localized before escaping.
                case 5: {
                    val = EpoBranchNodePropDisplay.localizeDirectory(ruleDBO.getBranchNodePath(), m_lang);
                    val = StringUtil.safeHtml(val);
                }
                break;
                case 30: {
                    // The "any family" flag wins over whatever family list the rule holds.
                    if (ruleDBO.getAnyAlertFamily()) {
                        val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                        break;
                    }
                    Vector families = ruleDBO.getAlertFamilyNames();
                    // A null or empty family list keeps the "not available" text. The list is
                    // capped at MAX_LIST_COUNT entries, with "&hellip;" marking the cut.
                    if (families != null && families.size() > 0) {
                        val = StringUtil.getStringFromCollection(Resource.getLocalizedCollectionDataBundle(families, null, m_lang), "<br>\n", "&hellip;", MAX_LIST_COUNT);
                    }
                    break;
                }
                case 31: {
                    if (ruleDBO.getAnyCategory()) {
                        val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                        break;
                    }
                    // Lists every category, each localized through its "Name" property, with no
                    // cap; an empty category list yields null.
                    val = buildCompoundProperty(ruleDBO.getEventCategories().iterator(), "Name");
                }
                break;
                case 32: {
                    Vector contacts = ruleDBO.getNotificationTargets();
                    // An empty target list shows the localized "none" text instead of a blank
                    // cell.
                    if (contacts.size() != 0) {
                        val = buildCompoundProperty(contacts.iterator(), null);
                    } else {
                        val = Resource.getString("AlertUserRulepropdisplay_none", m_lang);
                    }
                }
                break;
                case 3: {
                    if (ruleDBO.getEnabled()) val = Resource.getString("AlertUserRulepropdisplay_enabled", m_lang);
                    else val = Resource.getString("AlertUserRulepropdisplay_disabled", m_lang);
                }
                break;
                case 7:
                case 8: {
                    // Both timestamp ids are formatted without passing the page language.
                    val = StringUtil.formatDateTime((Timestamp) m_dbo.getProperty(propID));
                }
                break;
                case 35: {
                    val = StringUtil.safeHtml(ruleDBO.getConfiguredThreatName(m_lang));
                }
                break;
                default:
                    // Remaining ids are rendered by the base class.
                    val = super.getFullProperty(propID, true);
                    break;
            }
        }
        if (val == null) {
            val = StringUtil.safeHtml(val);
        }
        return val;
    }

    /**
     * Produces the shorter cell text for list views. Ids not handled here fall through to this
     * class's getFullProperty, so the branch node path (5), for example, is rendered the same way
     * in both views.
     */
    public String getTruncatedProperty(int propID)
            throws IllegalAccessException, NoSuchMethodException,
            IPFormatException, InvocationTargetException {
        String val = Resource.getString("propdisplay_not_available", m_lang);
        if ((m_dbo != null) && (m_dbo instanceof AlertUserRule)) {
            assert (propID > 0 && propID <= m_dbo.getNumProperties());
            AlertUserRule ruleDBO = (AlertUserRule) m_dbo;
            switch (propID) {
                case 30: {
                    if (ruleDBO.getAnyAlertFamily()) {
                        val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                        break;
                    }
                    Vector families = ruleDBO.getAlertFamilyNames();
                    // Only a null family list keeps the "not available" text; entries are joined
                    // by "<br>" without a newline.
                    if (families != null) {
                        val = StringUtil.getStringFromCollection(Resource.getLocalizedCollectionDataBundle(families, null, m_lang), "<br>", "&hellip;", MAX_LIST_COUNT);
                    }
                }
                break;
                case 31: {
                    if (ruleDBO.getAnyCategory()) {
                        val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                        break;
                    }
                    // Categories come from the rule's name list and are capped at MAX_LIST_COUNT,
                    // unlike the full view.
                    Vector categories = ruleDBO.getEventCategoryNames();
                    if (categories != null) {
                        val = StringUtil.getStringFromCollection(Resource.getLocalizedCollectionDataBundle(categories, null, m_lang), "<br>", "&hellip;", MAX_LIST_COUNT);
                    }
                }
                break;
                case 32: {
                    Vector contacts = ruleDBO.getNotificationTargets();
                    if (contacts.size() != 0) {
                        val = buildCompoundProperty(contacts.iterator(), null);
                    } else {
                        val = Resource.getString("AlertUserRulepropdisplay_none", m_lang);
                    }
                }
                break;
                case 3: {
                    if (ruleDBO.getEnabled()) val = Resource.getString("AlertUserRulepropdisplay_enabled", m_lang);
                    else val = Resource.getString("AlertUserRulepropdisplay_disabled", m_lang);
                }
                break;
                case 35: {
                    val = StringUtil.safeHtml(ruleDBO.getConfiguredThreatName(m_lang));
                }
                break;
                case 7:
                case 8: {
                    // Here the page language is passed to the date formatter.
                    val = StringUtil.formatDateTime((Timestamp) m_dbo.getProperty(propID), m_lang);
                }
                break;
                default:
                    val = getFullProperty(propID);
                    break;
            }
        }
        if (val == null) {
            val = StringUtil.safeHtml(val);
        }
        return val;
    }

    /**
     * The table has 36 entries, so ids 0 through 35 are looked up, and ids 0, 1, 4 and 6 are
     * hidden. Any higher id is hidden too. Ids must not be negative.
     */
    public boolean isPropertyDisplayable(int propID) {
        if (propID >= DISPLAYABLE_PROPERTIES.length) return false;
        return DISPLAYABLE_PROPERTIES[propID];
    }

    public int getDefaultSortCol() {
        return 2;
    }

    /** returns 1 if user rule is enabled, 3 if disabled, 4 for reviewers or rules of another site */
    public int getStyle() {
        // The default style when no object is loaded.
        int result = RowStyle.STYLE_GOOD;
        if (m_dbo != null) {
            // Assumes the loaded object is an AlertUserRule.
            AlertUserRule rule = (AlertUserRule) m_dbo;
            if (rule.getEnabled()) result = RowStyle.STYLE_GOOD;
            else result = RowStyle.STYLE_DEAD;
            // Check that this is really a site user
            EpoUser user = (EpoUser) m_pageContext.getAttribute("userCredentials", PageContext.SESSION_SCOPE);
            if (user != null) {
                Long siteID = user.getRootNodeId();
                // The site check applies only to site accounts with a root node id; a rule whose
                // site id differs from that root node id is marked as an exception.
                if (siteID != null && user.isSiteAccount()) {
                    if (rule.getSiteId() != siteID.longValue()) {
                        result = RowStyle.STYLE_EXCEPTION;
                    }
                }
                // Reviewers see every row as an exception, whatever the enabled or site result.
                if (user.isReviewer()) result = RowStyle.STYLE_EXCEPTION;
            }
        }
        return result;
    }

    public String getOrderByClause(PageState state) {
        int sortCol = state.getSortColumn();
        // The computed list columns 30, 31 and 32 are sorted by columns 26, 27 and 28 instead. For
        // example, a sort on column 31 is passed on as 27; any other column passes through
        // unchanged.
        switch (sortCol) {
            case 30: {
                sortCol = 26;
            }
            break;
            case 31: {
                sortCol = 27;
            }
            break;
            case 32: {
                sortCol = 28;
            }
            break;
            default:
                break;
        }
        return super.getDefaultOrderByClause(sortCol, state.getSortDirection());
    }

    public String getTableName() {
        return "AlertUserRule";
    }

    public String getIdColumnName() {
        return "AlertUserRuleId";
    }

    /**
     * Selects every column of the table.
     */
    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return AlertUserRule.class;
    }
}
