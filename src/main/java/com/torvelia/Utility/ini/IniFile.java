/*
 * Reads INI-style text into a two-level table that maps each section name to its key/value table,
 * and writes it back out as tab-separated rows. load parses lines and passes each pair to
 * setValue. setValue creates sections on demand and records every key in the sorted headings set.
 * save writes the headings as a header row, then one row per section with values lined up under
 * those headings. The sections table and the headings set are separate state, and setSections and
 * setHeadings replace each one independently.
 */
package com.torvelia.Utility.ini;

import java.awt.FileDialog;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class IniFile {

    private final static Logger m_log = Logger.getLogger(IniFile.class);

    /**
     * Maps a section name to a Hashtable of key to value; values stored by load are Strings.
     */
    Hashtable sections = new Hashtable();
    /**
     * Keys added through setValue across all sections, kept sorted; save uses them as its column
     * order.
     */
    TreeSet headings = new TreeSet();

    public Hashtable getSections() {

        return sections;
    }

    public void setSections(Hashtable sections) {

        this.sections = sections;
    }

    /**
     * A key set in one section becomes a column for every section in save; Hashtable.put throws
     * NullPointerException on a null key or value.
     */
    public void setValue(String section, String key, Object value) {

        Hashtable theSection = (Hashtable) sections.get(section);

        if (theSection == null) {

            theSection = new Hashtable();
            sections.put(section, theSection);
        }

        theSection.put(key, value);
        headings.add(key);

    }

    /**
     * Returns null both when the section is missing and when the key is missing.
     */
    public Object getValue(String section, String key) {

        Hashtable theSection = (Hashtable) sections.get(section);

        if (theSection == null)
            return null;

        return theSection.get(key);
    }

    /**
     * Strips one pair of surrounding double quotes, so "x" becomes x; a quote on only one side is
     * kept.
     */
    private String deQuote(String input) {

        if (input.startsWith("\"") && input.endsWith("\"")) {
            input = input.substring(1, input.length() - 1);
        }
        return input;
    }

    /**
     * Pairs read before any [header] go into a section with an empty name. An IOException is
     * logged and stops reading, but the pairs read so far are kept.
     */
    public void load(BufferedReader input) {

        try {
            String line;
            String section = "";
            String key = "";
            String value = "";
            
            while (((line = input.readLine()) != null)) {

                line = line.trim();

                // The check runs after trimming, so indented # comment lines are skipped too.
                if (line.length() !=0){
                    if (line.charAt(0) == '#') {
                        continue;
                    }
                }

                if (line.length() == 0)
                    continue;

                // The name ends at the first ']', so "[a]b" gives section "a"; without one it ends
                // with the line.
                if (line.charAt(0) == '[') {

                    int endIndex = line.indexOf("]");
                    section = line.substring(1, endIndex < 0 ? line.length() : endIndex);
                    continue;
                }

                // Only the first '=' splits the line, so a=b=c gives key a and value b=c.
                int equalsIndex = line.indexOf("=");

                // lines without a key before '=' are skipped
                if (equalsIndex <= 0 || equalsIndex >= line.length()) {

                    continue;
                }

                // The text is trimmed, dequoted, then trimmed again, so a quoted key with inner
                // spaces such as " k " becomes k.
                key = deQuote(line.substring(0, equalsIndex).trim()).trim();
                value = deQuote(line.substring(equalsIndex + 1).trim()).trim();
                // A repeated key in the same section overwrites the earlier value.
                setValue(section, key, value);
            }
        } catch (IOException e) {

            Logger log = Logger.getLogger(this.getClass().getName());
            log.error("Error reading file", e);
        }
    }

    /**
     * For headings {a,b} and section s holding only a=1, the output is "a\tb\t\n1\t\t\n". Section
     * names are not written, and rows follow Hashtable enumeration order. Bytes use the platform
     * default charset.
     */
    public void save(BufferedOutputStream output) {

        Iterator orderedIterator = getHeadings().iterator();
        Enumeration sections = getSections().keys();
        String heading, section, value;
        Hashtable sectionContents;

        try {
            
            while (orderedIterator.hasNext()) {            

                heading = (String) orderedIterator.next();
                output.write((heading + "\t").getBytes());
            }

            output.write("\n".getBytes());

            while (sections.hasMoreElements()) {

                section = (String) sections.nextElement();

                sectionContents = (Hashtable) getSections().get(section);
                orderedIterator = getHeadings().iterator();

                while (orderedIterator.hasNext()) {

                    heading = (String) orderedIterator.next();
                    // Stored values must be Strings for this cast to succeed.
                    value = (String) sectionContents.get(heading);

                    if (value != null) {

                        output.write(value.getBytes());
                    }
                    output.write("\t".getBytes());
                }

                output.write("\n".getBytes());
            }
            // The stream is only flushed, never closed; on an IOException the output written so
            // far stays as it is.
            output.flush();
        } catch (IOException e) {
            m_log.error("", e);
        }
    }

    /**
     * Runs an interactive round trip: it loads a chosen file decoded as UTF-16LE, then saves the
     * tab-separated form to a second chosen file.
     */
    public static void main(String[] args) {

        JFrame inputFrame = new JFrame();
        inputFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        FileDialog fd = new FileDialog(inputFrame, "Choose file to load");

        fd.setMode(FileDialog.LOAD);
        fd.show();

        IniFile test = new IniFile();

        try {
            test.load(new BufferedReader(new InputStreamReader(new FileInputStream(fd.getDirectory() + fd.getFile()), "UTF-16LE")));

            fd = new FileDialog(inputFrame, "Choose file to save");
            fd.setMode(FileDialog.SAVE);
            fd.show();

            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(fd.getDirectory() + fd.getFile()));
            test.save(output);
            output.close();

        } catch (FileNotFoundException e) {
            m_log.error("", e);
        }  catch (UnsupportedEncodingException e) {
            m_log.error("", e);
        }  catch (IOException e) {
            m_log.error("", e);
        }
    }

    public TreeSet getHeadings() {

        return headings;
    }

    public void setHeadings(TreeSet headings) {

        this.headings = headings;
    }

    /**
     * Relies on Hashtable.toString, so the result has nested braces such as {s={a=1}}.
     */
    public String iniToString() {
        return ( sections.toString() );
    }
}
