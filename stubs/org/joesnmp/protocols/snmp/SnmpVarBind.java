// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * A variable binding: an object identifier and its value.
 */
public class SnmpVarBind {

	VariableBinding m_binding;

	public SnmpVarBind(String oid, SnmpSyntax value) {
		m_binding = new VariableBinding(new OID(oid), value.m_variable);
	}
}
