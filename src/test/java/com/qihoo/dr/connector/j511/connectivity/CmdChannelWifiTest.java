/*
 * Drives CmdChannelWifi against a loopback ServerSocket playing the camera. Each test binds a free
 * port, points the channel there, unlocks it, accepts its link and resets the channel in a finally
 * block. A message in either direction is a 32-byte header followed by its body. The header is a
 * 31-character JSON object giving the body length as eight digits, ended by a NUL. The first test
 * splits a header across two writes, and the second reads a request the way the camera does.
 */
package com.qihoo.dr.connector.j511.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The command link, to a camera whose TCP segments split a message's 32-byte header, and to one
 * that reads a request by the length its header announces.
 */
@RunWith(RobolectricTestRunner.class)
public class CmdChannelWifiTest {

    @Test
    public void aHeaderArrivingInPiecesIsReadWhole() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single link.
        try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CmdChannelWifi channel = new CmdChannelWifi(null).setAddress("127.0.0.1", camera.getLocalPort());
            assertTrue(channel.unlock());
            try (Socket link = camera.accept()) {
                String body = "{\"msg_id\":3}";
                // For the 12-character body the header reads "len":"00000012", which makes 31
                // characters plus the NUL, or 32 bytes.
                byte[] header = String.format("{\"key\":\"j511\",\"len\":\"%08d\"}\0", body.length()).getBytes(StandardCharsets.UTF_8);
                OutputStream out = link.getOutputStream();
                // Only the first 10 header bytes are sent, followed by a 200 ms pause, so the
                // reader sees a partial header first.
                out.write(header, 0, 10);
                out.flush();
                Thread.sleep(200);
                out.write(header, 10, header.length - 10);
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertEquals(body, channel.responseReader.pollResponse(5));
            } finally {
                channel.reset();
            }
        }
    }

    @Test
    public void aRequestWithTextBeyondAsciiAnnouncesItsLengthInBytes() throws Exception {
        try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CmdChannelWifi channel = new CmdChannelWifi(null).setAddress("127.0.0.1", camera.getLocalPort());
            assertTrue(channel.unlock());
            // sendQuick runs on another thread so this one can accept the link and read the
            // request.
            new Thread(() -> channel.sendQuick("{\"token\":1,\"msg_id\":1538,\"AP_PASSWD\":\"Pässwörd-1\"}")).start();
            try (Socket link = camera.accept()) {
                DataInputStream in = new DataInputStream(link.getInputStream());
                byte[] header = new byte[32];
                in.readFully(header);
                // The first 31 header bytes are parsed, leaving out the NUL. "ä" and "ö" take two
                // bytes each in UTF-8, so the byte length is 2 more than the character count, and
                // reading by characters would cut the body short.
                byte[] body = new byte[new JSONObject(new String(header, 0, 31, StandardCharsets.UTF_8)).getInt("len")];
                in.readFully(body);
                assertEquals("Pässwörd-1", new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("AP_PASSWD"));
            } finally {
                channel.reset();
            }
        }
    }
}
