// Stand-in for the joesnmp library: sends through snmp4j.
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.Variable;

/**
 * The supertype of SNMP values; holds the snmp4j variable that goes on the wire.
 */
public abstract class SnmpSyntax {

	Variable m_variable;

	SnmpSyntax(Variable variable) {
		m_variable = variable;
	}
}
