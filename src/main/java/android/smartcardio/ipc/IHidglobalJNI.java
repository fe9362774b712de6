package android.smartcardio.ipc;

import android.os.RemoteException;

/**
 * Service to provide access to IBackendIPC
 */
public interface IHidglobalJNI {

	/**
	 * Establishes the resource manager context (the scope) within which
	 * resource managers are known.
	 *
	 * @return an identifier to a canal for IPC
	 * @throws RemoteException if the IPC call fails
	 */
	long establishContext() throws RemoteException;

	/**
	 * Provides the list of readers known within the given context.
	 *
	 * @param channelId identifies the channel for IPC
	 * @return array of reader names
	 */
	String[] listReaders(long channelId)
			throws RemoteException;

	/**
	 * Establishes a connection (using a specific resource manager context) between
	 * the calling application and a smart card contained by a specific reader.
	 *
	 * @param channelId identifies the channel for IPC
	 * @param reader    string with the reader name
	 * @param shareMode access to the functionality share mode
	 * @return an identifier to the canal for IPC
	 */
	long connect(long channelId, String reader, int shareMode) throws RemoteException;

	/**
	 * Terminates a connection (previously opened) between the caller and a
	 * smart card in a specific reader.
	 *
	 * @param channelId   identifies the channel for IPC
	 * @return an integer
	 */
	int disconnect(long channelId) throws RemoteException;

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
	int[] waitForChange(long channelId, int timeout, int[] currentState,
						int[] eventState, String[] reader) throws RemoteException;

	/**
	 * Power up the reader. To obtain ATR card.
	 *
	 * @param channelId identifies the channel for IPC
	 * @return array Bytes.
	 */
	byte[] powerOn(long channelId) throws RemoteException;

	/**
	 * Sets the active transmission protocol.
	 *
	 * @param channelId       identifies the channel for IPC
	 * @param preferredProtocols   WORD mask (unsigned) that designates the supported transmission protocol.
	 * @return integer the protocol.
	 */
	int setProtocol(long channelId, int preferredProtocols) throws RemoteException;

	/**
	 * Send command to the reader. A connection to the reader must be
	 * open.
	 *
	 * @param channelId       identifies the channel for IPC
	 * @param controlCode     Control code of the command.
	 * @param sendBuffer      Data buffer to send to the reader.
	 * @return the array of bytes.
	 */
	byte[] control(long channelId, int controlCode, byte[] sendBuffer) throws RemoteException;

	/**
	 * Send data to the card. A connection to the reader must be
	 * open.
	 *
	 * @param channelId       identifies the channel for IPC
	 * @param ioSendProtocol   transmission protocol to use.
	 * @param commandAPDU     Data buffer to send to the card.
	 * @return the array of bytes.
	 */
	byte[] transmit(long channelId, int ioSendProtocol, byte[] commandAPDU) throws RemoteException;

	/**
	 * Begin transaction
	 *
	 * @param channelId       identifies the channel for IPC
	 */
	boolean beginTransaction(long channelId) throws RemoteException;

	/**
	 * End transaction
	 *
	 * @param channelId       identifies the channel for IPC
	 */
	boolean endTransaction(long channelId) throws RemoteException;
}
