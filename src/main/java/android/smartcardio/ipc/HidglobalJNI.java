package android.smartcardio.ipc;

import android.os.RemoteException;

/**
 * <p>
 * Service to provide access to IBackendIPC
 */
public class HidglobalJNI implements IHidglobalJNI {
	/**
	 * Every method forwards to this service without checking it first. A RemoteException from the
	 * backend reaches the caller unchanged.
	 */
	private IBackendIPC service;
	private static IHidglobalJNI jni;

	/**
	 * Returns the shared instance, created with the given service on the first call.
	 */
	public static IHidglobalJNI getInstance(IBackendIPC service) {
		// The service is bound only on the first call. Later calls return the same instance and
		// ignore their argument.
		if (jni == null) {
			jni = new HidglobalJNI(service);
		}
		return jni;
	}

	private HidglobalJNI(IBackendIPC service) {
		this.service = service;
	}

	/**
	 * Establishes the resource manager context (the scope) within which
	 * resource managers are known.
	 *
	 * @return an identifier to a canal for IPC
	 * @throws RemoteException if the IPC call fails
	 */
	@Override
	public long establishContext() throws RemoteException {
		return service.SCardEstablishContext();
	}

	/**
	 * Provides the list of readers known within the given context.
	 *
	 * @param channelId identifies the channel for IPC
	 * @return array of reader names
	 */
	@Override
	public String[] listReaders(long channelId)
			throws RemoteException {
		return service.SCardListReaders(channelId);
	}

	/**
	 * Establishes a connection (using a specific resource manager context) between
	 * the calling application and a smart card contained by a specific reader.
	 *
	 * @param channelId identifies the channel for IPC
	 * @param reader    string with the reader name
	 * @param shareMode access to the functionality share mode
	 * @return an identifier to the canal for IPC
	 */
	@Override
	public long connect(long channelId, String reader, int shareMode) throws RemoteException {
		return service.SCardConnect(channelId, reader, shareMode);
	}

	/**
	 * Terminates a connection (previously opened) between the caller and a
	 * smart card in a specific reader.
	 *
	 * @param channelId   identifies the channel for IPC
	 * @return an integer
	 */
	@Override
	public int disconnect(long channelId) throws RemoteException {
		return service.SCardDisconnect(channelId);
	}

	/**
	 * This function blocks execution until the current availability of the cards
	 * in a specific set of readers changes. The caller supplies a list of reader
	 * states to be monitored, and two arrays containing the current and saved 
	 * states. The function returns when any of the saved states differ from the
	 * current states for any of the designated readers.
	 *
	 * @param channelId       identifies the channel for IPC
	 * @param timeout         maximum wait time
	 * @param currentState    Expected current state
	 * @param eventState      current state (input and output)
	 * @param reader          array of readers
	 * @return an array of integers
	 */
	@Override
	public int[] waitForChange(long channelId, int timeout, int[] currentState, 
			int[] eventState, String[] reader) throws RemoteException {
		// The backend takes the reader names before the two state arrays, so the arguments are
		// reordered here. Keep this order in step with the IBackendIPC signature, or the arrays
		// will land in the wrong slots.
		return service.SCardWaitForChange(channelId, timeout, reader, currentState, eventState);
	}

	/**
	 * Power up the reader. To obtain ATR card.
	 *
	 * @param channelId identifies the channel for IPC
	 * @return array Bytes.
	 */
	@Override
	public byte[] powerOn(long channelId) throws RemoteException {
		return service.SCardPowerOn(channelId);
	}

	/**
	 * Sets the active transmission protocol.
	 *
	 * @param channelId       identifies the channel for IPC
	 * @param preferredProtocols   WORD mask (unsigned) that designates the supported transmission protocol.
	 *
	 * @return integer the protocol.
	 */
	@Override
	public int setProtocol(long channelId, int preferredProtocols) throws RemoteException {
		return service.SCardSetProtocol(channelId, preferredProtocols);
	}

	/**
	 * Send command to the reader. A connection to the reader must be
	 * open.
	 *
	 * @param channelId       identifies the channel for IPC
	 * @param controlCode     Control code of the command.
	 * @param sendBuffer      Data buffer to send to the reader.
	 *
	 * @return the array of bytes.
	 */
	@Override
	public byte[] control(long channelId, int controlCode, byte[] sendBuffer) throws RemoteException {
		return service.SCardControl(channelId, controlCode, sendBuffer);
	}

	/**
	 * Sends the whole command to the card; returns null when there is no command.
	 */
	@Override
	public byte[] transmit(long channelId, int protocol, byte[] commandAPDU) throws RemoteException {
		// A null command returns null without any IPC call. Without this check, reading
		// commandAPDU.length below would throw a NullPointerException.
		if (commandAPDU == null) 
			return null;
		
		// Offset 0 and the full length send the whole array. For example, a 5-byte command goes as
		// offset 0, length 5.
		return service.SCardTransmit(channelId, protocol, commandAPDU, 0, commandAPDU.length);
	}
	
	/**
	 * Returns the backend's result for the channel as is. No state is kept here between begin and
	 * end.
	 */
	@Override
	public boolean beginTransaction(long channelId) throws RemoteException {
		return service.SCardBeginTransaction(channelId);
	}

	@Override
	public boolean endTransaction(long channelId) throws RemoteException {
		return service.SCardEndTransaction(channelId);
	}
}
