/*
 * Builds typed values from a type id and its text through TypedValueFactory, then prints what
 * validation, canonical text, comparison and casts give. Each id indexes DataTypes.NAMES: 17
 * xs:decimal, 14 xs:date, 15 xs:dateTime, 32 xs:int, 23 xs:gDay, 13 xs:byte, 48 xs:string.
 */
import com.drabenix.util.CharString;
import com.drabenix.xml.types.TypeException;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

/**
 * Uses the library as a caller would: values made by type id, validated, canonicalized,
 * compared and cast, and the message of a failed cast.
 */
public class Example
{
    /**
     * Passes the text as written, spaces included, so '  01.500 ' reaches the typed value
     * untrimmed.
     */
    private static TypedValue value(int typeId, String text)
    {
        return TypedValueFactory.typedValueFor(typeId, new CharString(text));
    }

    public static void main(String[] args) throws Exception
    {
        TypedValue decimal = value(17, "  01.500 ");
        System.out.println("xs:decimal '  01.500 ' valid: " + decimal.validate() + ", canonical: " + decimal.asString());

        TypedValue date = value(14, "2002-10-10+13:00");
        System.out.println("xs:date 2002-10-10+13:00 valid: " + date.validate() + ", canonical: " + date.asString());

        TypedValue dateTime = value(15, "2000-01-01T10:00:00+05:00");
        System.out.println("xs:dateTime 2000-01-01T10:00:00+05:00 canonical: " + dateTime.asString());

        TypedValue left = value(32, "42");
        TypedValue right = value(32, "7");
        System.out.println("xs:int 42 compared with 7: " + left.compare(right));

        // Made from the id alone, with no text of its own; its content comes from the castFrom
        // call on the xs:date value.
        TypedValue fromDate = TypedValueFactory.typedValueFor(15);
        fromDate.castFrom(value(14, "2004-03-15Z"));
        System.out.println("xs:dateTime cast from xs:date 2004-03-15Z: " + fromDate);

        TypedValue day = TypedValueFactory.typedValueFor(23);
        day.castFrom(value(15, "2004-03-15T10:00:00-05:00"));
        System.out.println("xs:gDay cast from xs:dateTime 2004-03-15T10:00:00-05:00: " + day);

        try
        {
            // Only a TypeException is caught; if castFrom returns normally nothing is printed, and
            // any other exception leaves through main's throws clause.
            TypedValueFactory.typedValueFor(13).castFrom(value(48, "300"));
        }
        catch (TypeException e)
        {
            System.out.println("xs:byte cast from xs:string 300: " + e.getMessage());
        }
    }
}
