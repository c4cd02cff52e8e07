package com.torvelia.mcafee.common.util;

import java.util.StringTokenizer;

/**
 * Converts dotted IPv4 addresses to numbers, so ranges can be compared.
 */
public class IPUtil {

	/**
	 * Converts an address such as 10.1.2.3 to its unsigned 32-bit value.
	 * @param ip the dotted address.
	 * @return the address as a number.
	 * @throws IPFormatException if ip is not four numbers from 0 to 255.
	 */
	public static long convert(String ip) throws IPFormatException {
		if (ip == null) {
			throw new IPFormatException("No IP address");
		}
		StringTokenizer st = new StringTokenizer(ip.trim(), ".", true);
		long result = 0;
		try {
			for (int i = 0; i < 4; i++) {
				if (i > 0 && !st.nextToken().equals(".")) {
					throw new IPFormatException("Invalid IP address: " + ip);
				}
				int part = Integer.parseInt(st.nextToken());
				if (part < 0 || part > 255) {
					throw new IPFormatException("Invalid IP address: " + ip);
				}
				result = (result << 8) | part;
			}
		} catch (RuntimeException e) {
			throw new IPFormatException("Invalid IP address: " + ip);
		}
		if (st.hasMoreTokens()) {
			throw new IPFormatException("Invalid IP address: " + ip);
		}
		return result;
	}
}
