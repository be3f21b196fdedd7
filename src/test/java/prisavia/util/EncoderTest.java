/*
 * Checks that Encoder's id codes round-trip, stay fixed for a stored value, and give -1 for
 * altered or bad input.
 */
package prisavia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncoderTest {

    @Test
    public void idsSurviveARoundTrip() {
        // 0 and Integer.MAX_VALUE cover both ends of the non-negative range.
        for (int id : new int[] {0, 1, Integer.MAX_VALUE}) {
            assertEquals(id, Encoder.decode(Encoder.encode(id)));
        }
    }

    /** ib.user-limit in the shipped ib-system.properties was encoded with this algorithm. */
    @Test
    public void encodingIsStableForStoredValues() {
        assertEquals("w6WhU4WTIPNp", Encoder.encode(1000));
    }

    @Test
    public void negativeIdEncodesToEmpty() {
        assertEquals("", Encoder.encode(-1));
    }

    @Test
    public void tamperedOrGarbageDecodesToMinusOne() {
        String e = Encoder.encode(1000);
        char last = e.charAt(11);
        // Changing the last or the first character of a valid 12-character code makes decode
        // return -1.
        assertEquals(-1, Encoder.decode(e.substring(0, 11) + (last == 'a' ? 'b' : 'a')));
        assertEquals(-1, Encoder.decode((e.charAt(0) == 'a' ? 'b' : 'a') + e.substring(1)));
        assertEquals(-1, Encoder.decode("garbage"));
        assertEquals(-1, Encoder.decode(""));
        // Null and empty input also give -1 rather than an exception.
        assertEquals(-1, Encoder.decode(null));
    }
}
