/*
 * STAND-IN for a Poliqarp corpus server (IPI PAN), which cannot be had here.
 * Serves one plain UTF-8 text file on a port of this machine and answers, one line each:
 *   MAKE-QUERY <word>   OK <number of occurrences of the word as a whole token>
 *   GET-CONTEXT <n>     OK, then the n-th match (from 0) as four lines: words before it,
 *                       the match, an empty right part, words after it
 * Anything else gets ERR <reason>.
 * Start: java -cp target/classes standin.PoliqarpServer text.txt [port]
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoliqarpServer implements Runnable {

	public static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+|[^\\s\\p{L}\\p{N}]");
	static final int WIDTH = 10;

	private final List<String> tokens = new ArrayList<String>();
	private final ServerSocket serverSocket;

	public PoliqarpServer(String textFile, int port) throws IOException {
		Matcher m = TOKEN.matcher(new String(Files.readAllBytes(Paths.get(textFile)), "UTF-8"));
		while (m.find())
			tokens.add(m.group());
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void run() {
		while (true) {
			try {
				final Socket client = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		List<Integer> matches = new ArrayList<Integer>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] command = line.trim().split("\\s+", 2);
				if (command[0].equals("MAKE-QUERY") && command.length == 2) {
					matches.clear();
					for (int i = 0; i < tokens.size(); i++)
						if (tokens.get(i).equals(command[1].trim()))
							matches.add(i);
					out.print("OK " + matches.size() + "\n");
				} else if (command[0].equals("GET-CONTEXT") && command.length == 2 && command[1].matches("\\d+")
						&& Integer.parseInt(command[1]) < matches.size()) {
					int at = matches.get(Integer.parseInt(command[1]));
					out.print("OK\n" + words(at - WIDTH, at) + "\n" + tokens.get(at) + "\n\n"
							+ words(at + 1, at + 1 + WIDTH) + "\n");
				} else
					out.print("ERR cannot answer: " + line + "\n");
				out.flush();
			}
			client.close();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	private String words(int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, from); i < Math.min(to, tokens.size()); i++)
			sb.append(' ').append(tokens.get(i));
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		PoliqarpServer server = new PoliqarpServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 4567);
		System.out.println("Poliqarp stand-in serving " + args[0] + " on port " + server.getPort());
		server.run();
	}
}
