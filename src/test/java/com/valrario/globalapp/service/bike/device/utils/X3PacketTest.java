/*
 * Feeds hand-built notifications into X3Packet.parse and checks the decoded Route. payload lays
 * out a 33-byte route in little-endian order, and feed wraps a slice of it in "[" and "]" as one
 * notification; parse returns true only once a whole payload has arrived. The tests cover a route
 * split over two chunks, the "{rf}" end marker, unframed text, a new start that drops a half-read
 * route, and the double conversion in BytesUtils.
 */
package com.valrario.globalapp.service.bike.device.utils;

import com.valrario.globalapp.transport.http.model.request.ble.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** X3 framing: [ ] chunks of at most 20 bytes carrying a { } payload, a 31-byte route, the "rf" end. */
@RunWith(RobolectricTestRunner.class)
public class X3PacketTest {

    /** "{" + route + "}" as the tracker sends it: version 1, 2024-05-01 08:00:ss, LE fields. */
    private static byte[] payload(int second, double lat, double lng, int mileage) {
        // 33 bytes are '{' (1), seven date bytes (7), two doubles (16), two shorts (4), one int
        // (4) and '}' (1); the 31 inside the braces are what getBuffer returns in the second test.
        ByteBuffer buffer = ByteBuffer.allocate(33).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) '{').put(new byte[] {1, 24, 5, 1, 8, 0, (byte) second});
        // Altitude -3 and speed 18 are fixed, so every decoded route shows -3.0 and 18.0.
        buffer.putDouble(lat).putDouble(lng).putShort((short) -3).putShort((short) 18).putInt(mileage).put((byte) '}');
        return buffer.array();
    }

    /** One notification: "[" + bytes from..to of the payload + "]". */
    private static boolean feed(X3Packet packet, byte[] payload, int from, int to) {
        // Two extra bytes hold the brackets: slice 0..18 makes a 20-byte chunk, the largest
        // allowed, and 18..33 makes 17.
        byte[] chunk = new byte[to - from + 2];
        chunk[0] = '[';
        System.arraycopy(payload, from, chunk, 1, to - from);
        chunk[chunk.length - 1] = ']';
        return packet.parse(chunk, chunk.length);
    }

    @Test
    public void aRouteSplitOverTwoNotificationsDecodesThenTheEndMarkerFinishes() {
        X3Packet packet = X3Packet.create();
        byte[] route = payload(10, 31.2311, -121.4745, 70000);
        // The first half alone gives false; the second completes the payload and gives true, yet
        // isFinish stays false since only the end marker finishes.
        assertFalse(feed(packet, route, 0, 18));
        assertTrue(feed(packet, route, 18, 33));
        assertFalse(packet.isFinish());
        // The sn passed to getRoute is set on the returned route.
        Route decoded = packet.getRoute("860001234567");
        assertEquals("2024-05-01 08:00:10", decoded.getTimestamp());
        assertEquals(31.2311, decoded.getLatitude(), 0);
        assertEquals(-121.4745, decoded.getLongitude(), 0);
        assertEquals(-3.0, decoded.getAltitude(), 0);
        assertEquals(18.0, decoded.getSpeed(), 0);
        assertEquals(70000, decoded.getMileage());
        assertEquals("860001234567", decoded.getSn());

        // "{rf}" fits one 6-byte chunk; it finishes the packet, after which getRoute() returns
        // null.
        byte[] end = "{rf}".getBytes();
        assertTrue(feed(packet, end, 0, end.length));
        assertTrue(packet.isFinish());
        assertNull(packet.getRoute());
    }

    @Test
    public void unframedTextIsRefusedAndANewStartDropsAHalfRoute() {
        X3Packet packet = X3Packet.create();
        // Text with no "[" framing is refused.
        assertFalse(packet.parse("tz:480".getBytes(), 6));
        byte[] lost = payload(10, 1.5, 2.5, 1);
        byte[] kept = payload(20, 3.5, 4.5, 2);
        // kept's first half starts with '{' again, so lost's half is discarded and the route
        // decoded is kept's: second 20, coordinates 3.5 and 4.5.
        assertFalse(feed(packet, lost, 0, 18));
        assertFalse(feed(packet, kept, 0, 18));
        assertTrue(feed(packet, kept, 18, 33));
        assertEquals(31, packet.getBuffer().length);
        assertEquals("2024-05-01 08:00:20", packet.getRoute().getTimestamp());
        assertEquals(Arrays.asList(3.5, 4.5), Arrays.asList(packet.getRoute().getLatitude(), packet.getRoute().getLongitude()));
    }

    @Test
    public void aDoubleEncodedWithBytesUtilsDecodesBackUnchanged() {
        // The round trip must be exact, hence delta 0.
        assertEquals(31.2311, BytesUtils.bytesToDouble(BytesUtils.doubleToBytes(31.2311)), 0);
    }
}
