package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * A second player for the tests: a small client of the wire format (requests "NNNRQ##a##b" + byte 3;
 * replies type 2, two nibble bytes, option, end byte, UTF-8 body, C0 80), not a copy of the game.
 */
public final class WirePlayer implements AutoCloseable {

    /** One whole reply or push. */
    public static final class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public String toString() {
            return code + ":" + body;
        }
    }

    public final String name;
    private final Socket socket;
    private final OutputStream out;
    private final List<Reply> inbox = new ArrayList<>();

    private WirePlayer(String name, int port) throws Exception {
        this.name = name;
        socket = new Socket(StandInServer.HOST, port);
        socket.setTcpNoDelay(true);
        out = socket.getOutputStream();
        Thread t = new Thread(this::readLoop, "wire-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** Registers name (password "pw") on the master, logs in on the first game server, enters room. */
    public static WirePlayer seated(String name, int room) throws Exception {
        register(name, "pw");
        WirePlayer p = new WirePlayer(name, GameHarness.server.gamePorts()[0]);
        p.send("001RQ##" + name + "##pw##3");
        p.await(1);
        p.send("003RQ##" + room);
        for (String entry : p.await(3).split("&"))
            if (entry.startsWith(name + "/") && !entry.split("/")[3].equals("2"))
                p.await(103);                      // the table's bet, sent once seated (not to spectators)
        return p;
    }

    /** Creates an account as a registered player has it (the master's 002 request). */
    public static void register(String name, String password) throws Exception {
        try (WirePlayer m = new WirePlayer(name, GameHarness.server.masterPort())) {
            m.send("002RQ##" + name + "##" + password + "##0##PARTNER1##test##v");
            String r = m.await(2);
            if (!r.startsWith("SUCCESS") && !r.equals("FAIL&ER_1"))
                throw new AssertionError("register " + name + ": " + r);
        }
    }

    public void send(String request) throws Exception {
        synchronized (out) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.write(3);
            out.flush();
        }
    }

    /** The body of the next reply with this code not yet taken (replies before it stay). */
    public String await(int code) {
        long end = System.currentTimeMillis() + 15000;
        synchronized (inbox) {
            while (true) {
                for (int i = 0; i < inbox.size(); i++) {
                    if (inbox.get(i).code == code) {
                        Reply r = inbox.remove(i);
                        return r.body;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    throw new AssertionError(name + " got no reply " + code + "; had " + inbox);
                try {
                    inbox.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Every reply received and not yet taken, oldest first. */
    public List<Reply> received() {
        synchronized (inbox) {
            return new ArrayList<>(inbox);
        }
    }

    private void readLoop() {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int prev = -1, b;
            while ((b = in.read()) >= 0) {
                frame.write(b);
                if (prev == 0xC0 && b == 0x80) {
                    byte[] f = frame.toByteArray();
                    frame.reset();
                    int code = ((f[1] << 4) & 0xF0) | (f[2] & 0x0F);
                    body.write(f, 5, f.length - 7);
                    if (f[4] == -1) {
                        synchronized (inbox) {
                            inbox.add(new Reply(code, new String(body.toByteArray(), StandardCharsets.UTF_8)));
                            inbox.notifyAll();
                        }
                        body.reset();
                    }
                    prev = -1;
                    continue;
                }
                prev = b;
            }
        } catch (Exception e) {
            // closed
        }
    }

    public void close() throws Exception {
        socket.close();
    }
}
