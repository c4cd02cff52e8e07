package com.torvelia.Mead.ui;

/**
 * Structure for testing out a Contact.
 *
 */
public class TestContactAction extends TestDestinationActionBase
{
}
