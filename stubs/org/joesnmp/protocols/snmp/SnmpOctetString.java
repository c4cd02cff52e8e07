// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.OctetString;

/**
 * An SNMP OCTET STRING value.
 */
public class SnmpOctetString extends SnmpSyntax {

	public SnmpOctetString(byte[] data) {
		super(new OctetString(data));
	}
}
