package com.brasanix.ellidiss.communication;

import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.swing.event.EventListenerList;

/**
 * This class contains all the named pipe elements for communicating with the applications
 * outside the simulator. The simulator writes on a pipe and listens to an other one. In 
 * this way the communication between the simulator and the outside applications is 
 * bi-directional.
 */
public class ChannelNamedPipe extends Thread implements ICommunicationChannel  {

	
	/**
	 * the list of listeners of this class, i.e. the instances that need to listen to the 
	 * channels.
	 */
	protected final EventListenerList coListeners = new EventListenerList();
	
	/**
	 * the path of the named pipe file
	 */
	protected String cSReadPipeName = "";

	/**
	 * the path of the named pipe file
	 */
	protected String cSWritePipeName = "";
	
	/**
	 * output file stream.
	 */
	protected FileOutputStream coOutFile = null;
	
	/**
	 * input file stream.
	 */
	protected FileInputStream coInFile = null;
		
	
	/**
	 *  Adds a listener to all the communication events.
	 *  
	 */
	public void addCommunicationListener(ICommunicationListener poListener) {
		coListeners.add(ICommunicationListener.class, poListener);
	}

	/**
	 *  Removes a listener of communication events.
	 *  
	 */
	public void removeCommunicationListener(ICommunicationListener poListener) {
		coListeners.remove(ICommunicationListener.class, poListener);
	}
	
	
	/**
	 *  Starts listening on the channel.
	 *  
	 */
	public void startCommunication() {
		try {
			cSWritePipeName = Configuration.getString("/user/communication/pipe/write");
			cSReadPipeName  = Configuration.getString("/user/communication/pipe/read");
			System.out.println( "Communication : Wait pipe "+cSWritePipeName );
			File loFile = new File( cSWritePipeName );
			// On a POSIX named pipe this open blocks until a reader opens the other end, so the
			// "Wait pipe" message is printed before it.
			coOutFile = new FileOutputStream( loFile );
			System.out.println( "Communication pipe OK : "+cSWritePipeName);
			// The reading thread starts only after the write pipe opened; if anything above
			// throws, run never starts.
			super.start();
		}
		catch( Exception ex ) {
			System.out.println( "Communication error : "+ex.getMessage());
			// With a null output stream, writeMessage silently does nothing.
			coOutFile = null;
		}
	}
	
	/**
	 *  Destroy this channel.
	 *  
	 */
	public void finalize() {
		try {
			if( coInFile != null ) {
				coInFile.close();
			}
			if( coOutFile != null ) {
				coOutFile.close();
			}
		}
		catch( IOException ex ) {
			System.out.println( "Communication error : "+ex.getMessage());
		}
	}
	
	/**
	 *  Listens on the channel and send messages to listeners.
	 *  
	 */
	public void run() {
		try {
			// The read pipe is opened in this thread, so a blocking open does not hold up
			// startCommunication.
			coInFile = new FileInputStream( cSReadPipeName );
			ReadableByteChannel loC = Channels.newChannel(coInFile);
			// Bytes are read up to 100 at a time and gathered until a message ends.
			ByteBuffer loByteBuffer = ByteBuffer.allocate(100);
			StringBuffer loStringBuffer = new StringBuffer();
			while( true ) {
				int liSize = loC.read( loByteBuffer );
				if( liSize < 0 ) {
					// The writer closed its end: wait for the next one, dropping its unended message.
					coInFile.close();
					coInFile = new FileInputStream( cSReadPipeName );
					loC = Channels.newChannel(coInFile);
					loStringBuffer.setLength(0);
				}
				if( liSize > 0 ) {
					loByteBuffer.flip();
					// A message ends at the trailing NUL that writeMessage appends, which is
					// dropped: "ping\0" (5 bytes) gives "ping".
					for( int li = 0; li < loByteBuffer.remaining(); li++ ) {
						byte lbByte = loByteBuffer.get(li);
						if( lbByte == 0 ) {
							// Only line feeds are removed; carriage returns stay in the message.
							fireMessage(loStringBuffer.toString().replaceAll("\\n",""));
							loStringBuffer.setLength(0);
						} else {
							loStringBuffer.append((char)lbByte);
						}
					}
					loByteBuffer.clear();
				}
			}
			
		} catch (IOException ex) {
			System.out.println( "Communication error : "+ex.getMessage());
		}
	}

	/**
	 *  Writes a message on the channel 
	 *  @param pSMessage a message to send
	 */
	public void writeMessage( String pSMessage ) throws IOException {
		try {
			if( coOutFile != null ) {
				WritableByteChannel loC = Channels.newChannel(coOutFile);
				// Every message ends with CR, LF and NUL. US-ASCII encodes each char as one byte,
				// so length() is the byte count: "go" becomes 5 chars and 5 bytes.
				pSMessage = pSMessage + "\r\n\0";
				ByteBuffer loBuffer = ByteBuffer.allocate(pSMessage.length());
				loBuffer.clear();
				loBuffer.put(pSMessage.getBytes("US-ASCII"));
				loBuffer.flip();
				loC.write(loBuffer);
			}
		} catch (IOException ex) {
			System.out.println( "Communication error : "+ex.getMessage());
			throw ex;
		}

	}
	
	/**
	 *  Sends a message to all the listeners.
	 *  
	 */
	protected void fireMessage(String pSMessage) {
		Object[] laoListeners = coListeners.getListenerList();
		CommunicationEvent loEvent = null;
		// EventListenerList stores (class, listener) pairs, so the walk steps by two and notifies
		// the last added listener first.
		for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if (laoListeners[i] == ICommunicationListener.class) {
				if (loEvent == null) {
					loEvent = new CommunicationEvent(this, pSMessage);
				}
				((ICommunicationListener) laoListeners[i + 1]).onMessage(loEvent);
			}
		}
	}
	
}
