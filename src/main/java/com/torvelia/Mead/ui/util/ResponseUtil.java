package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.Parameterizer.ParamPropertyTypes;
import com.torvelia.mcafee.common.condition.Sexp;
import com.torvelia.mcafee.common.condition.SexpBool;
import com.torvelia.mcafee.common.condition.SexpIpInRange;
import com.torvelia.mcafee.common.condition.SexpIpNotInRange;
import com.torvelia.mcafee.common.condition.SexpList;
import com.torvelia.mcafee.common.condition.SexpLong;
import com.torvelia.mcafee.common.condition.SexpProp;
import com.torvelia.mcafee.common.condition.SexpSerializer;
import com.torvelia.mcafee.common.condition.SexpString;
import com.torvelia.mcafee.common.ui.InvalidParameterException;
import com.torvelia.mcafee.common.util.StringUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Basic utilities for ease of access to the actions and conditions of
 * automated responses.
 */
public class ResponseUtil {

    /**
     * Reads the given ServletRequest for condition data and reconstructs
     * an Sexp string from the contents.
     *
     * @exception InvalidParameterException if the top condition logic operand is missing
     */
    public static final String getConditionStringFromRequest(HttpServletRequest req) throws Exception {
        // This must run before any buildConditionSexp call. It stores a fresh AlertParameterizer
        // under SESSION_RESPONSE_EVENT, which getEvent reads back.
        resetData(req);
        AlertParameterizer rde = new AlertParameterizer();

        // top-level requires the logic operand. [and | or]
        String topLogicOp = req.getParameter(SessionState.CONDITION_MASTER_LOGIC_OP);
        // Both a missing operator and an empty one are rejected.
        if (null == topLogicOp || topLogicOp.length() < 1) {
            throw new InvalidParameterException("ResponseUtil.readConditionsFromRequest - missing top condition logic operand.");
        }

        // build the sexp
        SexpList sexps = readOperatorSexp(topLogicOp);
        SexpList conSexp = null;

        // iterate over all the parameters in the HttpRequest
        int conditionCount = 0;
        // The servlet API does not fix the order of parameter names, and addFirstChild prepends.
        // So the conditions come out in the reverse of whatever order the container gives.
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
            String curParam = (String)e.nextElement();
            // Every conditionType parameter starts a condition; count them so that
            // nothing is written when there are none.
            if (curParam.indexOf(SessionState.CONDITION_TYPE) == 0) {
                conditionCount++;
                sexps.addFirstChild(buildConditionSexp(curParam, rde, req));
            }

        }

        StringBuffer buff = new StringBuffer();
        // With no conditions the result is the empty string, not an operator list with no
        // children.
        if (conditionCount > 0)
            sexps.write(buff);

        return buff.toString();
    }


    /**
     * Parses the given condition string into useful data and sets the results
     * in the given HttpServletRequest.
     */
    public static final void setConditionStringInRequest(String conditionStr,
                                                         HttpServletRequest request) throws Exception {
        assert(null != conditionStr);

        // The string must parse to a list at the top level. That list's type becomes the master
        // logic operator.
        SexpList sexp = (SexpList)SexpSerializer.read(conditionStr);

        // top level logic operation - could be a and, or, ...
        request.setAttribute(SessionState.CONDITION_MASTER_LOGIC_OP, sexp.type());

        //Build and write request parameters...
        StringBuffer sBuff = new StringBuffer(1024);
        writeConditionParamStr(sexp, sBuff);
        request.setAttribute(SessionState.SEARCH_FILTER_PARAMS,
                             sBuff.toString());
    }


    /*******************************************
     * PRIVATE methods
     *******************************************/
    private static final SexpList buildConditionSexp(String conditionType,
                                                     AlertParameterizer rde,
                                                     HttpServletRequest req)
    throws Exception, InvalidParameterException {
        // This is the AlertParameterizer stored by resetData. It decides below whether a value is
        // stored as a long or as a string.
        AlertParameterizer responseEvent = getEvent(req);

        // For "conditionType:3" this gives "3", which names the matching parameters
        // conditionProp:3 and conditionParam3:<n>.
        String conName = getNum(conditionType);

        String logicOp = req.getParameter(conditionType);
        String prop = req.getParameter(SessionState.CONDITION_PROP + ":" + conName);
        SexpList tempSexp = readOperatorSexp(logicOp);
        tempSexp.addChild(new SexpProp(prop));

        // examine all the parameters the sexp operator could have and
        // treat them as such even if the sexp operator does not have that many.
        String condParam = null;

        // determine how many properties we should also add based on the Sexp operator
        int maxParams = getAddlChildNodes(tempSexp);

        // pull all the parameter values from the HttpRequest and put them in the Sexp
        int paramOffset = 0;
        // Each pass reads the request values from paramOffset on. For an IP range on type 3, the
        // first value reads conditionParam3:0..3 and the second reads conditionParam3:4..7.
        for (int i = 0; i < maxParams; i++) {

            // build the parameter
            int propType = rde.getParamPropertyType(rde.getParamPropertyIndex(prop));
            condParam = combineParamStrings(req, propType, conName, paramOffset);
            paramOffset += getParamCountFromEventPropType(propType);

            if (condParam == null) {
                throw new InvalidParameterException("ResponseUtil.readAutoResponseFromRequest - missing condition:" + conName + " parameter:" + i);
            }

            // add the sexp property
            Sexp sexpProp = null;
            // enum "is" values (numbers here) and times are both stored as a long
            if (responseEvent.getParamPropertyType(responseEvent.getParamPropertyIndex(prop))==ParamPropertyTypes.ENUM_IS ||
            		responseEvent.getParamPropertyType(responseEvent.getParamPropertyIndex(prop)) == ParamPropertyTypes.TIMESTAMP)
            	sexpProp = new SexpLong(Long.parseLong(condParam));
            else {
                // Order of these replaceAlls is important because we put in additional \ characters,
                // if we happened to replace \ after we did the other replaces we'ld see those too
                // and replace them with extra \\\\ and doubly escape them when we really want just one.
            	String value = condParam.replaceAll("\\\\","\\\\\\\\").replaceAll("\\\"","\\\\\\\"").replaceAll("\\(","\\\\\\(").replaceAll("\\)","\\\\\\)");
            	// Worked example: a\b"(c) becomes a\\b\"\(c\).
            	sexpProp = new SexpString(value);
            }
            // For number and time types, input that is not a number has already thrown
            // NumberFormatException from Long.parseLong.
            tempSexp.addChild(sexpProp);
        }

        return tempSexp;
    }


    /**
     * Builds an empty Sexp list for the given operator name; the operator
     * must be a single token without any nested expressions.
     */
    private static SexpList readOperatorSexp(String op) throws Exception {
        // A parenthesis in op could add nested expressions to the parsed text, so such operators
        // are rejected before parsing.
        if (op != null && (op.indexOf('(') >= 0 || op.indexOf(')') >= 0)) {
            throw new InvalidParameterException("ResponseUtil.readOperatorSexp - invalid condition operator.");
        }
        // Wrapping the token in parentheses parses it as the operator of an empty list. Any extra
        // tokens become children and are rejected below.
        SexpList list = (SexpList)SexpSerializer.read("(" + op + ")");
        if (list.numChildren() != 0) {
            throw new InvalidParameterException("ResponseUtil.readOperatorSexp - invalid condition operator.");
        }
        return list;
    }


    /**
     * Combines all the parameter values associated with one
     * conditionParam<conNum>:<paramNum> together into a single string.
     * Time values are converted to milliseconds.
     */
    private static final String combineParamStrings(HttpServletRequest req,
                                                    int paramPropType,
                                                    String conNum, int paramOffset)
    throws InvalidParameterException {
        StringBuffer sb = new StringBuffer();

        // There may be many Condition Parameter Elements [conditionParam<conditionNum>:<paramNum>]
        // to combine, operate on them to create a useful string.
        assert(paramPropType > 0 && paramPropType < 6);
        // Values are read from consecutive indexes starting at paramOffset. A missing value gives
        // null.
        switch (paramPropType) {
        // single value types
        case ParamPropertyTypes.STRING:
        case ParamPropertyTypes.ENUM_IS:
        case ParamPropertyTypes.ENUM_CONTAINS:
            if (req.getParameter(condParamID(conNum, paramOffset)) == null) return null;
            sb.append(req.getParameter(condParamID(conNum, paramOffset)));
            break;
        // IP address, four octets
        case ParamPropertyTypes.IP:
            for (int i = 0; i < 4; i++) {
                if (req.getParameter(condParamID(conNum, paramOffset+i)) == null) return null;
                sb.append(req.getParameter(condParamID(conNum, paramOffset+i)));
                if (i < 3) sb.append(".");
            }
            break;
        // six values
        case ParamPropertyTypes.MAC:
            // The six values are joined with no separator.
            for (int i = 0; i < 6; i++) {
                if (req.getParameter(condParamID(conNum, paramOffset+i)) == null) return null;
                sb.append(req.getParameter(condParamID(conNum, paramOffset+i)));
            }
            break;

        // time: a value followed by its unit
        case ParamPropertyTypes.TIMESTAMP:
            long value = Long.parseLong(req.getParameter(condParamID(conNum, paramOffset)));
            int units =Integer.parseInt( req.getParameter(condParamID(conNum, paramOffset+1)));
            // The cases fall through on purpose, converting to seconds step by step. For example,
            // 2 days gives 2*24*60*60 = 172800 seconds, which becomes 172800000 ms below.
            switch (units) {
            // days
            case 3: value *= 24.0;
            // hours
            case 2: value *= 60.0;
            // minutes
            case 1: value *= 60.0;
            // seconds
            case 0:
                break;
            default:
                throw new InvalidParameterException("ResponseUtil.combineParamStrings - bad time unit found.");
            }
            // The compound assignment narrows the double product back to long.
            value *= 1000.0;
            sb.append(Long.toString(value));
            break;
        }

        return sb.toString();
    }


    ///////////////////////
    // SEXP Data types
    private static final void writeConditionParamStr(SexpList curSexp, StringBuffer sb)
            throws Exception {

        // The sexp tree we care about is all the children that have parameters.
        // AND, OR nodes just glue various parameter sexpress together they are not
        // automatic results of any condition.
        String propName = null;

        // The output is an array of quoted strings. For each non-SexpBool child it holds the type,
        // the property name, the parameter count, then the values.
        sb.append("[");
        for (int i = 0; i < curSexp.numChildren(); i++) {
            Sexp currSexp = curSexp.childAt(i);
            // Only direct children are examined. Each non-SexpBool child must be a SexpList whose
            // first child is a SexpProp, or the casts throw ClassCastException.
            if (!(currSexp instanceof SexpBool)) {
                appendRequestParam(sb, currSexp.type());
                appendRequestParam(sb, ((SexpProp)currSexp.childAt(0)).getPropName());

                // handle Sexps with a variable number of children
                int numParams = getAddlChildNodes( (SexpList)currSexp);
                // The count comes from the operator (2 for IP ranges, otherwise 1), not from the
                // number of values written after it.
                appendRequestParam(sb, Integer.toString(numParams));
                for (int j = 1; j < currSexp.numChildren(); j++) {
                    String paramStr = getSexpValueAsString(currSexp.childAt(j));
                    appendRequestParam(sb, paramStr);
                }
            }
        }

        // Every appendRequestParam ends with a comma, so the last comma is always the trailing
        // one. With no children nothing is removed and the result is "[]".
        if (sb.lastIndexOf(",") > -1) {
            sb.replace(sb.lastIndexOf(","), sb.lastIndexOf(",") + 1, "");
        }
        sb.append("]");
    }


    /**
     * Formats a parameter in the form 'conditionParam<conNum>:<paramNum>' based on the given
     * parameters.
     */
    private static final String condParamID(String conNum, int paramNum) {
        return SessionState.CONDITION_PARAM + conNum + ":" + paramNum;
    }

    /**
     * Given a propType, returns how many name-value parameter pairs are associated with
     * this propType.
     */
    private static final int getParamCountFromEventPropType(int propType)
    throws Exception {
        // Type 4 uses six request values, type 3 uses four, and types 0, 1, 2 and 5 use one each.
        // Any other value throws.
        assert(propType > 0 && propType < 6);

        int retVal = 1;
        switch (propType) {
        case ParamPropertyTypes.MAC:
            retVal = 6;
            break;
        case ParamPropertyTypes.IP:
            retVal = 4;
            break;
        case ParamPropertyTypes.ENUM_CONTAINS:
        case ParamPropertyTypes.STRING:
        case ParamPropertyTypes.ENUM_IS:
        // time is read as one value here
        case ParamPropertyTypes.TIMESTAMP:
            break;
        default:
            throw new Exception("ResponseUtil.getPropTypeStringCount - unknown ParamPropertyTypes range encountered.");
        }
        return retVal;
    }


    /**
     * This replaces any AlertParameterizer already in the session, so each parse starts from a
     * fresh one.
     */
    private static final void resetData(HttpServletRequest req) {
        AlertParameterizer rde = new AlertParameterizer();
        req.getSession().setAttribute(SessionState.SESSION_RESPONSE_EVENT, rde);
    }


    private static AlertParameterizer getEvent(HttpServletRequest req) {
        return (AlertParameterizer)req.getSession().getAttribute(SessionState.SESSION_RESPONSE_EVENT);
    }


    /**
     * Retrieves the <Num> portion of condition HTTP Request parameter string.
     *
     * @param condition the condition String to get the <Num> portion from.
     * @return the <Num> portion of the condition string.
     */
    private static final String getNum(String condition) {
        // Returns everything after the first colon. A name with no colon is returned whole, since
        // indexOf gives -1.
        return condition.substring(condition.indexOf(":") + 1);
    }


    private static final String getSexpValueAsString(Sexp sexp) throws Exception {
        String value = "";
        // Only "long" and "string" values can be written back; any other type throws.
        if (sexp.type().compareTo("long") == 0) {
            value = Long.toString(((SexpLong)sexp).getValue());
        } else if (sexp.type().compareTo("string") == 0) {
            value = ((SexpString)sexp).getValue();
        } else {
            throw new Exception("ResponseUtil.getSexpValueAsString - encountered non-String or non-Long Sexp.");
        }

        return value;
    }


    /**
     * IP-range operators take two parameters; every other operator takes one.
     */
    private static final int getAddlChildNodes(SexpList sexp) {
        int retVal = 1;
        if (sexp instanceof SexpIpInRange ||
            sexp instanceof SexpIpNotInRange) {
            retVal = 2;
        }
        return retVal;
    }


    private static final void appendRequestParam(StringBuffer sb, String paramName) {
        // The value is passed through safeJavascriptLiteral and wrapped in double quotes.
        // writeConditionParamStr removes the final trailing comma.
        sb.append("\"").append(StringUtil.safeJavascriptLiteral(paramName)).
                append("\",");
    }
}
