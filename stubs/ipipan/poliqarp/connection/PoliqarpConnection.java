/*
 * STAND-IN for the Poliqarp Java client (IPI PAN), which cannot be had here.
 * Only the members GALTATOR calls: a TCP connection to a Poliqarp server
 * (here: standin.PoliqarpServer) sending one command line and reading reply lines.
 */
package ipipan.poliqarp.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class PoliqarpConnection {

	/** One reply line of the server. */
	public static class Message {
		private final String line;

		Message(String line) {
			this.line = line;
		}

		public boolean isOK() {
			return line.startsWith("OK");
		}

		@Override
		public String toString() {
			return line;
		}
	}

	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	public PoliqarpConnection(String host, int port) throws IOException {
		socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
	}

	public void send(String command) {
		out.print(command + "\n");
		out.flush();
	}

	public Message getMessage() throws IOException {
		String line = in.readLine();
		if (line == null)
			throw new IOException("connection closed by the server");
		return new Message(line);
	}

	public void close() throws IOException {
		socket.close();
	}
}
