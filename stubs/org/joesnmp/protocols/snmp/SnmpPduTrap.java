// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;

/**
 * An SNMPv1 Trap-PDU.
 */
public class SnmpPduTrap {

	PDUv1 m_pdu = new PDUv1();

	public SnmpPduTrap() {
		m_pdu.setType(PDU.V1TRAP);
	}

	public void setEnterprise(String oid) {
		m_pdu.setEnterprise(new OID(oid));
	}

	public void setSpecific(int specific) {
		m_pdu.setSpecificTrap(specific);
	}

	public void setGeneric(int generic) {
		m_pdu.setGenericTrap(generic);
	}

	/**
	 * The time-stamp is TimeTicks on the wire, an unsigned 32-bit value: higher bits are dropped.
	 */
	public void setTimeStamp(long timeStamp) {
		m_pdu.setTimestamp(timeStamp & 0xFFFFFFFFL);
	}

	public void setAgentAddress(SnmpIPAddress address) {
		m_pdu.setAgentAddress((IpAddress) address.m_variable);
	}

	public void addVarBind(SnmpVarBind varBind) {
		m_pdu.add(varBind.m_binding);
	}
}
