/*
 * Checks that HidglobalJNI forwards each call to the backend it was first given, with arguments in
 * their right places and results and RemoteExceptions passed back unchanged.
 */
package android.smartcardio.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.RemoteException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The instance keeps its first backend for the JVM's life, so all tests share one stand-in.
 */
public class HidglobalJNITest {
	private static final byte[] ATR = { 0x3B, 0x02, 0x14, 0x50 };
	/**
	 * Created once when the class loads, ahead of every test, so the getInstance calls inside the
	 * tests meet an instance already bound.
	 */
	private static final IHidglobalJNI jni = HidglobalJNI.getInstance(new BackendStandIn(readers()));

	private long context;

	private static Map<String, byte[]> readers() {
		Map<String, byte[]> readers = new LinkedHashMap<>();
		readers.put("Card reader", ATR);
		readers.put("Empty reader", null);
		return readers;
	}

	@Before
	public void establishContext() throws RemoteException {
		context = jni.establishContext();
	}

	@Test
	public void laterInstanceIsTheFirstStillOnItsBackend() throws RemoteException {
		IHidglobalJNI other = HidglobalJNI.getInstance(
				new BackendStandIn(Collections.<String, byte[]>singletonMap("Other", null)));
		assertSame(jni, other);
		assertEquals(2, other.listReaders(context).length);
	}

	@Test
	public void listsReadersOfContext() throws RemoteException {
		assertArrayEquals(new String[] { "Card reader", "Empty reader" }, jni.listReaders(context));
	}

	@Test
	public void connectsAndDisconnects() throws RemoteException {
		long card = jni.connect(context, "Card reader", 2);
		assertEquals(0, jni.disconnect(card));
		try {
			jni.disconnect(card);
			fail();
		} catch (RemoteException expected) {
		}
	}

	@Test
	public void waitForChangeKeepsEachStateArrayInItsSlot() throws RemoteException {
		int[] currentState = { BackendStandIn.SCARD_STATE_PRESENT, BackendStandIn.SCARD_STATE_PRESENT };
		int[] eventState = new int[2];
		// The state arrays come before the names here, while the backend takes names first; the
		// checks below show each array landed in its own slot.
		int[] result = jni.waitForChange(context, 1000, currentState, eventState,
				new String[] { "Card reader", "Empty reader" });
		assertSame(eventState, result);
		// The card reader is present and matches 0x20, so it stays 0x20; the empty reader is 0x10,
		// which differs, so it gets 0x10 | 0x02 = 0x12.
		assertArrayEquals(new int[] { 0x20, 0x12 }, eventState);
		assertArrayEquals(new int[] { 0x20, 0x20 }, currentState);
	}

	@Test
	public void powersOnAndSetsProtocol() throws RemoteException {
		long card = jni.connect(context, "Card reader", 2);
		assertArrayEquals(ATR, jni.powerOn(card));
		assertEquals(2, jni.setProtocol(card, 2));
	}

	@Test
	public void controlReachesTheReader() throws RemoteException {
		long card = jni.connect(context, "Card reader", 2);
		assertArrayEquals(new byte[] { 1, 2 }, jni.control(card, 0x42000001, new byte[] { 1, 2 }));
	}

	@Test
	public void transmitsWholeCommandAndNullGivesNull() throws RemoteException {
		long card = jni.connect(context, "Card reader", 2);
		byte[] command = { 0x00, (byte) 0xB0, 0x00, 0x00, 0x10 };
		assertArrayEquals(new byte[] { 0x00, (byte) 0xB0, 0x00, 0x00, 0x10, (byte) 0x90, 0x00 },
				jni.transmit(card, 2, command));
		assertNull(jni.transmit(-1, 2, null));
	}

	@Test
	public void beginsAndEndsTransaction() throws RemoteException {
		long card = jni.connect(context, "Card reader", 2);
		assertTrue(jni.beginTransaction(card));
		assertTrue(jni.endTransaction(card));
	}

	@Test
	public void backendExceptionReachesCallerUnchanged() {
		try {
			jni.listReaders(-1);
			fail();
		} catch (RemoteException e) {
			assertEquals("Unknown context -1", e.getMessage());
		}
	}
}
