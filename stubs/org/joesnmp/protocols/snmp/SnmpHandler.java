// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

/**
 * Receives the outcome of what a {@link SnmpSession} sends.
 */
public interface SnmpHandler {

	public void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket pdu);

	public void snmpInternalError(SnmpSession session, int err, SnmpSyntax syntax);

	public void snmpTimeoutError(SnmpSession session, SnmpSyntax syntax);
}
