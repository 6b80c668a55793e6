/*
 * Supplies the parts IdHexGenerator joins into an id, plus fixed-width hex formatting for them. IP
 * and JVM are computed once, when the class loads. The time parts and the counter change on every
 * call.
 */
package com.welriza.android.common.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * IdHexGenerator 的各段：本机IPv4、本次启动时间、当前时间的高低位、计数，按十六进制定长输出。
 */
public class IdGeneratorHelper {
	private static final int IP = localIp();
	/**
	 * The load time in milliseconds is divided by 256 and then truncated to 32 bits.
	 */
	private static final int JVM = (int) (System.currentTimeMillis() >>> 8);
	private static short counter = 0;

	private static int localIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						byte[] b = a.getAddress();
						return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If no interface has a non-loopback IPv4 address, or the lookup throws, the IP part is 0.
		return 0;
	}

	public static int getIP() {
		return IP;
	}

	public static int getJVM() {
		return JVM;
	}

	public static short getHiTime() {
		// The shift keeps bits 32 and up, and the cast keeps only the lowest 16 of those.
		return (short) (System.currentTimeMillis() >>> 32);
	}

	public static int getLoTime() {
		// The cast keeps the low 32 bits of the current millisecond time.
		return (int) System.currentTimeMillis();
	}

	/**
	 * 0 到 32767 循环。
	 */
	public static synchronized short getCount() {
		// After 32767 the increment wraps to -32768, and the next call resets it to 0.
		if (counter < 0) {
			counter = 0;
		}
		return counter++;
	}

	/**
	 * 8位十六进制
	 */
	public static String format(int value) {
		// Negative values print as their two's-complement bits, so -1 gives ffffffff, always 8
		// digits.
		return String.format("%08x", value);
	}

	/**
	 * 4位十六进制
	 */
	public static String format(short value) {
		// Formatter treats a negative short as unsigned 16-bit, so -1 gives ffff.
		return String.format("%04x", value);
	}
}
