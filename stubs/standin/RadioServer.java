/*
 * Stand-in for an internet radio station, which cannot be reached here. It listens on 127.0.0.1
 * on a free port and streams the MP3 file it is given, over and over, as an ICY (SHOUTcast) stream
 * with an icy-name header. Only when the request asks with "Icy-MetaData: 1" does it send
 * icy-metaint and, after every metaint bytes of audio, a metadata block with
 * StreamTitle='<title>' (with a null title, StreamUrl='' alone).
 */
package standin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class RadioServer implements AutoCloseable {

    static final int META_INT = 8000;
    private final byte[] audio;
    private final String name;
    private final String title;
    private final ServerSocket serverSocket;

    public RadioServer(Path mp3, String name, String title) throws IOException {
        this.audio = Files.readAllBytes(mp3);
        this.name = name;
        this.title = title;
        serverSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "radio-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The stream's address, http://127.0.0.1:port/stream */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/stream";
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Thread streamer = new Thread(() -> stream(client), "radio-stand-in-client");
                streamer.setDaemon(true);
                streamer.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void stream(Socket client) {
        try (Socket socket = client) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean metadata = false;
            // Only the request headers are read; the method and path are ignored, so any request
            // gets the stream.
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
                metadata |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + name + "\r\n"
                    + (metadata ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            byte[] block = metadataBlock();
            int sinceMeta = 0;
            while (!serverSocket.isClosed()) {
                for (byte b : audio) {
                    out.write(b);
                    if (metadata && ++sinceMeta == META_INT) {
                        out.write(block);
                        sinceMeta = 0;
                    }
                }
                out.flush();
            }
        } catch (IOException clientGone) {
            // the player closed the stream
        }
    }

    /** One length byte (in units of 16) followed by StreamTitle='...'; padded with zeros. */
    private byte[] metadataBlock() {
        byte[] text = (title == null ? "StreamUrl='';" : "StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
