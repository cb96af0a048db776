package app.comic;

import java.io.UnsupportedEncodingException;

final class Base64Codec {

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final byte[] ALPHABET = {
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
        (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
        (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
        (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
        (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
        (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
        (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    /**
     * Decodes Base64 data into octets
     *
     * @param encoded string containing Base64 data
     * @return Array containing decoded data, or null if the input is invalid.
     */
    public static byte[] decode(String encoded) {
        int encodedLength = encoded.length();

        // Calculate last character of the string that is not a padding character
        int i;
        for (i = encodedLength; i > 0; i--) {
            char ch = encoded.charAt(i - 1);
            // These are '=', '\n', '\r', space and tab. They are stripped from the end only.
            // Whitespace inside the string is skipped in the loop below.
            if (ch == 61 || ch == 10 || ch == 13 || ch == 32 || ch == 9) {
                continue;
            }
            break;
        }

        // Allocate output array of maximum size
        int outputArrayLength = (int) ((long) i * 6 / 8L);
        byte[] output = new byte[outputArrayLength];

        int buffer = 0;
        int nbits = 0;
        int outputOffset = 0;

        // j indexes the input characters; nbits counts the 6-bit parts processed.
        for (int j = 0; j < i; j++) {
            char c = encoded.charAt(j);
            byte value;

            if ('A' <= c && c <= 'Z') {
                value = (byte) (c - 'A');
            } else if ('a' <= c && c <= 'z') {
                value = (byte) (c - 'a' + 26);
            } else if ('0' <= c && c <= '9') {
                value = (byte) (c - '0' + 52);
            } else if (c == '+' || c == '-') {
                value = 62;
            } else if (c == '/' || c == '_') {
                value = 63;
            } else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            } else {
                // Any other character makes the whole input invalid.
                return null;
            }

            // Only the low 24 bits matter. The casts below take bits 16 to 23, 8 to 15 and 0 to 7,
            // so older bits shifted past 24 are ignored.
            buffer = (buffer << 6) | value;
            nbits++;

            // Decoded every 4 tokens
            if (nbits % 4 == 0) {
                output[outputOffset++] = (byte) (buffer >> 16);
                output[outputOffset++] = (byte) (buffer >> 8);
                output[outputOffset++] = (byte) buffer;
            }
        }

        // Handle last tokens
        int leftOverNbits = nbits % 4;
        if (leftOverNbits == 1) {
            // A single leftover 6-bit part cannot form a byte
            return null;
        } else if (leftOverNbits == 2) {
            // Two characters hold 12 bits, and their top 8 form one byte. For "QQ", buffer is
            // 1040, 1040 << 12 >> 16 = 65, and the byte is 'A'.
            buffer = (buffer << 12) >> 16;
            output[outputOffset++] = (byte) buffer;
        } else if (leftOverNbits == 3) {
            // Three characters hold 18 bits. Shifting to 24 bits gives two full bytes, and the
            // last 2 bits are dropped.
            buffer = buffer << 6;
            output[outputOffset++] = (byte) (buffer >> 16);
            output[outputOffset++] = (byte) (buffer >> 8);
        }

        // Check if we got the exact size
        if (outputOffset == outputArrayLength) {
            return output;
        }
        byte[] trimmedOutput = new byte[outputOffset];
        System.arraycopy(output, 0, trimmedOutput, 0, outputOffset);
        return trimmedOutput;
    }

    /**
     * Encodes octets into Base64
     *
     * @param binaryData Array containing binaryData
     * @return Encoded Base64 array
     */
    public static String encode(byte[] binaryData) {
        return encodeWithAlphabet(binaryData, ALPHABET);
    }

    private static String encodeWithAlphabet(byte[] binaryData, byte[] alphabet) {
        // Ensure buffers are sufficiently large to handle output (+2 covers special cases)
        int binaryDataLength = binaryData.length;
        // Rounds up to whole 4-character groups. Four bytes give 8 characters, and an empty array
        // gives "".
        byte[] buffer = new byte[(binaryDataLength + 2) / 3 * 4];

        int i;
        int iterator;

        for (iterator = 0, i = 0; i < binaryDataLength - binaryDataLength % 3; i += 3) {
            // Encode bytes in multiples of 3 to Base64
            buffer[iterator++] = alphabet[(binaryData[i] & 0xff) >> 2];
            buffer[iterator++] = alphabet[((binaryData[i] & 3) << 4) | ((binaryData[i + 1] & 0xff) >> 4)];
            buffer[iterator++] = alphabet[((binaryData[i + 1] & 0xf) << 2) | ((binaryData[i + 2] & 0xff) >> 6)];
            buffer[iterator++] = alphabet[(binaryData[i + 2] & 0x3f)];
        }
        // Encode the 1 or 2 leftover bytes with padding
        int leftOverNbits = binaryDataLength % 3;
        if (leftOverNbits == 1) {
            // One byte becomes two characters plus "==". For example, 0x4D becomes "TQ==".
            buffer[iterator++] = alphabet[(binaryData[i] & 0xff) >> 2];
            buffer[iterator++] = alphabet[(binaryData[i] & 3) << 4];
            buffer[iterator++] = '=';
            buffer[iterator++] = '=';
        } else if (leftOverNbits == 2) {
            buffer[iterator++] = alphabet[(binaryData[i] & 0xff) >> 2];
            buffer[iterator++] = alphabet[((binaryData[i] & 3) << 4) | ((binaryData[i + 1] & 0xff) >> 4)];
            buffer[iterator++] = alphabet[(binaryData[i + 1] & 0xf) << 2];
            buffer[iterator++] = '=';
        }
        try {
            return new String(buffer, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            // Should never get here.
            throw new AssertionError(ex);
        }
    }
}
