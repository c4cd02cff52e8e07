package com.torvelia.Mead.RuleEngine.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.GenericMessageAdaptor;

import junit.framework.TestCase;

public class TestGenericMessageAdaptor extends TestCase {
	
    public TestGenericMessageAdaptor(String name) {
        super(name);
    }
    
	public void testCreateGenericMessageAdaptor() {
		GenericMessageAdaptor gma = new GenericMessageAdaptor();
		assertNotNull("Creation of empty message adaptor object", gma);
	}
	
	public void testAccessGenericMessageAdaptor() {
		MessageAdaptorInterface gma = new GenericMessageAdaptor();
		// A fresh adaptor has no message until setMessage is called.
		assertNull("Null if no message is set", gma.getMessage());
		
		String msg = "Hi this is the message";
		double tm = System.currentTimeMillis();
		gma.setMessage(msg, tm);
		assertEquals("Retrieve Message", msg, gma.getMessage());
		// A delta of 0 demands exactly the timestamp passed in.
		assertEquals("Retrieve Message TimeStamp", tm, gma.getTimeStamp(), 0);
		
		// Unknown keys yield null rather than an exception.
		assertNull("Access an undefined component", gma.getValue("Undefined"));
		
		gma.setValue("NewValue", "This is a value");
		assertEquals("Retrieve a value from the adaptor", "This is a value", gma.getValue("NewValue"));
	}

	/**
	 * Main entry point for the TestGenericMessageAdaptor type.
	 */

	public static void main(String [] args)
	{
		System.out.print("TestGenericMessageAdaptor!\n");
	}
}
