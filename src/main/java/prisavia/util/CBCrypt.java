/*
 * Decodes a string written in a 47-symbol alphabet. The last character picks the starting index
 * into keyA and keyB, and the second-last character is a checksum. The remaining characters decode
 * to characters that, taken two at a time as a hexadecimal number, give one output character each.
 * Any format, symbol or checksum mismatch yields null.
 */
package prisavia.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * クッキーの暗号文字列を復号化するクラスです。
 * 
 */
public class CBCrypt {
  private static Log log = LogFactory.getLog(CBCrypt.class);
  final int modKey = 47;
  final int keyA[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1 };
  final int keyB[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  private int asc(String chr) {
    return chr.codePointAt(0);
  }

  private String chr(int codePoint) {
    return Character.toString(Character.toChars(codePoint)[0]);
  }

  private String numToChar(int src) {
    // Values 0 to 25 map to A-Z and 26 to 46 map to a-u, with I, O and l swapped for v, w and x;
    // for example 37 gives 'l', returned as "x".
    int num = (src < 26) ? src + asc("A") : (src - 26) + asc("a");
    String dest = chr(num);
    if (dest.equals("I")) {
      return "v";
    } else if (dest.equals("O")) {
      return "w";
    } else if (dest.equals("l")) {
      return "x";
    }
    return dest;
  }

  private int charToNum(String src) {
    // Inverse of numToChar: A-Z give 0-25, a-u give 26-46, and v, w and x give 8, 14 and 37; any
    // other character, including y, z and digits, gives -1.
    int dest = asc(src);
    // A-Z
    if (dest >= asc("A") && dest <= asc("Z")) {
      dest = dest - asc("A");
    } else if (dest >= asc("a") && dest <= asc("u")) {
      dest = dest - (asc("a") - 26);
    } else if (src.equals("v")) {
      dest = asc("I") - asc("A");
    } else if (src.equals("w")) {
      dest = asc("O") - asc("A");
    } else if (src.equals("x")) {
      dest = (asc("l") - asc("a")) + 26;
    } else {
      dest = -1;
    }
    return dest;
  }

  public String decrypt2(String encrypt) {
    String decrypt = new String();
    int length = encrypt.length();
    // Lengths below 2 or odd give null; length 2 holds only the checksum and key characters and
    // returns an empty string without checking either.
    if (length < 2) {
      return null;
    } else if ((length % 2) != 0) {
      return null;
    } else if (length == 2) {
      return decrypt;
    }

    // The last character selects the first key index, which must be 0 to 23 to fit keyA and keyB.
    int key = charToNum(encrypt.substring(length - 1));
    if (key < 0 || key >= 24) {
      return null;
    }

    int sum = 0;
    String buffer = "";
    int offset;
    // Stops before length - 2, so for length 6 offsets 0 to 3 are data, yielding two output
    // characters, and offset 4 is left for the checksum.
    for (offset = 0; ((offset + 2) < length);) {
      // The key index wraps from 23 back to 0 for long input.
      if (key >= 24 /* keyA.length */) {
        key = 0;
      }
      // The inverse search starts at j = 2, so for a keyA entry of 1 it ends at j = 48, since 48
      // mod 47 is 1.
      int j, result, val;
      // keyA[key] の mod 47 における逆元を求める
      for (j = 2; ((keyA[key] * j) % 47) != 1; j++) {
      }

      result = charToNum(encrypt.substring(offset, offset + 1));
      if (result == -1) {
        return null /* invalid char */;
      }

      // Undoes the keyB shift and the keyA multiply mod 47, then offsets from '0', so results 1 to
      // 10 give '0' to '9' and 18 to 23 give 'A' to 'F'.
      result = ((result + 47 - keyB[key]) * j) % 47;
      val = asc("0") + result - 1;
      buffer = buffer + chr(val);
      // The checksum sums the decoded character codes, not the input symbol values.
      sum = sum + val;
      // Every two decoded characters are read as a hex number, so "41" becomes 0x41, one output
      // character; Integer.parseInt throws NumberFormatException if they are not hex digits.
      if (buffer.length() == 2) {
        decrypt = decrypt + chr(Integer.parseInt(buffer, 16));
        buffer = "";
      }
      offset++;
      key++;
    }

    String chr;
    chr = encrypt.substring(offset, offset + 1);
    // offset now points at the second-last character, which must equal numToChar of the sum mod
    // 47.
    if (!chr.equals(numToChar(sum % 47))) {
      return null;
    }

    return decrypt;
  }
}
