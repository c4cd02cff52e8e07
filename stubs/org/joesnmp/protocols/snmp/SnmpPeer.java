// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import java.net.InetAddress;

/**
 * The remote end of a {@link SnmpSession}: its address and UDP port (162 unless set).
 */
public class SnmpPeer {

	InetAddress m_address;

	int m_port = 162;

	SnmpPeer(InetAddress address) {
		m_address = address;
	}

	public void setPort(int port) {
		m_port = port;
	}
}
