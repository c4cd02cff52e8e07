package com.torvelia.Mead.ui;

public class TestSnmpServerAction extends TestDestinationActionBase
{
}
