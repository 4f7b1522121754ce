/*
 * Holds an XML Schema boolean as its source text plus a cached boolean, m_boolean, which is read
 * again from the text only while m_isDirty is set. getBooleanValue() runs the lenient parse() on
 * demand and validate() does the strict check. castFrom() converts other typed values, validates
 * the result and then swaps in the text of the shared TRUE or FALSE literal. The static TRUE,
 * FALSE and EMPTY instances are flagged immutable and are returned by getBoolean() and the
 * and/or/xor helpers instead of new objects.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.util.jni.NativeShort;
import com.drabenix.util.nio.NativeBuffer;

public class XSBoolean extends XSAnyAtomicType
{	
  /**
   * Literal spellings used by the shared instances, by validate() when matching text and by
   * inCanonicalForm().
   */
  private static final char[] TRUE_LIT = "true".toCharArray();
  private static final char[] FALSE_LIT = "false".toCharArray();

  public static final XSBoolean TRUE;
  public static final XSBoolean FALSE;
  public static final XSBoolean EMPTY;
  
  /**
   * Each shared instance is flagged immutable right after construction, and TRUE and FALSE use
   * StaticXSBoolean so their text cannot be emptied or released.
   */
  static
  {
  	TRUE = new StaticXSBoolean(TRUE_LIT, 0, TRUE_LIT.length);
  	TRUE.m_isImmutable = true;
  	
  	FALSE = new StaticXSBoolean(FALSE_LIT, 0, FALSE_LIT.length);
  	FALSE.m_isImmutable = true;
  	
  	EMPTY = new XSBoolean();
  	EMPTY.m_isImmutable = true;
  }
  
  /**
   * Holds the result of the last parse, validate or attach, and is only current while m_isDirty is
   * false.
   */
  private boolean m_boolean;

  public XSBoolean()
  {
    super();
  }
  
  public XSBoolean(boolean value)
  {
    super();
    attach(value);
  }

  public XSBoolean(char[] data, int offset, int length)
  {
    super(data, offset, length);
  }
  
  public XSBoolean(CharArrayReference string)
  {
    super(string);
  }
  
  /**
   * The cached boolean is copied explicitly, and the copy parses again only if it is left dirty.
   */
  protected XSBoolean(XSBoolean value, boolean copy)
  {
    super(value, copy);
    
    m_boolean = value.m_boolean;
  }
  
  /**
   * Resetting the cache makes an emptied value read as false through getBooleanValue().
   */
  public void makeEmpty()
  {
  	super.makeEmpty();
  	m_boolean = false;
  }
  
  /**
   * The native form is a short of 1 or 0, and writeNativeFormat() must keep the same encoding.
   */
  public byte[] toNativeBytes()
  {
    return new NativeShort((short) (getBooleanValue() ? 1 : 0)).getCanonicalForm();
  }
  
  public void writeNativeFormat(NativeBuffer buffer)
  {
  	buffer.appendShort((short) (getBooleanValue() ? 1 : 0));
  }
  
  /**
   * Orders false before true, so true against false gives 1, false against true gives -1 and equal
   * values give 0.
   */
  public int compare(TypedValue typedValue)
  {
    assert typedValue != null : "XSBoolean::compare(): typedValue is null.";
    assert typedValue instanceof XSBoolean : "XSBoolean::compare(): typedValue is not a boolean.";
    
    boolean local = getBooleanValue();
    boolean remote = ((XSBoolean) typedValue).getBooleanValue();
    
    return local == remote ? 0 : local ? 1 : -1;
  }
  
  /**
   * An empty value is false here without consulting the cache.
   */
  public final boolean effectiveBooleanValue() 
  {
    return !isEmpty() && getBooleanValue();
  }
  
  public static XSBoolean getBoolean(boolean value)
  {
  	return value ? TRUE : FALSE; 
  }
  
  /**
   * A null Boolean maps to the shared EMPTY instance, not to FALSE.
   */
  public static XSBoolean getBoolean(Boolean value)
  {
  	if (value == null)
  		return EMPTY;
  	
  	return value.booleanValue() ? TRUE : FALSE;
  }
   
  public final void attach(boolean value)
  {
  	//	keep the parsed value and attach the literal of the shared instance
  	m_boolean = value;
  	// Clearing the flag makes the cache authoritative, so getBooleanValue() need not parse the
  	// shared literal.
  	m_isDirty = false; 
  	
  	attach(value ? TRUE : FALSE);
  }

  /**
   * A null value empties this instance instead of storing false.
   */
  public final void attach(Boolean value)
  {
    if (value == null)
    {
    	makeEmpty();
    }
    else
    {
    	attach(value.booleanValue());
    }
  }

  /**
   * Parses lazily; an empty value returns the cache without parsing.
   */
  public boolean getBooleanValue() 
  {
  	if (!isEmpty() && m_isDirty)
  	{
  		parse();
  	}
  		
    return m_boolean;
  }
  
  private void parse()
  {
		ensureSerialized();
  	
		int offset = leftTrim();
		
		// Only the first non-blank character is looked at: "1" or anything starting with 't' gives
		// true, all else, blank text too, false. Use validate() for a strict check.
		char value = (offset == -1) ? 0 : m_source[offset];
		
		m_boolean = (value == '1') || (value == 't') ? true : false;
  	m_isDirty = false;
  }
  
  /**
   * Strict check: after trimming, only 0, 1, true or false pass, so "  true " matches TRUE_LIT
   * with length 4 and "yes" fails; on success the cache is set to match.
   */
  public boolean validate(TypeContext typeContext)
  {
    ensureSerialized();
    
    boolean isValid = false;
    
    int offset = leftTrim();
    m_isDirty = false;
    
    if (offset != -1)
    {
	    int len = rightTrim() - offset + 1;

	    // A single character can only be the digit form.
	    if (len == 1)
	    {
	      char value = m_source[offset];

	      if (value == '0' || value == '1')
	      {
	      	m_boolean = value == '1';
	        isValid = true;
	      }
	    }
	    else if (len == TRUE_LIT.length && 
	    				 Strings.equalsSubsequence(m_source, offset, offset + len, 
	    		                           TRUE_LIT))
	    {
	    	m_boolean = true;
	      isValid = true;
	    }
	    else if (len == FALSE_LIT.length && 
	    		     Strings.equalsSubsequence(m_source, offset, offset + len,
	    		                               FALSE_LIT))
	    {
	    	m_boolean = false;
	      isValid = true;
	    }
    }
    
    return isValid;
  }
   
  /**
   * 12 is the id that castFrom() matches for a source of this same type.
   */
  protected void initialize()
  {
    m_typeId = 12;
  }
    
  /**
   * Takes one of three paths: ids in the first group attach the source's characters as text to be
   * checked below, another boolean is copied along with its cache, and ids in the third group are
   * read as XSNumeric and mapped to TRUE or FALSE through booleanValue(); any other id goes to
   * illegalCast().
   */
  public void castFrom(TypeContext typeContext, TypedValue typedValue) throws TLException
  {
    switch (typedValue.getTypeId())
    {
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
        
      	attach(typedValue.getArray(), 
  	 	  	     typedValue.getOffset(), 
  	  	  	   typedValue.getLength());
        break;
        
      case 12:

        XSBoolean booleanValue = (XSBoolean) typedValue;
        //	make sure that we parse in case it wasn't
        if (booleanValue.m_isDirty)
        	booleanValue.parse();
      	
      	castAttach(booleanValue, false);

      	m_boolean = booleanValue.m_boolean;
        break;
        
      case 13:
      case 17:
      case 18:
      case 22:
      case 32:
      case 33:
      case 35:
      case 38:
      case 41:
      case 42:
      case 45:
      case 47:
      case 51:
      case 52:
      case 53:
      case 54:
        
        attach(((XSNumeric) typedValue).booleanValue() ? TRUE : FALSE);
        break;
      
      default:
      	
      	illegalCast(typedValue);
    }
    
    // Text attached above is still dirty and must pass the strict check, so " 1 " passes and is
    // then replaced by the literal true, while "yes" is reported through invalidCast().
    if (!isEmpty())
    {
    	if (m_isDirty && !validate())
    	{
    		invalidCast(typedValue);
    	}
    		
    	validateExtended();
    	
    	//	share the literal of the matching static instance
    	attach(getBooleanValue() ? TRUE : FALSE);
    }
  }
  
  /**
   * Parses first if needed, then points data at the shared literal array rather than at this
   * value's own text.
   */
  public void inCanonicalForm(TypedValue data)
  {
  	if (m_isDirty)
  		parse();
  	
    if (m_boolean)
      data.attach(TRUE_LIT, 0, TRUE_LIT.length);
    else
      data.attach(FALSE_LIT, 0, FALSE_LIT.length);
  }
  
  public TypedValue copyValue(boolean copy)
  {
    return new XSBoolean(this, copy);
  }
  
  /**
   * Agrees with compare(), so equal values hash alike.
   */
  public final int hashCode() 
  {
    return getBooleanValue() ? 1 : -1;
  }

  /**
   * Returns shared instances; an empty operand reads as its cached value, which makeEmpty() resets
   * to false.
   */
  public final XSBoolean and(XSBoolean value) 
  {
    return getBooleanValue() && value.getBooleanValue() ? TRUE : FALSE;
  }

  public final XSBoolean or(XSBoolean value) 
  {
    return !getBooleanValue() && !value.getBooleanValue() ? FALSE : TRUE;
  }

  public final XSBoolean xor(XSBoolean value) 
  {
    return getBooleanValue() ^ value.getBooleanValue() ? TRUE : FALSE;
  }
  
  /**
   * Backing class of TRUE and FALSE, whose text stays fixed.
   */
  private static final class StaticXSBoolean extends XSBoolean
  {
  	StaticXSBoolean(char[] data, int offset, int length)
  	{
  		super(data, offset, length);
  		// The literal is canonical already, and an immutable value cannot be rewritten into it.
  		markAsCanonical();
  	}

    /**
     * Does nothing, so the shared literal cannot be cleared.
     */
    public final void makeEmpty()
  	{
    }
  	
  	public final void release()
  	{
  		//	do nothing, its static
  	}
  }
}
