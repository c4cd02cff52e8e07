package com.torvelia.Mead.ui;

import com.torvelia.Mead.util.Resource;

/**
 * This class is for outputting the HTML for the rule wizard. This wizard is a
 * stepper between parts of the creating rule so that the current page of the
 * wizard can be inferred by the page that is being displayed.
 */
public class RuleWizardBean
{

    /**
     * This method will render the wizard HTML and return it as a string for
     * output to the JSP.
     * 
     * @param p_editMode
     *            is the wizard in edit mode
     * @param p_currentPageNum
     *            the current page number
     * @param p_userLocale
     *            string representation of the user's locale
     * @return HTML string for the wizard
     */
    public static final String getHtml(boolean p_editMode, int p_currentPageNum, String p_userLocale)
    {
        StringBuffer stepHtml = new StringBuffer(1024);

        stepHtml.append("<table cellSpacing=0 cellPadding=0 border=0 class='StepsCreate' width='100%'>\n");
        stepHtml.append("<TR valign='top' align='center'>\n");

        getPageMarker(p_editMode, 1, p_currentPageNum, stepHtml, p_userLocale);

        for (int i = 2; i < 6; i++)
        {
            stepHtml.append("<td>|</td>");
            getPageMarker(p_editMode, i, p_currentPageNum, stepHtml, p_userLocale);
        }

        stepHtml.append("<td width='100%'></td>\n");
        stepHtml.append("</tr>\n");
        stepHtml.append("</table>\n");

        return stepHtml.toString();
    }

    /**
     * Appends a step marker for a particular step to the passed in StringBuffer
     * 
     * @param p_editMode
     *            is the wizard in edit mode
     * @param p_stepNo
     *            step number
     * @param p_currentPageNum
     *            current page number
     * @param p_html
     *            StringBuffer to append to
     * @param p_userLocale
     *            string representation of the user's locale
     */
    private static final void getPageMarker(boolean p_editMode, int p_stepNo, int p_currentPageNum,
                                            StringBuffer p_html, String p_userLocale)
    {
        if (p_stepNo == p_currentPageNum)
        {
            p_html.append("<td nowrap class='StepsCreateOn'>").append(
                                                                      getWizardStepText(p_stepNo, p_userLocale))
                  .append("<br><img src='images/tri_yellow.gif' alt='Indicator' ").append(
                                                                                          "width='10' height='10' border='0' ></img>")
                  .append("</td>");
        }
        else
        {
            if (p_editMode)
            {
                p_html.append("<td nowrap id='wizard1' style='StepsCreateOn'>")
                      .append("<a href='javascript:setPageNumber(").append(p_stepNo)
                      .append(")").append(";doAction( \"validaterule.do\" )' ").append("id='")
                      .append("wizardPage").append(p_stepNo).append("' >")
                      .append(getWizardStepText(p_stepNo, p_userLocale))
                      .append("<br></a>").append("</td>");
            }
            else
            {
                p_html.append("<td nowrap id='wizard1' >").append(getWizardStepText(
                                                                                    p_stepNo, p_userLocale)).append(
                                                                                                                    "<br>").append("</td>");
            }
        }
    }

    /**
     * Gets the display text for a particular step in the rule wizard
     * 
     * @param p_stepNo
     *            step to get text for
     * @param p_userLocale
     *            string representation of the user's locale
     * @return display text for a particular step
     */
    private static final String getWizardStepText(int p_stepNo, String p_userLocale)
    {
        String textKey = "createrule_wizard_step_" + p_stepNo;
        return Resource.getString(textKey, p_userLocale);
    }
}
