/*
 * Turns a non-negative int id into a 12-character string and back, with a check value so that an
 * altered string decodes to -1. encode masks the id's four little-endian bytes, derives four check
 * bytes from an MD5 of them, and packs the check bytes and the check-XOR-masked bytes into eight
 * bytes. bEncode spreads those over eleven 6-bit digits written with one of 64 character tables
 * chosen by the digits themselves. decode reverses these steps and recomputes the check bytes to
 * confirm the result.
 */
package prisavia.util;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Category;

public class Encoder
{
    private static Category log = Category.getInstance(Encoder.class);

    private static final String BASE_TABLE = "6KnmuWxC0QoDekM.LIh4FrfVt8SZTJ2EBsRz9lgAvqPwUGOjyX3c57YaNHpdb1_i";
    private static final byte[] MASK = {0x3f, 0x13, 0x1c, 0x03};
    /**
     * Each entry is a rearrangement of BASE_TABLE, so every character keeps one index per table
     * and indexOf in bDecode inverts charAt in bEncode.
     */
    private static String[] TABLE = new String[64];

    // each table is a deterministic shuffle of the previous one
    static
    {
        TABLE[0] = BASE_TABLE;
        for (int i=1; i<64; i++)
        {
            StringBuffer sb = new StringBuffer(TABLE[i-1]);
            for (int j=0; j<128; j++)
            {
                // pos stays in 0..63 and the buffer keeps its length because each step deletes one
                // character and appends it at the end; for i=1, j=1, pos is (13+53)%64 = 2.
                int pos = (i*13+j*53)%64;
                char ch = sb.charAt(pos);
                sb.deleteCharAt(pos);
                sb.append(ch);
            }
            TABLE[i] = sb.toString();
        }
    }

    public static String encode(int id)
    {
        // Negative ids give an empty string, so the -1 that decode returns on failure never stands
        // for a real id.
        if (id < 0)
        {
            return "";
        }

        byte[] bytes = applyMask(intToBytes(id));
        byte[] checkBytes = calcCheckBytes(bytes);

        // The check bytes come first and the data bytes are XORed with them; decode recovers the
        // data by XORing the second half with the first.
        byte[] merged = new byte[8];
        for (int i=0; i<4; i++)
        {
            merged[i]   = checkBytes[i];
            merged[i+4] = (byte) (checkBytes[i] ^ bytes[i]);
        }

        String encoded = bEncode(merged);
        return encoded;
    }

    public static int decode(String encoded)
    {
        int result ;

        try
        {
            byte[] buf = bDecode(encoded);

            byte[] bytes = new byte[4];
            byte[] checkBytes = new byte[4];

            for (int i=0; i<4; i++)
            {
                checkBytes[i] = buf[i];
                bytes[i] = (byte) (buf[i+4] ^ buf[i]);
            }

            // Unmasking is applied only to the returned value; the check bytes are recomputed from
            // the still-masked bytes, which is what encode hashed.
            result = bytesToInt(applyMask(bytes));

            byte[] expectedCheckBytes = calcCheckBytes(bytes);
            for (int i=0; i<4; i++)
            {
                if (checkBytes[i] != expectedCheckBytes[i])
                {
                    result = -1;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            result = -1;
        }

        return result;
    }


    protected static String bEncode(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();

        // Packs 64 bits into eleven 6-bit digits, three bytes per four digits; buf[0] holds the
        // high nibble of bytes[0] plus two bits of bytes[4] that bDecode does not read back.
        int[] buf = new int[11];
        buf[10] = ( bytes[7]            & 0x3f     );
        buf[9] =  (((bytes[7] >> 6 & 3)) | (bytes[6] << 2 & 0x3c));
        buf[8] =  (((bytes[6] >> 4 & 15)) | (bytes[5] << 4 & 0x30));
        buf[7] =  ( (bytes[5] >> 2 & 0x3f));
        buf[6] =  ( (bytes[4] & 0x3f     ));
        buf[5] =  (((bytes[4] >> 6 & 3)) |  (bytes[3] << 2 & 0x3c));
        buf[4] =  (((bytes[3] >> 4 & 15)) | (bytes[2] << 4 & 0x30));
        buf[3] =  ( (bytes[2] >> 2 & 0x3f));
        buf[2] =  ( (bytes[1] & 0x3f     ));
        buf[1] =  (((bytes[1] >> 6 & 3)) | (bytes[0] << 2 & 0x3c));
        buf[0] =  (((bytes[0] >> 4 & 15)) | (bytes[4] << 4 & 0x30));

        // The table index depends on all eleven digits and is written first using TABLE[0], so the
        // decoder can find it before reading the rest.
        int table = selectTable(buf);

        sb.append(TABLE[0].charAt(table));
        for (int i=0; i<11; i++)
        {
            sb.append(TABLE[table].charAt(buf[i]));
        }

        return sb.toString();
    }

    /**
     * Sums the digits modulo 64, giving 0..63; digits summing to 130 pick table 2.
     */
    protected static int selectTable(int[] buf)
    {
        int table = 0;
        for (int i=0; i<11; i++)
        {
            table = (table + buf[i]) % 64;
        }

        return table;
    }

    protected static byte[] bDecode(String encoded)
    {
        // Only the first twelve characters are read; any further ones are ignored.
        byte[] decoded = new byte[8];

        int table = TABLE[0].indexOf(encoded.charAt(0));
        int buf[] = new int[11];

        for (int i=0; i<11; i++)
        {
            buf[i] = TABLE[table].indexOf(encoded.charAt(i+1));
        }

        // Each line reverses the matching shift in bEncode, turning groups of four digits back
        // into three bytes.
        decoded[7] =  (byte) ( buf[10] |  (buf[9] << 6 & 0xc0) );
        decoded[6] =  (byte) ((buf[9] >> 2 & 15) | (buf[8] << 4 & 0xf0));
        decoded[5] =  (byte) ((buf[8] >> 4 &  3) | (buf[7] << 2 & 0xfc));
        decoded[4] =  (byte) ( buf[6] |  (buf[5] << 6 & 0xc0) );
        decoded[3] =  (byte) ((buf[5] >> 2 & 15) | (buf[4] << 4 & 0xf0));
        decoded[2] =  (byte) ((buf[4] >> 4 &  3) | (buf[3] << 2 & 0xfc));
        decoded[1] =  (byte) ( buf[2] |  (buf[1] << 6 & 0xc0) );
        decoded[0] =  (byte) ((buf[1] >> 2 & 15) | (buf[0] << 4 & 0xf0));

        return decoded;
    }

    /**
     * Little-endian: 258 becomes {2, 1, 0, 0}.
     */
    protected static byte[] intToBytes(int intValue)
    {
        byte[] buf = new byte[4];

        for (int i=0; i<4; i++)
        {
            buf[i] = (byte) (( intValue >> (i*8) ) & 0xff);
        }

        return buf;
    }

    protected static int bytesToInt(byte[] bytes)
    {
        int intValue = 0;

        for (int i=0; i<4; i++)
        {
            intValue<<=8;
            // Adding 256 and taking %256 turns a signed byte such as -1 into 255 before it is
            // added.
            intValue += (bytes[3-i]+256)%256;
        }

        return intValue;
    }

    /**
     * Returns the same array that encode and decode read, not a copy.
     */
    protected static String[] getTables()
    {
        return TABLE;
    }

    protected static byte[] applyMask(byte[] data)
    {
        byte[] result = new byte[4];

        for (int i=0; i<4; i++)
        {
            result[i] = (byte) (data[i] ^ MASK[i]);
        }

        return result;
    }

    /**
     * Folds the 16-byte MD5 into four bytes by XORing each run of four consecutive bytes.
     */
    protected static byte[] calcCheckBytes(byte[] data)
    {
        byte[] md5full = DigestUtils.md5(data);

        byte[] md5 = new byte[4];
        for (int j=0; j<4; j++)
        {
            md5[j] = (byte) (md5full[j*4] ^ md5full[j*4+1] ^ md5full[j*4+2] ^  md5full[j*4+3]);
        }

        return md5;
    }

    /**
     * Prints the code for the integer given as the first argument.
     */
    public static void main(String[] args)
    {
        System.out.println("encode " + args[0] + " : " + encode(Integer.parseInt(args[0])));
    }
}
