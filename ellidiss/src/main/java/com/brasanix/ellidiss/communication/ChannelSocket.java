package com.brasanix.ellidiss.communication;

import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vcore.util.Configuration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.event.EventListenerList;

/**
 * This class contains all the tcp socket elements for communicating with the applications
 * outside the simulator. The simulator writes on a tcp socket and listens to an other one. In 
 * this way the communication between the simulator and the outside applications is 
 * bi-directional.
 */
public class ChannelSocket extends Thread implements ICommunicationChannel {

	

	/**
	 * the port of the server to receive commands.
	 */
	protected int ciPortCommand = 0;
	
	/**
	 * the port of the server to send data.
	 */
	protected int ciPortData = 0;

	/**
	 * the host address.
	 */
	protected InetAddress coHostAddress;

	/**
	 * to stop the server loops.
	 */
	protected volatile boolean cbActive = true;

	/**
	 * One queue shared by all data workers; a message stays at the head until every connected
	 * worker has sent it.
	 */
	private class Data {
		
		/**
		 * number of workers that already got the current data.
		 */
		public int counter = 0;
		
		/**
		 * data to send.
		 */
		public BlockingQueue<String> coDataQueue = new LinkedBlockingQueue<String>();

		/**
		 * threads to write data.
		 */
		public ArrayList<ServerDataWorker> coListSenders = new ArrayList<ServerDataWorker>();  
		
		/**
		 * Constructor.
		 */
		Data() {
		
		}

		/**
		 * add a String.
		 * @param pSData a String.
		 */
		public void add(String pSData) {
			coDataQueue.add(pSData);
		}

		/**
		 * Returns the current data for a worker; the data is removed once every worker got it.
		 * 
		 */
		public String get( ServerDataWorker poServerDataWorker ) {
			String lSData;
			
			coListSenders.add(poServerDataWorker);
			
			// Callers hold the coData lock. With 3 workers, the first two peek the head and the
			// third polls it and resets the round. The round size is read at each call, so workers
			// joining or leaving change it.
			if( ++counter < coListServerWorker.size()) {
				lSData = coDataQueue.peek();
			}
			else {
				lSData = coDataQueue.poll();
				counter = 0;
				coListSenders.clear();
			}
			
			return lSData;
		}

		/**
		 * is the data queue ready.
		 * 
		 */
		boolean ready( ServerDataWorker poServerDataWorker ) {
			// A worker that already took the current head waits here until the others have taken
			// it too.
			if( coDataQueue.size() != 0 && !coListSenders.contains(poServerDataWorker)) {
				return true;
			}
			else {
				return false;
			}
		  }
	  }
    

	/**
	 * worker to send the Data data queue.
	 */
	private class ServerDataWorker implements Runnable {

		/**
		 * socket object.
		 */
		private Socket coSocket = null;

		/**
		 * Constructor.
		 * @param poSocket the socket.
		 */
		public ServerDataWorker(Socket poSocket) {
			this.coSocket = poSocket;
	    }

		/**
		 * run the listener call.
		 * 
		 */
		public void run() {

			if(coSocket != null)
			{
				try
				{
					PrintWriter loWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(coSocket.getOutputStream())),true);
		
					while(cbActive) {
						if(coData.ready(this)) {
							try {
								synchronized(coData){
									if(coData.ready(this)) {
										loWriter.println(coData.get(this));
									}
								}
							}
							catch(Exception ex)
							{
								System.out.println(ex.getMessage());
								break;
							}
						}
						else
						{
							// Polls at the simulator tick interval while no data is waiting for
							// this worker.
							Thread.sleep(SimulatorControl.getInstance().getTimeBetweenTick());
						}
	 					   // PrintWriter does not throw on write failures, so checkError is how a
	 					   // closed client is detected.
	 					   if (loWriter.checkError())
	 						   break;
					}
					
					loWriter.close();
					coSocket.close();
					// Removing the worker shrinks the count that get uses to decide when the head
					// is polled.
					synchronized(coData) {
						coListServerWorker.remove(this);
						if(coData.coListSenders.remove(this)) {
							coData.counter--;
						}
						if(coData.counter > 0 && coData.counter >= coListServerWorker.size()) {
							coData.coDataQueue.poll();
							coData.counter = 0;
							coData.coListSenders.clear();
						}
					}
				}
				catch(Exception ex)
				{
					System.out.println(ex.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * worker to send and receive commands.
	 */
	private class ServerCommand implements Runnable {
		
		/**
		 * worker to send and receive commands.
		 */
		private class ServerCommandWorker implements Runnable {
			
			/**
			 * socket object.
			 */
			private Socket coSocket = null;

			/**
			 * Constructor.
			 * @param poSocket the socket.
			 */
			public ServerCommandWorker(Socket poSocket) {
				this.coSocket = poSocket;
		    }

			/**
			 * run the listener call.
			 * 
			 */
			public void run() {

				if(coSocket != null)
				{
					PrintWriter loWriter = null;
					BufferedReader loReader = null;
					long time_init = System.currentTimeMillis();
					try
					{
						loWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(coSocket.getOutputStream())),true);
						loReader = new BufferedReader(new InputStreamReader(coSocket.getInputStream()));
						
						while(cbActive) {
							Thread.sleep(SimulatorControl.getInstance().getTimeBetweenTick());
							
							// Checking ready() avoids blocking in readLine, so the keep-alive and
							// cbActive are still checked.
							if(loReader.ready())
							{
								String str = loReader.readLine();
							
								fireMessage(str);
							}
							else
							{
								long time = System.currentTimeMillis();
								// After 5000 ms with no incoming line, "OK" is sent as a
								// keep-alive. A failed write marks the client as gone.
								if((time - time_init) > 5000)
								{
									loWriter.println("OK");
									if (loWriter.checkError()) {
										cbConnected = false;
										break;
									}
									time_init = time;
								}
							}							
						}
					}
					catch(Exception ex)
					{
						System.out.println(ex.getMessage());
					}
					try
					{
						loWriter.close();
						loReader.close();
						coSocket.close();
					}
					catch(Exception ex)
					{
						System.out.println(ex.getMessage());
					}
					// Clearing the flag lets ServerCommand accept the next command client; only
					// one is served at a time.
					cbConnected = false;
				}
			}
		}

		/**
		 * whether a command client is connected.
		 */
		private boolean cbConnected = false;
		
		/**
		 * the worker of the connected command client.
		 */
		private ServerCommandWorker coServerCommandWorker = null;
	
		
		/**
		 * Constructor.
		 * @param piPort the port to listen.
		 */
		public ServerCommand(int piPort) {
			this.ciPort = piPort;
		}
		
		/**
		 * port to use.
		 */
		private int ciPort;
		
		/**
		 * run the worker.
		 */
		public void run() {
			try {

				ServerSocket loServerSocket = new ServerSocket(ciPort, 50, coHostAddress);

				while (cbActive) {
			
					// Every 2 s, checks whether the command client slot is free.
					Thread.sleep(2000);
					
					if(!cbConnected)
					{
						// accept blocks, so cbActive is seen again only after a client connects.
						Socket loSocket = loServerSocket.accept();
						coServerCommandWorker = new ServerCommandWorker(loSocket);
	
						Thread loThread = new Thread(coServerCommandWorker);
						loThread.start();
	
						cbConnected = true;
					}
				}

				loServerSocket.close();
			} catch (Exception ex) {
				System.out.println("Communication error : " + ex.getMessage());
			}
		}
	}
	
	/**
	 * list of all the workers to send data.
	 */
	ArrayList<ServerDataWorker> coListServerWorker = new ArrayList<ServerDataWorker>();

	/**
	 * data to send.
	 */
	Data coData = new Data();
	
	/**
	 * the list of listeners of this class, i.e. the instances that need to listen to the 
	 * channels.
	 */
	protected final EventListenerList coListeners = new EventListenerList();

	/**
	 *  Adds a listener to all the communication events.
	 *  
	 */
	public void addCommunicationListener(ICommunicationListener poListener) {
		this.coListeners.add(ICommunicationListener.class, poListener);
	}

	/**
	 *  Removes a listener of communication events.
	 *  
	 */
	public void removeCommunicationListener(ICommunicationListener poListener) {
		this.coListeners.remove(ICommunicationListener.class, poListener);
	}
	
	
	/**
	 *  Starts listening on the channel.
	 *  
	 */
	public void startCommunication() {
		try {
			String lSHost = Configuration.getString("/user/communication/socket/host");
			ciPortData = Configuration.getInt("/user/communication/socket/port_data");
			ciPortCommand = Configuration.getInt("/user/communication/socket/port_command");
			
			List<String> loTokens = Configuration.getCommandLineExtraTokens();
			
			for( String loToken : loTokens ) { 
				if( loToken.startsWith( "host=" )) {
					// Command-line tokens override the configuration. Substring offsets equal the
					// prefix lengths: "host=" is 5, "portData=" 9, "portCommand=" 12, so
					// "portData=9000" gives 9000. A non-numeric port throws, and no server is
					// started.
					lSHost = loToken.substring( 5 );
				}
				
				if( loToken.startsWith( "portData=" )) {
					String lSPortData = loToken.substring( 9 );
					ciPortData = Integer.parseInt(lSPortData);
				}
				if( loToken.startsWith( "portCommand=" )) {
					String lSPortCommand = loToken.substring( 12 );
					ciPortCommand = Integer.parseInt(lSPortCommand);
				}
					
			}
			
			// A missing host means the local host.
			if( lSHost == null )
				coHostAddress = InetAddress.getLocalHost();
			else
				coHostAddress = InetAddress.getByName(lSHost);
			
			// A port of 0 falls back to the defaults, 8901 for data and 8900 for commands.
			if( ciPortData == 0 )
				ciPortData = 8901;
			System.out.println("Communication : socket server data " + coHostAddress + ":"+ciPortData);

			if( ciPortCommand == 0 )
				ciPortCommand = 8900;
			System.out.println("Communication : socket server command " + coHostAddress + ":"+ciPortCommand);
			
			// Starts the data server in this thread's run, then the command server in its own
			// thread.
			super.start();
			
			ServerCommand loServerCommand = new ServerCommand(ciPortCommand);
			Thread loThread = new Thread(loServerCommand);
			loThread.start();

		}
		catch( Exception ex ) {
			System.out.println( "Communication error : "+ex.getMessage());
			
		}
	}

	
	/**
	 *  Destroy this channel.
	 *  
	 */
	public void finalize() {
	}
	
	/**
	 *  Stops this channel.
	 */
	public void stopChannel() {
		cbActive = false;
	}

	/**
	 *  Accepts the clients of the data server and starts a worker for each one.
	 *  
	 */
	public void run() {
		try {

			ServerSocket loServerSocket = new ServerSocket(ciPortData, 50, coHostAddress);

			while (cbActive) {
			
				// accept blocks, so stopChannel takes effect only after the next connection.
				Socket loSocket = loServerSocket.accept();
				ServerDataWorker loServerDataWorker = new ServerDataWorker(loSocket);

				// The worker counts toward the round size in Data.get from here on.
				synchronized(coData) {
					coListServerWorker.add(loServerDataWorker);
				}

				Thread loThread = new Thread(loServerDataWorker);
				loThread.start();
			}

			loServerSocket.close();
		} catch (Exception ex) {
			System.out.println("Communication error : " + ex.getMessage());
		}
	}

	/**
	 *  Writes a message on the channel 
	 *  @param pSMessage a message to send
	 */
	public void writeMessage( String pSMessage ) throws IOException {
		// Locks the same object the workers lock around get, so the queue and the round counter
		// change together.
		synchronized(coData) {
			coData.add(pSMessage);
		}
	}
	
	/**
	 *  Sends a message to all the listeners.
	 *  
	 */
	protected void fireMessage(String pSMessage) {
		Object[] laoListeners = this.coListeners.getListenerList();
		CommunicationEvent loEvent = null;

		// Same pairwise walk as in ChannelNamedPipe; one event object is shared by all listeners.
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
