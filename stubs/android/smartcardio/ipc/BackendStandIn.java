/*
 * Stand-in for the reader backend service and its reader device, which are not rebuilt here.
 * It keeps its readers, contexts and card handles in memory: the reader echoes control commands
 * and the card echoes each APDU followed by the status word 90 00.
 */
package android.smartcardio.ipc;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BackendStandIn implements IBackendIPC {
	static final int SCARD_STATE_CHANGED = 0x02;
	static final int SCARD_STATE_EMPTY = 0x10;
	static final int SCARD_STATE_PRESENT = 0x20;
	static final int SCARD_PROTOCOL_T0 = 1;
	static final int SCARD_PROTOCOL_T1 = 2;

	/** Reader name to the ATR of the card in it, or null for an empty reader. */
	private final Map<String, byte[]> readers;
	private final Set<Long> contexts = new HashSet<>();
	/** Open card handle to the name of its reader. */
	private final Map<Long, String> handles = new HashMap<>();
	private final Set<Long> transactions = new HashSet<>();
	private long nextId = 1;

	public BackendStandIn(Map<String, byte[]> readers) {
		this.readers = new LinkedHashMap<>(readers);
	}

	@Override
	public long SCardEstablishContext() {
		contexts.add(nextId);
		return nextId++;
	}

	@Override
	public String[] SCardListReaders(long channelId) throws RemoteException {
		checkContext(channelId);
		return readers.keySet().toArray(new String[0]);
	}

	/**
	 * shareMode is ignored and one reader takes any number of handles, while PC/SC refuses a
	 * connection that conflicts with an exclusive one.
	 */
	@Override
	public long SCardConnect(long channelId, String reader, int shareMode) throws RemoteException {
		checkContext(channelId);
		atr(reader);
		handles.put(nextId, reader);
		return nextId++;
	}

	@Override
	public int SCardDisconnect(long channelId) throws RemoteException {
		reader(channelId);
		handles.remove(channelId);
		transactions.remove(channelId);
		return 0;
	}

	@Override
	public int[] SCardWaitForChange(long channelId, int timeout, String[] reader, int[] currentState,
			int[] eventState) throws RemoteException {
		// timeout is ignored and the states come back at once, while PC/SC SCardGetStatusChange
		// blocks until a state changes or the timeout runs out.
		checkContext(channelId);
		for (int i = 0; i < reader.length; i++) {
			if (!readers.containsKey(reader[i]))
				throw new RemoteException("Unknown reader " + reader[i]);
			int state = readers.get(reader[i]) != null ? SCARD_STATE_PRESENT : SCARD_STATE_EMPTY;
			eventState[i] = state == currentState[i] ? state : state | SCARD_STATE_CHANGED;
		}
		return eventState;
	}

	@Override
	public byte[] SCardPowerOn(long channelId) throws RemoteException {
		return atr(reader(channelId)).clone();
	}

	@Override
	public int SCardSetProtocol(long channelId, int preferredProtocols) throws RemoteException {
		reader(channelId);
		// T0 wins whenever its bit is set, without regard to the card, while PC/SC settles on a
		// protocol the card supports.
		if ((preferredProtocols & SCARD_PROTOCOL_T0) != 0)
			return SCARD_PROTOCOL_T0;
		if ((preferredProtocols & SCARD_PROTOCOL_T1) != 0)
			return SCARD_PROTOCOL_T1;
		throw new RemoteException("No protocol of the card in mask " + preferredProtocols);
	}

	@Override
	public byte[] SCardControl(long channelId, int controlCode, byte[] sendBuffer) throws RemoteException {
		reader(channelId);
		return sendBuffer.clone();
	}

	@Override
	public byte[] SCardTransmit(long channelId, int protocol, byte[] command, int offset, int length)
			throws RemoteException {
		reader(channelId);
		byte[] response = Arrays.copyOf(Arrays.copyOfRange(command, offset, offset + length), length + 2);
		response[length] = (byte) 0x90;
		return response;
	}

	@Override
	public boolean SCardBeginTransaction(long channelId) throws RemoteException {
		reader(channelId);
		return transactions.add(channelId);
	}

	@Override
	public boolean SCardEndTransaction(long channelId) throws RemoteException {
		reader(channelId);
		return transactions.remove(channelId);
	}

	private void checkContext(long context) throws RemoteException {
		if (!contexts.contains(context))
			throw new RemoteException("Unknown context " + context);
	}

	/** Returns the ATR of the card in the reader. */
	private byte[] atr(String reader) throws RemoteException {
		if (!readers.containsKey(reader))
			throw new RemoteException("Unknown reader " + reader);
		byte[] atr = readers.get(reader);
		if (atr == null)
			throw new RemoteException("No card in reader " + reader);
		return atr;
	}

	/** Returns the name of the reader of an open card handle. */
	private String reader(long handle) throws RemoteException {
		String reader = handles.get(handle);
		if (reader == null)
			throw new RemoteException("Unknown card handle " + handle);
		return reader;
	}
}
