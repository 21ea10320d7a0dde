// Stand-in for the maker's VPN node (its server can't be had): a tiny TCP node on loopback that
// accepts one token. A client sends its token as a line; the node answers OK and then echoes every
// line back, or answers DENIED and closes. Start: java -cp target/classes sdk2.LoopbackNode PORT TOKEN
package sdk2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LoopbackNode implements AutoCloseable {
    private final ServerSocket server;
    private final String token;

    public LoopbackNode(int port, String token) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.token = token;
        Thread t = new Thread(this::accept, "loopback-node");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "loopback-node-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            if (!token.equals(in.readLine())) {
                out.write("DENIED\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.write("OK\n".getBytes(StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        LoopbackNode node = new LoopbackNode(Integer.parseInt(args[0]), args[1]);
        System.out.println("node listening on 127.0.0.1:" + node.getPort());
        Thread.currentThread().join();
    }
}
