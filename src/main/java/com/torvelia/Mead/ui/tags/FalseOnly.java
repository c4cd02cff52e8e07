package com.torvelia.Mead.ui.tags;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Shows the contained tag body only if the "test" property is not true.
 */
public class FalseOnly extends TagSupport {
	private Boolean m_test = null;

	public FalseOnly()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Only an explicit true hides the body. Null and false both show it, so an unset test
		// behaves as false.
		if ((m_test != null && m_test.booleanValue()) ) {
			return SKIP_BODY;
		}
		return EVAL_BODY_INCLUDE;
	}

	public void setTest(Boolean test) {
		m_test = test;
	}
	
	public Boolean getTest() {
		return m_test;
	}
	
	
}
