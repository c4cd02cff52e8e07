package com.torvelia.Utility.Hashtable;

import java.util.Collection;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Simple class to provide formatting to a <code>Hashtable</code> with
 * internationalization and nice printing features.
 *
 */
public class FormattedHashtable extends Hashtable {

    Logger m_log =
            Logger.getLogger(FormattedHashtable.class);

    ElementFormatter elementFormatter = new ElementFormatter(null);
    CollectionI18n i18N = new CollectionI18n(null);
    CollectionFormatter collectionFormatter = new CollectionFormatter(null);

    /**
     * Returns a formatted String representation of this <tt>Hashtable</tt>
     * without a target locale.
     *
     * @return a String representation of this Hashtable.
     */
    public synchronized String toString(){
        // A null locale is passed through unchanged to the translation stage.
        return toString(null);
    }

    /**
     * Returns an internationalized String representation of this <tt>Hashtable</tt>,
     * built by converting its elements, translating them and formatting the result.
     *
     * @param targetLocale the locale with which to format the output
     * @return a String representation of this Hashtable.
     */
    public synchronized String toString(String targetLocale){

        // Uses super.toString() because calling this.toString() here would recurse without end.
        m_log.debug("Input   : " + super.toString());

        // The three stages run in order, each taking the previous stage's output: convert the
        // table, translate the elements, then format them.
        Collection elements = elementFormatter.convert(this);
        m_log.debug("Elements: " + elements);

        Collection localisedElements = i18N.translate(elements,targetLocale);
        m_log.debug("i18N    : " + localisedElements);

        String output = collectionFormatter.format(localisedElements);
        m_log.debug("Output  : " + output);

        return output;
    }

    /**
     * With exactly one entry, returns that entry's value instead of the table. Empty or larger
     * tables are returned as themselves.
     */
    public Object toSimpleObject(){
        Object targetObject = this;
        if (this.size() == 1){
                     
            targetObject = this.get(this.keys().nextElement());
        }
        return targetObject;
    }

    public CollectionFormatter getCollectionFormatter() {
        return collectionFormatter;
    }

    public ElementFormatter getElementFormatter() {
        return elementFormatter;
    }

    public CollectionI18n getI18N() {
        return i18N;
    }

    public void setCollectionFormatter(CollectionFormatter collectionFormatter) {
        this.collectionFormatter = collectionFormatter;
    }

    public void setElementFormatter(ElementFormatter elementFormatter) {
        this.elementFormatter = elementFormatter;
    }

    public void setI18N(CollectionI18n i18N) {
        this.i18N = i18N;
    }
}
