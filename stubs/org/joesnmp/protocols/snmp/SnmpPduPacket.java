// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

/**
 * A received SNMP packet, as handed to a {@link SnmpHandler}.
 */
public abstract class SnmpPduPacket {
}
