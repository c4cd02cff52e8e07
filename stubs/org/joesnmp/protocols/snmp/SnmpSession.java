// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends SNMPv1 PDUs over UDP to one peer, with the community "public".
 */
public class SnmpSession {

	private static final Logger m_log = Logger.getLogger(SnmpSession.class);

	private SnmpPeer m_peer;

	private Snmp m_snmp;

	public SnmpSession(InetAddress peer) throws SocketException {
		m_peer = new SnmpPeer(peer);
		m_snmp = new Snmp(new DefaultUdpTransportMapping());
	}

	public SnmpPeer getPeer() {
		return m_peer;
	}

	/**
	 * Sends the trap; a trap has no answer, so the handler hears only of a failure to send.
	 */
	public void send(SnmpPduTrap trap, SnmpHandler handler) {
		CommunityTarget target = new CommunityTarget(new UdpAddress(m_peer.m_address, m_peer.m_port),
				new OctetString("public"));
		target.setVersion(SnmpConstants.version1);
		try {
			m_snmp.send(trap.m_pdu, target);
		} catch (IOException e) {
			m_log.error("Could not send the trap to " + m_peer.m_address + ":" + m_peer.m_port, e);
			handler.snmpInternalError(this, -1, null);
		}
	}

	public void close() {
		try {
			m_snmp.close();
		} catch (IOException e) {
			m_log.error("Could not close the SNMP session", e);
		}
	}
}
