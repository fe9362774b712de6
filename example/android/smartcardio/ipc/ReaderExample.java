/*
 * Runs one full card session against an in-memory backend: a map with a four-byte ATR for the
 * first reader and null for the empty second feeds a BackendStandIn, and HidglobalJNI forwards
 * every call to it. Each call takes the context or card handle an earlier one returned, and each
 * result is printed in turn.
 */
package android.smartcardio.ipc;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the app: hands a backend to HidglobalJNI and talks to the card through it.
 */
public class ReaderExample {

	public static void main(String[] args) throws RemoteException {
		Map<String, byte[]> readers = new LinkedHashMap<>();
		readers.put("Reader 0", new byte[] { 0x3B, 0x02, 0x14, 0x50 });
		readers.put("Reader 1", null);
		IHidglobalJNI jni = HidglobalJNI.getInstance(new BackendStandIn(readers));

		long context = jni.establishContext();
		System.out.println("establishContext: " + context);
		String[] names = jni.listReaders(context);
		System.out.println("listReaders: " + Arrays.toString(names));
		// Both current states start at 0, so each reader reports a change: 0x22 for the card
		// reader and 0x12 for the empty one.
		int[] states = jni.waitForChange(context, 0, new int[2], new int[2], names);
		System.out.println("waitForChange: " + Arrays.toString(states));
		long card = jni.connect(context, names[0], 2);
		System.out.println("connect: " + card);
		System.out.println("powerOn: " + hex(jni.powerOn(card)));
		int protocol = jni.setProtocol(card, 3);
		System.out.println("setProtocol: " + protocol);
		System.out.println("beginTransaction: " + jni.beginTransaction(card));
		byte[] select = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00 };
		System.out.println("transmit: " + hex(jni.transmit(card, protocol, select)));
		System.out.println("control: " + hex(jni.control(card, 0x42000001, new byte[] { 0x01, 0x02 })));
		System.out.println("endTransaction: " + jni.endTransaction(card));
		System.out.println("disconnect: " + jni.disconnect(card));
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02X ", b));
		}
		return text.toString().trim();
	}
}
