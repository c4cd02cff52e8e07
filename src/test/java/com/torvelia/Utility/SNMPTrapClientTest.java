/*
 * Sends one trap with SNMPTrapClient to the loopback on its default trap port, and checks that an
 * snmp4j listener bound there receives it as a version 1 PDU within ten seconds.
 */
package com.torvelia.Utility;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends a trap with SNMPTrapClient to the trap port on the loopback and receives it with snmp4j.
 */
public class SNMPTrapClientTest {

	@Test
	public void testSendTrap() throws Exception {
		// One slot for the single trap expected; processPdu runs on the listener thread and hands
		// the PDU over.
		final BlockingQueue received = new ArrayBlockingQueue(1);
		Snmp receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/"
				+ SNMPTrapClient.DEFAULT_TRAP_PORT)));
		receiver.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent event) {
				received.offer(event.getPDU());
			}
		});
		receiver.listen();
		// The receiver is closed in finally, so the port is freed even when the send or the cast
		// fails.
		try {
			SNMPTrapClient client = new SNMPTrapClient("127.0.0.1", "1.3.6.1.4.1.3401.12.2.1.4.1.1.27", 1);
			client.addVarBinding("1.3.6.1.4.1.3401.12.2.1.4.1.1.1.27", "TestRuleName");
			client.send();
			PDUv1 trap = (PDUv1) received.poll(10, TimeUnit.SECONDS);
			assertNotNull(trap);
		} finally {
			receiver.close();
		}
	}
}
