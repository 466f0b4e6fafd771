// Stand-in for the push server that APNSAgent connects to: a loopback TCP server speaking APNSMessage's
// frames (start flag 0x05, 2-byte length = content length + 1, type, content). AUTH "group:devId:..." is
// answered by ECHO "0" and PING by ONLINE; as the web-service stand-in's Pusher it sends "id:data" as a
// PUSH frame to the device connected with that devId.
package standin;

import com.brarivia.APNSMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements WebService.Pusher {

    private final ServerSocket server;
    private final Map<String, Socket> devices = new ConcurrentHashMap<>();

    private PushServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on the port (0 = a free one) and takes the web service's pushes. */
    public static PushServer start(int port, WebService ws) throws IOException {
        PushServer push = new PushServer(port);
        ws.setPusher(push);
        return push;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Whether a device with this devId is connected and authorised. */
    public boolean isConnected(String devId) {
        return devices.containsKey(devId);
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (in.readByte() == APNSMessage.M_START_FLAG) {
                byte[] content = new byte[in.readUnsignedShort() - 1];
                byte type = in.readByte();
                in.readFully(content);
                if (type == APNSMessage.M_TYPE_AUTH) {
                    devices.put(new String(content).split(":")[1], s);
                    send(s, APNSMessage.M_TYPE_ECHO, "0");
                } else if (type == APNSMessage.M_TYPE_PING) {
                    send(s, APNSMessage.M_TYPE_ONLINE, "0");
                }
            }
        } catch (IOException e) {
            // the device went away
        }
        devices.values().remove(s);
    }

    private static void send(Socket s, byte type, String content) {
        APNSMessage m = new APNSMessage(type, content);
        byte[] buff = new byte[m.getPackSz()];
        m.pack(buff);
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(buff);
                out.flush();
            }
        } catch (IOException e) {
            // the reader sees the connection close
        }
    }

    @Override
    public void push(String devId, String text) {
        Socket s = devices.get(devId);
        if (s != null) {
            send(s, APNSMessage.M_TYPE_PUSH, text);
        }
    }
}
