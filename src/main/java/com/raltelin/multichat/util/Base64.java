package com.raltelin.multichat.util;

/**
 * Provides Base64 encoding and decoding as defined by RFC 2045.
 */
public class Base64 {

	/**
	 * The Base64 alphabet as specified in Table 1 of RFC 2045.
	 */
	private static char[] ALPHABET;

	/**
	 * Translates a Base64 value to either its 6-bit reconstruction value
	 * or a negative number indicating some other meaning.
	 **/
	private static byte[] DECODE_TABLE;

	static {
		
		// Static code to initialize the above arrays.
		ALPHABET = new char[64];
		// Positions: A-Z 0-25, a-z 26-51, 0-9 52-61, '+' 62, '/' 63.
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}

		for (char c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}

		for (char c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}

		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';

		DECODE_TABLE = new byte[128];

		// Every ASCII code not in the alphabet, '=' included, maps to -1 and is rejected.
		for (int j = 0; j < DECODE_TABLE.length; j++) {
			DECODE_TABLE[j] = -1;
		}

		for (int k = 0; k < ALPHABET.length; k++) {
			DECODE_TABLE[ALPHABET[k]] = (byte) k;
		}
	}

	/**
	 * Decodes the specified Base64 data as specified in RFC 2045.
	 * @param encoded the Base64 encoded data
	 * @return the decoded data.
	 * @throws IllegalArgumentException if <code>encoded</code> is not a multiple of 4 characters
	 *     or contains characters outside of the Base64 alphabet.
	 */
	public static byte[] decodeString(String encoded) {
		return decodeChars(encoded.toCharArray());
	}

	/**
	 * Decodes the specified Base64 data as specified in RFC 2045.
	 * @param encoded the Base64 encoded data.
	 * @return the decoded data.
	 * @throws IllegalArgumentException if <code>encoded</code> is not a multiple of 4 characters
	 */
	public static byte[] decodeChars(char[] encoded) {
		
		int sLen = encoded.length;
		
		if (sLen % 4 != 0) {	
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}

		// Trailing '=' are dropped before sizing: "TQ==" gives sLen 2 and bufLen 2*3/4 = 1.
		while ((sLen > 0) && (encoded[sLen - 1] == '=')) {
			sLen--;
		}
		
		int bufLen = (sLen * 3) / 4;
		byte[] out = new byte[bufLen];
		int pos = 0;
		int i = 0;
		while (i < sLen) {
			char s0 = encoded[i++]; // Cannot be end of string
			char s1 = encoded[i++]; // Cannot be end of string

			char s2;
			if (i < sLen) {	
				s2 = encoded[i++];
			} else {
				// A missing character counts as 'A' (value 0), so it adds only zero bits, and
				// bufLen cuts off the bytes it would form.
				s2 = 'A';
			}
			
			char s3;
			if (i < sLen) {	
				s3 = encoded[i++];
			} else {
				s3 = 'A';
			}
			
			// Checked first because the decode table has only 128 entries.
			if ((s0 > 127) || (s1 > 127) || (s2 > 127) || (s3 > 127)) {	
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			byte b0 = DECODE_TABLE[s0];
			byte b1 = DECODE_TABLE[s1];
			byte b2 = DECODE_TABLE[s2];
			byte b3 = DECODE_TABLE[s3];
			if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0)) {	
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			// Example "TWFu": 19, 22, 5, 46 give c0 = 76|1 = 77, c1 = 96|1 = 97, c2 = 64|46 = 110.
			int c0 = (b0 << 2) | (b1 >>> 4);
			int c1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int c2 = ((b2 & 3) << 6) | b3;
			out[pos++] = (byte) c0;
			
			if (pos < bufLen) {	
				out[pos++] = (byte) c1;
			}
			
			if (pos < bufLen) {	
				out[pos++] = (byte) c2;
			}
		}
		return out;
	}

	/**
	 * Encodes the specified data into a char array using Base64
	 *     as specified by RFC 2045.
	 * @param data the data to convert.
	 * @return the character array containing the encoded data.
	 */
	public static char[] encodeBytes(byte[] data) {
		return encodeBytesWithLength(data, data.length);
	}

	/**
	 * Encodes the specified data into a char array using 
	 *      Base64 as specified by RFC 2045.
	 * @param data the data to convert
	 * @param dataLen the number of bytes of data to encode
	 * @return the character array containing the Base64 encoded data.
	 */
	public static char[] encodeBytesWithLength(byte[] data, int dataLen) {
		
		// Only the first dataLen bytes are read; dataLen must not exceed data.length.
		int numFullGroups = dataLen / 3;
		int numTrailingBytes = dataLen % 3;
		// Rounds up to whole 4-character groups: 4 bytes give 8 characters.
		int encLen = 4 * ((dataLen + 2) / 3);
		
		char out[] = new char[encLen];
		int curDataPos = 0;
		int encPos = 0;
		for (int i = 0; i < numFullGroups; i++) {
			
			// Masking keeps negative bytes from sign-extending into the index.
			int d1 = data[curDataPos++] & 0xff;
			int d2 = data[curDataPos++] & 0xff;
			int d3 = data[curDataPos++] & 0xff;
			
			// Encode the data in 4 chars.
			out[encPos++] = ALPHABET[d1 >>> 2];	
			out[encPos++] = ALPHABET[((d1 & 3) << 4) | (d2 >>> 4)];
			out[encPos++] = ALPHABET[((d2 & 0xf) << 2) | (d3 >>> 6)];
			out[encPos++] = ALPHABET[d3 & 0x3f];
		}
		
		// One leftover byte gives two characters and "==", two leftover bytes give three
		// characters and "=".
		switch (numTrailingBytes) {
			
			case 1:
				
				int d1 = data[curDataPos++] & 0xff;
				out[encPos++] = ALPHABET[d1 >>> 2];	
				out[encPos++] = ALPHABET[(d1 & 3) << 4];
				out[encPos++] = '=';
				out[encPos++] = '=';
				break;
				
			case 2:
				
				d1 = data[curDataPos++] & 0xff;
				int d2 = data[curDataPos++] & 0xff;
				out[encPos++] = ALPHABET[d1 >>> 2];
				out[encPos++] = ALPHABET[((d1 & 3) << 4) | (d2 >>> 4)];
				out[encPos++] = ALPHABET[(d2 & 0xf) << 2];
				out[encPos++] = '=';
				break;
		}
		
	   return out;
	}
}
