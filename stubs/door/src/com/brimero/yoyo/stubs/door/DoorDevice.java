/*
 * Stand-in for the door controller device that a Wi-Fi door talks to: not the real device, a
 * plain TCP listener on this machine written from what MainController sends.
 */
package com.brimero.yoyo.stubs.door;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the door controller, the device on a door's Wi-Fi that MainController opens. It
 * listens on the loopback address at a free port (its "host:port" is what the yoyo.door setting
 * takes) and reads one request per connection: the ssid line, then a line with the open data in hex
 * (the big-endian ints a, b, c, d and the end time in seconds). Well-formed data whose end time is
 * not past opens the door: the reply is "OK" and the door is remembered. Anything else gets
 * "REFUSED malformed" or "REFUSED expired".
 */
public class DoorDevice {

    /** One door this device opened. */
    public static class Opened {
        public final String ssid;
        public final int a, b, c, d;
        public final int endTime;

        Opened(String ssid, int a, int b, int c, int d, int endTime) {
            this.ssid = ssid;
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
            this.endTime = endTime;
        }
    }

    private final ServerSocket server;
    private final List<Opened> opened = new ArrayList<Opened>();

    private DoorDevice(ServerSocket server) {
        this.server = server;
    }

    public static DoorDevice start() {
        try {
            final DoorDevice device = new DoorDevice(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    device.serve();
                }
            }, "door-device");
            thread.setDaemon(true);
            thread.start();
            return device;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "host:port", the value for the yoyo.door setting. */
    public String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /** The doors opened so far, oldest first. */
    public synchronized List<Opened> opened() {
        return new ArrayList<Opened>(opened);
    }

    public void close() {
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String reply = handle(in.readLine(), in.readLine());
                OutputStream out = socket.getOutputStream();
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // a closed server ends the loop; a broken connection is dropped
            }
        }
    }

    private String handle(String ssid, String hex) {
        if (ssid == null || ssid.isEmpty() || hex == null || !hex.matches("[0-9a-fA-F]{40}")) {
            return "REFUSED malformed";
        }
        byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        ByteBuffer data = ByteBuffer.wrap(bytes);
        int a = data.getInt(), b = data.getInt(), c = data.getInt(), d = data.getInt();
        int endTime = data.getInt();
        if (endTime < System.currentTimeMillis() / 1000) {
            return "REFUSED expired";
        }
        synchronized (this) {
            opened.add(new Opened(ssid, a, b, c, d, endTime));
        }
        return "OK";
    }
}
