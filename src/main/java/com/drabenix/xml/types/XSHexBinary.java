/*
 * Holds an XML Schema hexBinary value as hex text in a character array, decoding it to bytes only
 * on request and caching them until the text changes. Bytes given to attach are encoded to hex
 * through a per-instance encoder, and getBytes decodes the trimmed text through a per-instance
 * decoder, both created on first use. validate accepts blank text or an even number of characters
 * that are all hex digits, and castFrom runs it after taking text, another hex value or the bytes
 * of a base64 value. Comparison ignores letter case, and the canonical form upper-cases letters.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.io.HexDecoder;
import com.drabenix.util.io.HexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XSHexBinary extends XSAnyAtomicType
{
    /**
     * inCanonicalForm maps a lower-case letter c to CANONICAL_LETTERS[c - 'a'], so 'c' becomes
     * index 2, 'C'.
     */
    private static char[] CANONICAL_LETTERS = "ABCDEF".toCharArray();
    private HexEncoder m_hexEncoder;
    private HexDecoder m_hexDecoder;
    /**
     * Decoded bytes cached by getBytes; null means not decoded yet, and makeDirty resets it.
     */
    private byte[] m_raw;
    private static final byte[] EMPTY = new byte[0];

    public XSHexBinary()
    {
    }

    public XSHexBinary(byte[] hexBinary)
    {
        attach(hexBinary);
    }

    public XSHexBinary(char[] source, int offset, int length) {
        super(source, offset, length);
    }

    public XSHexBinary(CharArrayReference reference)
    {
        super(reference);
    }

    public XSHexBinary(String s)
    {
        super(s);
    }

    protected XSHexBinary(XSHexBinary rhs, boolean copy)
    {
        super(rhs, copy);
    }

    public int compare(TypedValue typedValue)
            throws TLException
    {
        assert (typedValue != null);
        assert ((typedValue instanceof XSHexBinary));
        int lhsIndex = this.m_offset;
        int lhsEnd = lhsIndex + this.m_length;
        int rhsIndex = typedValue.getOffset();
        int rhsEnd = rhsIndex + typedValue.length();
        char[] lhsArray = this.m_source;
        char[] rhsArray = typedValue.getArray();
        while ((lhsIndex < lhsEnd) && (rhsIndex < rhsEnd))
        {
            // compare case-insensitively by folding upper-case hex letters to lower case
            char lhsCharacter = lhsArray[lhsIndex++];
            // Adding the space character, value 32, turns 'A' to 'F' into 'a' to 'f'; "0A" against
            // "0b" then compares 'a' with 'b' and returns -1.
            if ((lhsCharacter >= 'A') && (lhsCharacter <= 'F'))
                lhsCharacter += ' ';
            char rhsCharacter = rhsArray[rhsIndex++];
            if ((rhsCharacter >= 'A') && (rhsCharacter <= 'F'))
                rhsCharacter += ' ';
            if (lhsCharacter < rhsCharacter)
                return -1;
            if (lhsCharacter > rhsCharacter)
                return 1;
        }
        // When one text is a prefix of the other, the shorter one is smaller; the lengths here
        // include any surrounding blanks.
        if (this.m_length < typedValue.length())
            return -1;
        if (this.m_length > typedValue.length())
            return 1;
        return 0;
    }

    public int getSchemaLength()
    {
        // Two hex characters encode one byte, so "0AFF" has a length of 2. The blanks around
        // are not counted.
        return (rightTrim() + 1 - leftTrim()) >> 1;
    }

    public void makeDirty()
    {
        super.makeDirty();
        this.m_raw = null;
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSHexBinary(this, copy);
    }

    public final void attach(byte[] decoded)
    {
        if (decoded == null)
        {
            makeEmpty();
        }
        else
        {
            HexEncoder encoder = getHexEncoder();
            int i = 0;
            int charsAvailable = 0;
            UnsyncStringBuffer entireResult = new UnsyncStringBuffer();
            CharArrayReference encoded = null;
            // encode returns how many input bytes it consumed in a call, so the loop advances by
            // that count and appends each chunk of hex characters.
            while (i < decoded.length)
            {
                charsAvailable = encoder.encode(decoded, i, decoded.length
                        - i);
                i += charsAvailable;
                encoded = encoder.getEncodedBytes();
                entireResult.write(encoded.getArray(), encoded.getOffset(),
                        encoded.getLength());
            }
            // end emits any characters still held by the encoder; an empty byte array skips the
            // loop and attaches only this output.
            encoder.end();
            encoded = encoder.getEncodedBytes();
            entireResult.write(encoded.getArray(), encoded.getOffset(), encoded
                    .getLength());
            attach(entireResult);
        }
    }

    public final boolean validate(TypeContext context)
    {
        boolean result = true;
        int offset = leftTrim();
        int length = rightTrim() + 1;

        // Blank text holds no bytes, and is valid.
        if (offset != UNSET)
        {
            // Two hex characters make one byte, so an odd count such as "0AF" fails before any
            // character is checked.
            if ((length > offset) && (((length - offset) & 0x1) != 0))
                result = false;
            while (result && (offset < length))
                result = CharacterClasses
                        .isHexidecimalCharacter(this.m_source[offset++]);
        }
        return result;
    }

    protected void initialize()
    {
        this.m_typeId = 28;
    }

    public void castFrom(TypeContext context, TypedValue source)
            throws TLException
    {
        switch (source.getTypeId())
        {
            case 28:
                castAttach((XSHexBinary)source, false);
                break;
            case 11:
                attach(((XSBase64Binary)source).getBytes());
                break;
            case 1:
            case 2:
            case 4:
            case 20:
            case 21:
            case 29:
            case 30:
            case 31:
            case 34:
            case 36:
            case 37:
            case 39:
            case 40:
            case 43:
            case 48:
            case 50:
            case 57:
            case 58:
                attach(source.getArray(), source.getOffset(), source.getLength());
                break;
            default:
                illegalCast(source);
        }

        if (!isEmpty())
        {
            if (!validate())
                invalidCast(source);
            validateExtended();
        }
    }

    public void inCanonicalForm(TypedValue result)
    {
        int offset = leftTrim();

        // Blank text gives an empty result.
        if (offset == -1)
        {
            result.attach(EMPTY_STRING, 0, 0);
        }
        else
        {
            int last = rightTrim() + 1;
            int length = last - offset;
            boolean noLowerCase = true;

            int i = offset;
            // Digits and 'A' to 'F' all sort below 'a', so one character at or above 'a' means a
            // lower-case letter must be rewritten.
            while (noLowerCase && (i < last))
                noLowerCase = this.m_source[i++] < 'a';
            if (noLowerCase)
            {
                // With no lower-case letter the trimmed range is already canonical; when result is
                // this value, it is narrowed in place instead of being reattached.
                if (result == this)
                {
                    this.m_offset = offset;
                    this.m_length = length;
                }
                else
                {
                    result.attach(this.m_source, offset, length);
                }
            }
            else
            {
                UnsyncStringBuffer buffer = new UnsyncStringBuffer(length);
                while (offset < last)
                {
                    char c = this.m_source[offset++];
                    // Only validated text may reach here, since a character past 'f' would index
                    // outside CANONICAL_LETTERS.
                    if (c >= 'a')
                        c = CANONICAL_LETTERS[(c - 'a')];
                    buffer.append(c);
                }
                result.attach(buffer.getArray(), buffer.getOffset(), length);
            }
        }
    }

    public String dumpString()
    {
        if (isEmpty())
        {
            return null;
        }

        ensureSerialized();
        UnsyncStringBuffer buffer = new UnsyncStringBuffer();
        // Splits the text into groups of 16 characters joined by single spaces; 40 characters give
        // 16, a space, 16, a space, then 8, with no trailing space.
        for (int i = 0; i < this.m_length; i+= 16)
        {
            int numChars = Math.min(16, this.m_length - i);
            buffer.append(this.m_source, this.m_offset + i, numChars);
            if(i+16 < this.m_length)
                buffer.append(' ');
        }
        return buffer.toString();
    }

    public byte[] getBytes() throws IOException
    {
        if (null == this.m_raw)
        {
            // Blank or empty text decodes to the shared EMPTY array; every caller gets the cached
            // array itself, not a copy.
            if (isEmpty() || leftTrim() == UNSET)
            {
                this.m_raw = EMPTY;
            }
            else
            {
                int start = leftTrim();
                int end = rightTrim() + 1;
                HexDecoder decoder = getHexDecoder();
                ByteArrayOutputStream entireResult =
                        new ByteArrayOutputStream();
                // The reused decoder is reset before each decode so no state from an earlier call
                // carries over.
                decoder.init();
                while (start < end)
                {
                    int consumed = decoder.decode(
                            this.m_source, start, end - start);
                    start += consumed;
                    ByteArrayReference decoded =
                            decoder.getEncodedCharacters();
                    entireResult.write(decoded.getArray(),
                            decoded.getOffset(), decoded.getLength());
                }
                this.m_raw = entireResult.toByteArray();
            }
        }
        return this.m_raw;
    }

    private HexEncoder getHexEncoder()
    {
        if (null == this.m_hexEncoder)
        {
            this.m_hexEncoder = new HexEncoder();
        }
        return this.m_hexEncoder;
    }

    public HexDecoder getHexDecoder()
    {
        if (null == this.m_hexDecoder)
        {
            this.m_hexDecoder = new HexDecoder();
        }
        return this.m_hexDecoder;
    }
}
