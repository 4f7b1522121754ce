/*
 * Checks the type factory, string and name types, URIs, binary encodings, qualified names, lists,
 * node and unique ids, comparison filters, error messages and user-defined validation. Most checks
 * build a value from text by numeric type id and then test validate, asString or a cast to another
 * id. Qualified names resolve their prefixes through the NAMESPACES context, so the namespace URI
 * and the comparisons depend on that context's resolve method. The unique-id checks write ids to a
 * stream and read them back, and one check loads the factory classes in a fresh class loader to
 * test static setup.
 */
package com.drabenix.xml.types;

import static com.drabenix.xml.types.DateTimeTest.cast;
import static com.drabenix.xml.types.DateTimeTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.types.compare.TypedValueFilter;
import com.drabenix.xml.types.uniqueids.SimpleUniqueIdFactory;
import com.drabenix.xml.types.uniqueids.UniqueIdFactory;

import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class NamesAndIdsTest
{
    /** A context that binds the prefix "p" and the default namespace. */
    private static final TypeContext NAMESPACES = new Context()
    {
        // Apart from resolve, these members return their argument, null or a fixed 10.
        public BufferAllocator getBufferAllocator() { return null; }
        public XSDate getCurrentDate(XSDate date) { return date; }
        public XSDateTime getCurrentDateTime(XSDateTime time) { return time; }
        public XSDayTimeDuration getCurrentTimezone(XSDayTimeDuration timezone) { return timezone; }
        public XSTime getCurrentTime(XSTime time) { return time; }
        public int getSignificantDigits() { return 10; }

        // A null prefix stands for the default namespace and "p" maps to urn:p; any other prefix
        // throws, and the q:local check expects this to end as a failed validation.
        public CharArrayReference resolve(CharArrayReference prefix) throws TLException
        {
            if (prefix == null) return new CharString("urn:default");
            if (prefix.toString().equals("p")) return new CharString("urn:p");
            throw new TypeException("unbound", prefix.toString());
        }
    };

    @Test
    public void factoryMakesValuesForEveryTypeId() throws Exception
    {
        TypedValue value = TypedValueFactory.typedValueFor(32, new CharString("42"));
        assertTrue(value.validate());
        // Each listed id must give a value that reports the same id, and DataTypes.NAMES[id] names
        // the failing id in the message. Ids 6 to 9 and 56 are not in the list.
        for (int id : new int[] { 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 57, 58 })
            assertEquals(DataTypes.NAMES[id].toString(), id, TypedValueFactory.typedValueFor(id).getTypeId());
        // The template reuses one instance per id: the second call returns the same object, which
        // now holds "2".
        TypedValueTemplate template = new TypedValueTemplate();
        TypedValue first = template.typedValueFor(33, new CharString("1"));
        assertSame(first, template.typedValueFor(33, new CharString("2")));
        assertEquals("2", first.toString());
    }

    @Test
    public void validatesAndCastsStringsAndNames() throws Exception
    {
        // Id 37 rejects a colon; id 36 accepts a colon but rejects a leading digit and empty text.
        assertTrue(value(37, "abc").validate());
        assertFalse(value(37, "a:b").validate());
        assertTrue(value(36, "a:b").validate());
        assertFalse(value(36, "1a").validate());
        assertFalse(value(36, "").validate());
        assertFalse(TypedValueFactory.typedValueFor(37).castableFrom(value(48, "")));
        // Id 43 rejects a tab; id 50 rejects a leading space but accepts a single inner space.
        assertFalse(value(43, "a\tb").validate());
        assertFalse(value(50, " a").validate());
        assertTrue(value(50, "a b").validate());
        // Id 39 accepts a leading digit, a hyphen and a dot, but not a space.
        assertTrue(value(39, "1-a.b").validate());
        assertFalse(value(39, "a b").validate());
        // A double inner space is valid for id 43, but such a value is still not castable to id
        // 50.
        TypedValue spaced = value(43, "a  b");
        assertTrue(spaced.validate());
        assertFalse(TypedValueFactory.typedValueFor(50).castableFrom(spaced));
        assertEquals("2005", cast(43, value(26, "2005")).toString());
        // The id 10 value is trimmed and its inner spaces are escaped as %20 when cast to id 48.
        assertEquals("a%20b%20c", cast(48, value(10, " a b c ")).toString());
        assertEquals("---05", cast(50, value(23, "---05")).toString());
    }

    @Test
    public void validatesUris()
    {
        // Spaces inside a URI, and empty text, are accepted; a percent sign followed by non-hex
        // characters is not.
        assertTrue(value(10, " http://example.com/a b ").validate());
        assertTrue(value(10, "").validate());
        assertFalse(value(10, "%zz").validate());
    }

    @Test
    public void encodesBinaryData() throws Exception
    {
        XSHexBinary hex = new XSHexBinary(new byte[] { (byte) 0xCA, (byte) 0xFE });
        // Hex output is upper case, and lower-case input parses to the same bytes.
        assertEquals("CAFE", hex.toString());
        assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE }, ((XSHexBinary) value(28, "cafe")).getBytes());
        XSBase64Binary base64 = new XSBase64Binary(new byte[] { 1, 2, 3, 4 });
        assertEquals("AQIDBA==", base64.toString());
        // Whitespace inside base64 text is ignored when decoding.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ((XSBase64Binary) value(11, "AQID BA==")).getBytes());
        assertTrue(value(11, "QQ==").validate());
        // In QQ== the unused low bits of the last character are zero; in QR== they are not, so it
        // is rejected. Padding in the middle is rejected too.
        assertFalse(value(11, "QR==").validate());
        assertFalse(value(11, "SGk=SGk=").validate());
        // Text made only of whitespace is valid for both encodings, and empty hex gives zero
        // bytes.
        assertTrue(value(11, "   ").validate());
        assertTrue(value(28, "  ").validate());
        assertEquals(0, ((XSHexBinary) value(28, "")).getBytes().length);
        // An odd number of hex digits cannot form whole bytes.
        assertFalse(value(28, "ABC").validate());
        assertEquals("0AFF", value(28, "0aff").asString());
        // The three bytes 41 42 43 go both ways between hex and base64 as QUJD.
        assertEquals("QUJD", cast(11, value(28, "414243")).toString());
        assertEquals("414243", cast(28, value(11, "QUJD")).asString());
        // getSchemaLength counts decoded bytes, not characters: QUJD gives 3, "AQID BA==" gives 4,
        // and " 0aff " gives 2.
        assertEquals(3, value(11, "QUJD").getSchemaLength());
        assertEquals(4, value(11, "AQID BA==").getSchemaLength());
        assertEquals(2, value(28, " 0aff ").getSchemaLength());
    }

    @Test
    public void resolvesQualifiedNames() throws Exception
    {
        // Validation resolves the prefix to urn:p. After attach("plain"), the name has no prefix,
        // so it resolves to the default namespace.
        XSQName name = (XSQName) value(46, "p:local");
        assertTrue(name.validate(NAMESPACES));
        assertEquals("urn:p", name.getNamespaceURI().toString());
        name.attach("plain");
        assertTrue(name.validate(NAMESPACES));
        assertEquals("urn:default", name.getNamespaceURI().toString());
        // The unbound prefix q fails, and a notation whose local part starts with a digit fails
        // even though p is bound.
        assertFalse(((XSQName) value(46, "q:local")).validate(NAMESPACES));
        assertFalse(((XSNotation) value(44, "p:1a")).validate(NAMESPACES));

        XSQName prefixed = new XSQName(new CharString("a:b"));
        // setPrefix replaces only the prefix, and a later attach parses a new prefix from the
        // text.
        prefixed.setPrefix(new CharString("c"));
        assertEquals("c:b", prefixed.toString());
        prefixed.attach("d:e");
        assertEquals("d", prefixed.getPrefix().toString());
        // Built from a namespace and a local name, this value has no prefix, so it prints only
        // "local". It still compares equal to the resolved p:local, because both have the same
        // namespace and local name.
        XSQName built = new XSQName(new CharString("urn:p"), new CharString("local"));
        assertEquals("local", built.toString());
        assertEquals(0, built.compare(name("p:local")));
        XSQName blanks = name(" p:local ");
        assertEquals("p:local", blanks.asString());
        assertEquals(0, blanks.compare(name("p:local")));
        // The window at offset 3 with length 7 selects "p:local" out of "<a p:local".
        XSQName inner = new XSQName(new CharString("<a p:local".toCharArray(), 3, 7));
        assertTrue(inner.validate(NAMESPACES));
        assertEquals("local", ((XSQName) inner.copyValue(true)).getLocalName().toString());
        assertEquals("local", new XSNotation(new CharString("urn:n"), new CharString("local")).toString());

        // One table gives the same id for the same namespace and local name. "local" resolves to
        // urn:default, so it gets a different id.
        QNameTable table = new QNameTable();
        assertEquals(built.getNameUniqueId(table), name("p:local").getNameUniqueId(table));
        assertNotEquals(built.getNameUniqueId(table), name("local").getNameUniqueId(table));
    }

    /**
     * Validates against NAMESPACES so that the namespace URI is set before the name is compared or
     * used in a table.
     */
    private static XSQName name(String text)
    {
        XSQName name = (XSQName) value(46, text);
        assertTrue(name.validate(NAMESPACES));
        return name;
    }

    @Test
    public void handlesLists() throws Exception
    {
        // Runs of whitespace separate the three tokens, and getItemAt counts from 1, so index 2 is
        // "bb".
        XSList tokens = (XSList) value(40, " a  bb c ");
        assertTrue(tokens.validate());
        assertEquals(3, tokens.getItemCount());
        assertEquals("bb", tokens.getItemAt(2).toString());
        // Forty items attached from an array must all be kept, with the last one at index 40.
        String[] items = new String[40];
        Arrays.fill(items, "item-with-a-long-name");
        XSNMTokens built = new XSNMTokens();
        built.attach(items);
        assertEquals(40, built.getItemCount());
        assertEquals("item-with-a-long-name", built.getItemAt(40).toString());
        assertTrue(built.validate());
        // Lists with different spacing between the same items compare equal.
        assertEquals(0, value(31, "a b").compare(value(31, "a  b")));
        assertEquals("a b", cast(20, value(48, "a b")).toString());
        // Casting "x y" to id 31 splits the text into two items.
        assertEquals(2, ((XSList) cast(31, value(48, "x y"))).getItemCount());
        assertArrayEquals(new String[] { "aa", "bb" }, ((XSListOfX) listOfX("aa bb").copyValue(true)).getItems());
        // Items are compared in order, and "aa" sorts before "zz", so the result is -1.
        assertEquals(-1, listOfX("aa bb").compare(listOfX("zz bb")));
    }

    /**
     * Marks each item by start and end offset in the attached text, here 0 to 2 and 3 to 5, so the
     * input must be two 2-character items with one space between them.
     */
    private static XSListOfX listOfX(String twoItems)
    {
        XSListOfX list = new XSListOfX();
        list.attach(twoItems);
        list.add(0, 2, null);
        list.add(3, 5, null);
        return list;
    }

    @Test
    public void ordersAndStoresNodeIds() throws Exception
    {
        SimpleNodeId three = new SimpleNodeId(3);
        assertTrue(three.isBefore(new SimpleNodeId(4)));
        // Node ids are ordered by index, and next and previous move the index by one.
        assertEquals(1, three.compareTo((Object) new SimpleNodeId(2)));
        assertEquals(4, ((SimpleNodeId) three.getNext()).getIndex());
        assertEquals(2, ((SimpleNodeId) three.getPrevious()).getIndex());
        StringWriter out = new StringWriter();
        // The written form of 70000 is six characters long; the reader skips the first two before
        // read parses the index.
        new SimpleNodeId(70000).write(out);
        assertEquals(6, out.toString().length());
        StringReader in = new StringReader(out.toString());
        in.skip(2);
        SimpleNodeId read = new SimpleNodeId();
        read.read(in);
        assertEquals(70000, read.getIndex());
        UnsyncStringBuffer external = new UnsyncStringBuffer();
        // writeExternal writes the index as decimal digits.
        new SimpleNodeId(42).writeExternal(external);
        assertEquals("42", external.toString());
    }

    @Test
    public void makesAndReadsUniqueIds() throws Exception
    {
        UniqueId id = new UniqueId("doc1", new SimpleNodeId(3));
        // Ids in the same document are ordered by node id, and equal document and node ids count
        // as one element in a HashSet.
        assertTrue(id.compareTo(new UniqueId("doc1", new SimpleNodeId(4))) < 0);
        assertEquals(1, new HashSet<>(Arrays.asList(id, new UniqueId("doc1", new SimpleNodeId(3)))).size());
        // The default factory is registered under its own type id, so lookup returns the same
        // instance.
        UniqueIdFactory factory = UniqueIdFactory.getDefault();
        assertSame(factory, UniqueIdFactory.lookup(factory.getTypeId()));
        UniqueId created = factory.create(new CharString("doc2"));
        assertEquals("doc2", created.getDocumentId().toString());
        StringWriter out = new StringWriter();
        // As with node ids, two leading characters are skipped before readUniqueId reads the
        // stream back.
        factory.write(id, out);
        StringReader in = new StringReader(out.toString());
        in.skip(2);
        assertEquals(3, ((SimpleNodeId) factory.readUniqueId(in).getUniqueId()).getIndex());
        assertSame(SimpleUniqueIdFactory.getInstance(), factory);
    }

    @Test
    public void simpleFactoryWorksAsAProgramsFirstCall() throws Exception
    {
        // A fresh loader with the platform loader as parent loads and initializes the classes
        // again, with SimpleUniqueIdFactory first. getDefault and lookup must still return its
        // instance. Reflection is needed because these classes are distinct from the ones already
        // loaded, and try-with-resources closes the loader.
        URL classes = SimpleUniqueIdFactory.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader fresh = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()))
        {
            Class<?> simple = Class.forName(SimpleUniqueIdFactory.class.getName(), true, fresh);
            Object instance = simple.getMethod("getInstance").invoke(null);
            Class<?> base = Class.forName(UniqueIdFactory.class.getName(), true, fresh);
            assertSame(instance, base.getMethod("getDefault").invoke(null));
            assertSame(instance, base.getMethod("lookup", int.class).invoke(null, simple.getMethod("getTypeId").invoke(instance)));
        }
    }

    @Test
    public void filtersValues() throws Exception
    {
        TypedValue three = value(32, "3");
        TypedValue ten = value(32, "10");
        // Id 32 values compare by number: 3 is less than 10, although the text "3" sorts after
        // "10".
        assertTrue(TypedValueFilter.getLessThan().accepts(three, ten));
        assertFalse(TypedValueFilter.getLessThan().accepts(ten, three));
        assertTrue(TypedValueFilter.getLessThanOrEqual().accepts(three, value(32, "03")));
        assertTrue(TypedValueFilter.getGreaterThan().accepts(ten, three));
        assertFalse(TypedValueFilter.getGreaterThanOrEqual().accepts(three, ten));
        assertTrue(TypedValueFilter.getEquals().accepts(three, value(32, "3")));
        assertTrue(TypedValueFilter.getNotEquals().accepts(three, value(32, "03")));
    }

    @Test
    public void formatsErrorMessages()
    {
        // The message puts the value and the type name in brackets, and braces in the value come
        // through as written.
        assertEquals("[300] is not a legal form of [xs:byte].", TypeException.invalidCast("300", "xs:byte").getMessage());
        assertEquals("[{1}] is not a legal form of [xs:int].", TypeException.invalidCast("{1}", "xs:int").getMessage());
        // An unknown code still shows up in the message text.
        TypeException unknown = new TypeException("xs-type-99999", null);
        assertTrue(unknown.getMessage().contains("xs-type-99999"));
        assertTrue(unknown.isUserFacing() && unknown.isInternationalizable());
    }

    @Test
    public void untypedValuesKeepTheirText() throws Exception
    {
        // Casting id 48 text to ids 1, 2, 4 and 5 keeps it unchanged, spaces and trailing zero
        // included.
        for (int id : new int[] { 1, 2, 4, 5 })
            assertEquals(" 1.50 ", cast(id, value(48, " 1.50 ")).toString());
        assertEquals(0, XSVoid.XSVOID.compare(XSVoid.XSVOID));
    }

    @Test
    public void extendedValidationRefusesCasts()
    {
        // The user type's validator always throws, so castableFrom is false. An unannotated value
        // of the same id still accepts "5".
        TypedValue target = TypedValueFactory.typedValueFor(32);
        target.annotate(new Type()
        {
            public int getBasicType() { return 32; }
            public int getUniqueId() { return 100; }
            public boolean isUserDefined() { return true; }
            public Validator getValidator()
            {
                return value -> { throw TypeException.invalidCast(value.toString(), "positive"); };
            }
        });
        assertFalse(target.castableFrom(value(48, "5")));
        assertTrue(TypedValueFactory.typedValueFor(32).castableFrom(value(48, "5")));
    }
}
