// Stand-in for the statistics collector at collector.example:6969 (see com.mirivex.Constant).
// On connect it sends the upload config that com.mirivex.data.UpConfig reads; then it reads each
// coded message ("length" followed by that many characters of JSON), records it and answers it.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorServer implements Runnable {
    public static final String CONFIG = "{\"android\":{\"level\":\"1\",\"chache\":\"1\",\"way\":\"1\",\"time\":\"3\",\"retry\":\"3\"}}";

    public final List<String> messages = new CopyOnWriteArrayList<String>();
    private final ServerSocket server;

    public CollectorServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this, "collector");
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "collector-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write(CONFIG.getBytes(StandardCharsets.UTF_8));
            out.flush();
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            while (true) {
                int len = 0;
                int c;
                while ((c = in.read()) >= '0' && c <= '9') {
                    len = len * 10 + (c - '0');
                }
                if (c != '{') return;
                StringBuilder json = new StringBuilder("{");
                while (json.length() < len && (c = in.read()) >= 0) {
                    json.append((char) c);
                }
                messages.add(json.toString());
                out.write(("{\"status\":\"ok\",\"received\":" + messages.size() + "}").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
