package com.torvelia.Utility;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.joesnmp.protocols.snmp.SnmpHandler;
import org.joesnmp.protocols.snmp.SnmpIPAddress;
import org.joesnmp.protocols.snmp.SnmpOctetString;
import org.joesnmp.protocols.snmp.SnmpPduPacket;
import org.joesnmp.protocols.snmp.SnmpPduTrap;
import org.joesnmp.protocols.snmp.SnmpSession;
import org.joesnmp.protocols.snmp.SnmpSyntax;
import org.joesnmp.protocols.snmp.SnmpVarBind;

public class SNMPTrapClient implements SnmpHandler {

	public static final int DEFAULT_TRAP_PORT = 162;

	private SnmpPduTrap m_trapPdu;

	private SnmpSession m_session;

	public SNMPTrapClient(String ip, String enterpriseOIDField, int specificTrap) throws UnknownHostException,
			SocketException {
		m_session = new SnmpSession(InetAddress.getByName(ip));
		m_trapPdu = new SnmpPduTrap();
		m_trapPdu.setEnterprise(enterpriseOIDField);
		m_trapPdu.setSpecific(specificTrap);
		// The time-stamp is the uptime in hundredths of a second
		m_trapPdu.setTimeStamp(ManagementFactory.getRuntimeMXBean().getUptime() / 10);
		m_trapPdu.setAgentAddress(new SnmpIPAddress(InetAddress.getLocalHost()));
		m_trapPdu.setGeneric(6);
	}

	public void send() {
		m_session.getPeer().setPort(DEFAULT_TRAP_PORT);
		m_session.send(m_trapPdu, this);
		m_session.close();
	}
	
	/**
	 * Adds a variable to the trap pdu.
	 * The oid string should look like this: 1.3.6.1.4.1.3401.12.2.1.4.1.1.32.
	 * The value should be a string representation of the data you want to give
	 * the variable. It will be converted to an SNMP variable on the wire.
	 * 
	 * @param oid
	 * @param value
	 */
	public void addVarBinding(String oid, String value){
		SnmpOctetString e = new SnmpOctetString(value.getBytes());
		SnmpVarBind b = new SnmpVarBind(oid, e);
		m_trapPdu.addVarBind(b);
	}

	public void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket pdu) {
	}

	public void snmpInternalError(SnmpSession session, int err, SnmpSyntax syntax) {
	}

	public void snmpTimeoutError(SnmpSession session, SnmpSyntax syntax) {
	}
	
	
	public static void main (String[] args) {
		String ip = "traphost.example";
		System.out.println("Sending an SNMP trap to " + ip);
		try {
			SNMPTrapClient c = new SNMPTrapClient(ip, "1.3.6.1.4.1.3401.12.2.1.4.1.1.27", 1);
			c.addVarBinding("1.3.6.1.4.1.3401.12.2.1.4.1.1.1.27", "TestRuleName");
			c.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
