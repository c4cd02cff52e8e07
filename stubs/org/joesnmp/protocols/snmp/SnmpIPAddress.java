// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import java.net.InetAddress;

import org.snmp4j.smi.IpAddress;

/**
 * An SNMP IpAddress value.
 */
public class SnmpIPAddress extends SnmpSyntax {

	public SnmpIPAddress(InetAddress address) {
		super(new IpAddress(address));
	}
}
