package com.torvelia.Mead.ui.unittests;

import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import junit.framework.TestCase;

/**
 * Gives each test fresh mock request and response objects. Subclasses that override setUp must
 * call super.setUp, or the mocks stay null.
 */
public class UiTestBase extends TestCase
{
	MockRequest m_request = null;
	MockResponse m_response = null;


    /**
     * Does nothing other than call the parent constructor.
     * @param name The name of the test.
     */
    public UiTestBase(final String name)
    {
        super(name);
    }


    public void setUp() throws Exception
    {
        super.setUp();

        initData();
    }


    public void tearDown() throws Exception
    {
        super.tearDown();

        // Runs after the parent's tearDown, so nulling the mocks is the last step.
        clearData();
    }


    private void initData()
    {
        // no request parameters for now...
        m_request = new MockRequest();
        m_response = new MockResponse();
    }

    private void clearData()
    {
        // Reset and get rid of any previous test data.

        m_request = null;
        m_response = null;
    }
}
