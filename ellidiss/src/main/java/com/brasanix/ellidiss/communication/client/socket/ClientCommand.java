/*
 * Forwards text commands to a simulator over a socket on localhost. It connects on the default or
 * given port, sends two setup commands, then sends each line read from standard input until END,
 * simulator e or end of input. A daemon worker checks the socket writer every two seconds and
 * exits the process once a write has failed.
 */
package com.brasanix.ellidiss.communication.client.socket;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;

public class ClientCommand {
	protected static int port = 8900;

	/**
	 * Non-static inner class, so the static main can only build it through a ClientCommand
	 * instance.
	 */
	private class CheckConnectionWorker implements Runnable {
		
		private PrintWriter coPred = null;
		
		public CheckConnectionWorker(PrintWriter loPred) {
			coPred = loPred;
		}

		public void run() {
			if (coPred != null) {
				try {
					while (true) {
						Thread.sleep(2000);
						// checkError flushes the writer and reports whether any write has failed,
						// which happens once the server side has gone away.
						if (coPred.checkError()) {
							System.exit(0);
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		try {

		  // A non-numeric argument throws NumberFormatException, which the outer catch prints
		  // together with the port, still 8900.
		  if (args.length>0) port = Integer.parseInt(args[0]);
		  
		  Socket loSocket = new Socket("localhost", port);
			
		  System.out.println("SOCKET = " + loSocket);
	
		  System.out.println("send_state on all");
		  System.out.println("send_error on");
		  System.out.println("set_timetick 500");
		  PrintWriter pred = new PrintWriter(
	                new BufferedWriter(
	                    new OutputStreamWriter(loSocket.getOutputStream())), true);
		  // Daemon, so that it does not keep the client alive after END.
		  Thread loWorker = new Thread(new ClientCommand().new CheckConnectionWorker(pred));
		  loWorker.setDaemon(true);
		  loWorker.start();
	
		  pred.println("send_state on all");
		  pred.println("send_error on");
		  
		  
		  Scanner sc = new Scanner(System.in);
		  String in = new String();
		  // The terminating line is sent before the loop stops, because it is printed first and
		  // only checked on the next test.
		  while (!in.equals("END")&&!in.equals("simulator e")) {
			  if (sc.hasNextLine()) {
				  in = sc.nextLine();
				  pred.println(in);
			  } else {
				  break;
			  }
		  }
		  try {
		     // Waits three seconds after the last command before closing the socket; an
		     // interruption only shortens the wait.
		     Thread.sleep(3000);
		  } catch (Exception e) {
		  }
		  sc.close();
		  loSocket.close();
		} catch (Exception e) {
			System.out.println(e.getMessage()+" port:"+port);
		}		
	}
}
