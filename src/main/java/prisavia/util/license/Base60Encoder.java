/*
 * Encodes a non-negative BigInteger as text. The result is a 5-character base-60 checksum, two
 * digits naming the tables used, then the value as base-60 digits left-padded to 217. decode
 * reverses this and throws Base60EncodeException when the checksum does not match. encode keeps
 * its current table in the instance field MAP, which convert10to60 reads, so one instance must not
 * run encode from two threads at once.
 */
package prisavia.util.license;

import java.math.BigInteger;
import java.util.Random;

import prisavia.exception.license.Base60EncodeException;

public final class Base60Encoder
{
	private static final String []_code =
	{
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+=",
		"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789+="
	};

	private char []MAP;
	private static final int LICENSE_KEY_SIZE = 217;
	private static final int CHECK_SUM_SIZE = 5;
	private static final int NUM_CODES = 2;

	private static final BigInteger SIXTY = new BigInteger("60");
	private static final BigInteger MAGIC = new BigInteger("769414427");

	public final String encode(BigInteger i) throws Base60EncodeException
	{
		if(i.compareTo(BigInteger.ZERO) < 0)
		{
			throw new Base60EncodeException("invalid number.");
		}

		Random rand = new Random();
		// r1 and r2 each fall in 0 to NUM_CODES-1, so encode only ever picks from the first two
		// table entries.
		int r1 = new Float(rand.nextFloat() * NUM_CODES).intValue();
		int r2;

		// With two codes, the redraw loop ends with r2 as the other index of r1.
		while((r2 = new Float(rand.nextFloat() * NUM_CODES).intValue())
			== r1)
		{
			// draw again until the checksum table differs from the key table
		}

		MAP = new char[60];
		_code[r1].getChars(0, 60, MAP, 0);

		String base60 = convert10to60(i);

		while(base60.length() < LICENSE_KEY_SIZE)
		{
			// MAP[0] is the zero digit, so padding does not change the value. A value needing more
			// than 217 digits is not shortened.
			base60 = MAP[0] + base60;
		}

		_code[r2].getChars(0, 60, MAP, 0);

		// The checksum is below MAGIC, and 60^5 = 777,600,000 exceeds it, so it always fits in 5
		// digits.
		String sum = convert10to60(i.mod(MAGIC));

		while(sum.length() < CHECK_SUM_SIZE)
		{
			sum = MAP[0] + sum;
		}

		String encoded = "" + sum + r1 + r2 + base60;

		return encoded;
	}

	/**
	 * Recursive base-60 conversion, most significant digit first. For example, 3601 gives 60
	 * remainder 1; recursing on 60 gives 1 remainder 0, so the result is MAP[1] MAP[0] MAP[1].
	 * Values under 60 come out as two digits with a leading zero digit.
	 */
	private String convert10to60(BigInteger i)
	{
		BigInteger res = i.divide(SIXTY);
		BigInteger mod = i.mod(SIXTY);

		String str = null;

		if(res.compareTo(SIXTY) >= 0)
		{
			str = convert10to60(res);
		}
		else
		{
			str = new String(MAP, res.intValue(), 1);
		}

		return str + MAP[mod.intValue()];
	}

	public final BigInteger decode(String s) throws Base60EncodeException
	{
		if(s == null)
		{
			throw new Base60EncodeException("decode data is null.");
		}

		if(s.length() < CHECK_SUM_SIZE + NUM_CODES)
		{
			throw new Base60EncodeException("decode data is too short.");
		}

		String sum = s.substring(0, CHECK_SUM_SIZE);
		int pattern1;
		int pattern2;

		try
		{
			// Each table index is one decimal digit, so any digit 0 to 9 is accepted; a non-digit
			// becomes number format error.
			pattern1 =
				Integer.parseInt(String.valueOf(s.charAt(CHECK_SUM_SIZE)));
			pattern2 =
				Integer.parseInt(String.valueOf(s.charAt(CHECK_SUM_SIZE + 1)));
		}
		catch(NumberFormatException e)
		{
			throw new Base60EncodeException("number format error.");
		}

		StringBuffer sb = new StringBuffer();

		for(int i = CHECK_SUM_SIZE + NUM_CODES; i < s.length(); i++)
		{
			sb.append(s.charAt(i));
		}

		BigInteger org = BigInteger.ZERO;

		// Digits are read from the right, each multiplied by 60^i, using the body's table
		// pattern1.
		for(int i = 0; i < s.length() - (CHECK_SUM_SIZE + NUM_CODES); i++)
		{
			char c = sb.charAt(sb.length() - i - 1);
			BigInteger n = new BigInteger("" + _code[pattern1].indexOf(c));

			org = org.add(n.multiply(SIXTY.pow(i)));
		}

		int sum_value = 0;

		for(int i = 0; i < sum.length(); i++)
		{
			// The checksum is read with pattern2. Five base-60 digits stay below 2^31, so an int
			// holds it.
			sum_value = sum_value * 60 + _code[pattern2].indexOf(sum.charAt(i));
		}

		if(org.mod(MAGIC).intValue() != sum_value)
		{
			throw new Base60EncodeException("checksum error.");
		}

		return org;
	}

}
