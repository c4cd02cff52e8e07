package com.torvelia.Mead.ui.tags;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

/**
 * A tag to display a column in a group of columns.
 */
public class MultiColumnTag extends BodyTagSupport {
	/**  The logger for this class. */
	private static final Logger m_log = Logger.getLogger(MultiColumnTag.class);
	/** The class buffer to use to write the column content. */
	private StringBuffer m_stuffToWrite = null;
	/**
	 *  A collection of current columns per thread. 
	 */
	private static HashMap m_colMap = new HashMap();
	/**
	 * The current column.
	 */
	private Integer m_curCol = null;
	/** The number of columns. */
	private int m_numCols = 0;

	/**
	 * Default constructor.
	 */
	public MultiColumnTag()  {
		super();
	}
	
	/**
	 * Copies the body into m_stuffToWrite, keeping text outside col markers and only the section
	 * whose number matches the current column. With current column 2, the line "a<col2>x</col>b"
	 * yields "axb", and "a<col1>x</col>b" yields "ab".
	 */
	public void parseBody() throws JspException {		
		boolean writeBody = true;
		boolean inMarkup = false;
		BufferedReader reader = new BufferedReader(bodyContent.getReader());
		String markerStart = "<col";
		String markerEnd = "</col";

		try {
			String line = null;
			String next = null;
			// A mark before each line lets reset() rewind to the start of the line holding the
			// first start marker, so the markup branch re-reads the whole line. A line longer than
			// 1024 characters can invalidate the mark.
			reader.mark(1024);
			while((line = (next != null ? next : reader.readLine())) != null) {
				next = null;
				if(!inMarkup) {
					int markerIndex;
					m_log.debug("not in markup");

					if((markerIndex = line.indexOf(markerStart)) == -1) {
						m_log.debug("Appending: '" + line + "' to body.");
						// Only lines read outside markup get a line break appended; text inside a
						// col section is joined without separators.
						m_stuffToWrite.append(line).append("\r\n");
					} else {
						m_log.debug("Found the markup marker.");
						String temp = line.substring(0, markerIndex);
						m_log.debug("Appending: '" + temp + "' to body");
						m_stuffToWrite.append(temp);
						inMarkup = true;
						reader.reset();
					}
				} else {
					int markerIndex;
					
					if((markerIndex = line.indexOf(markerStart)) != -1) {
						// We have a start marker on this line, so we need
						// to find the end of the marker and then continue
						// parsing from there.
						m_log.debug("reparsing the line with the start marker on it.");
						String token = line.substring(markerIndex);
						
						m_log.debug("Line is: " + token);
						int markerNameStart = markerStart.length();
						// The column number is the text between "<col" and the first '>', so
						// "<col3>" gives "3". Non-numeric text throws, and doAfterBody turns that
						// into a JspException.
						int markerNameEnd = token.indexOf('>');
						
						m_log.debug("start: " + markerNameStart + " end: " + markerNameEnd);
						String colNumStr = token.substring(markerNameStart, markerNameEnd);
						
						m_log.debug("Column number string is: " + colNumStr);
						int colNum = Integer.parseInt(colNumStr);	
						
						if(colNum == m_curCol.intValue()) {
							writeBody = true;
							m_log.debug("The column number: " + colNum
									+ " matches, setting writebody to true.");							
						} else {
							writeBody = false;
							m_log.debug("The column number: " + colNum
									+ " doesn't match, setting writebody to false.");							
						}						
						// since we found a start marker we set the new line
						// to start at the end of that marker.
						line = token.substring(markerNameEnd + 1);
					} 
					
					// Text after the end marker's '>' is written whatever the column, up to the
					// next start marker on the line, which is then parsed as a line of its own.
					// Without one, the parser leaves markup mode.
					if((markerIndex = line.indexOf(markerEnd)) != -1) {
						// we found the end marker, so grab any text that
						// comes before it.
						String temp = line.substring(0, markerIndex);

						if(writeBody) {
							m_log.debug("Appending: '" + temp + "' to body");
							m_stuffToWrite.append(temp);
						}

						// append whatever follows the end marker's closing bracket
						temp = line.substring(markerIndex);
						int firstClose = temp.indexOf('>');
						temp = temp.substring(firstClose + 1);
						if(temp.indexOf(markerStart) != -1) {
							next = temp.substring(temp.indexOf(markerStart));
							temp = temp.substring(0, temp.indexOf(markerStart));
						}
						m_log.debug("Appending: '" + temp + "' to body");
						m_stuffToWrite.append(temp);
						inMarkup = (next != null);
					} else {
						if(writeBody) {
							m_log.debug("Appending: '" + line + "' to body"); 
							m_stuffToWrite.append(line);
						}
					}
				}
				reader.mark(1024);
			}
		} catch(IOException e) {
			m_log.error("Failed to read body.", e);
			throw new JspException(e);
		}
	}

	/**
	 * Initialize the tag.
	 */
	public int doStartTag() throws JspException {
		m_log.debug("Starting the multi column tag.");
		m_stuffToWrite = new StringBuffer();
		
		// The current column is kept per thread in a static map shared by every instance, so
		// successive tags rendered on one thread take turns. The first tag on a thread starts at
		// column 1.
		synchronized(m_colMap) {
			m_log.debug("Getting the column to use.");
			m_curCol = (Integer)m_colMap.get(Thread.currentThread());
			if(m_curCol == null) {
				m_log.debug("No column found, creating a new one set to 1.");
				m_curCol = new Integer(1);
				m_colMap.put(Thread.currentThread(), m_curCol);
			} else {
				m_log.debug("The column to use is: " + m_curCol);
			}
		}
		
		// Buffers the body so bodyContent is filled for doAfterBody.
		return super.doStartTag();
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
	 */
	public int doAfterBody() throws JspException {
		m_log.debug("Starting doAfterBody.");
		try {
			if (bodyContent == null ) {
				throw new JspException("NULL body content.");
			}
			m_log.debug("Preparing to parse the body.");
			parseBody();
		} catch (Exception e) {
			m_log.error("Failed to parse tag body.",e);
			throw new JspException(e);
		}
		// The body is evaluated and parsed only once.
		return SKIP_BODY;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() {
		try {
			m_log.debug("Writing the body of the tag as: " + m_stuffToWrite);	
			// Writes to the enclosing writer, because the current out is this tag's buffered body.
			// A write failure is only logged, and the column still advances.
			getPreviousOut().write(m_stuffToWrite.toString());
		} catch (IOException e) {
			m_log.error("Failed to write body of two column tag.", e);
		}
		
		// move to the next column
		m_curCol = new Integer(m_curCol.intValue() + 1);
		
		// check to see if we wrapped around.
		if(m_curCol.intValue() > m_numCols) {
			// With numcols 3, the tags on one thread render columns 1, 2, 3, then 1 again. Leaving
			// numcols at 0 keeps every tag on column 1.
			m_curCol = new Integer(1);
		}
		
		synchronized(m_colMap) {
			m_colMap.put(Thread.currentThread(), m_curCol);
		}
		return EVAL_PAGE;
	}

	/**
	 * The number of columns to expect when we encounter the first
	 * one.
	 */
	public void setnumcols(int numCols) {
		// The column after the highest number wraps back to 1.
		m_numCols = numCols;
	}
	
	public int getnumcols() {
		return m_numCols;
	}
}
