/*
 * Declares the PC/SC operations a backend service carries out for HidglobalJNI: opening a context,
 * listing and watching readers, connecting, powering the card, choosing a protocol, exchanging
 * APDUs and control commands, and transactions. Every method may throw RemoteException, which the
 * test shows reaching HidglobalJNI's caller unchanged.
 */
package android.smartcardio.ipc;

import android.os.RemoteException;

/**
 * Backend service that carries out the PC/SC calls forwarded by HidglobalJNI.
 * The app implements it and hands it to {@link HidglobalJNI#getInstance(IBackendIPC)}.
 */
public interface IBackendIPC {

	/**
	 * The callers shown pass the id returned here as channelId to SCardListReaders, SCardConnect
	 * and SCardWaitForChange, and the handle from SCardConnect to the card calls.
	 */
	long SCardEstablishContext() throws RemoteException;

	String[] SCardListReaders(long channelId) throws RemoteException;

	long SCardConnect(long channelId, String reader, int shareMode) throws RemoteException;

	int SCardDisconnect(long channelId) throws RemoteException;

	/**
	 * Takes the reader names before the two state arrays.
	 */
	int[] SCardWaitForChange(long channelId, int timeout, String[] reader, int[] currentState,
			int[] eventState) throws RemoteException;

	byte[] SCardPowerOn(long channelId) throws RemoteException;

	int SCardSetProtocol(long channelId, int preferredProtocols) throws RemoteException;

	byte[] SCardControl(long channelId, int controlCode, byte[] sendBuffer) throws RemoteException;

	/**
	 * Sends the {@code length} bytes of {@code command} from {@code offset} to the card.
	 */
	byte[] SCardTransmit(long channelId, int protocol, byte[] command, int offset, int length)
			throws RemoteException;

	boolean SCardBeginTransaction(long channelId) throws RemoteException;

	boolean SCardEndTransaction(long channelId) throws RemoteException;
}
