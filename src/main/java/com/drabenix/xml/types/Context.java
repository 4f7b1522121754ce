package com.drabenix.xml.types;

/**
 * The type context that values fall back on when a caller hands them none.
 */
public abstract class Context implements TypeContext
{
    /**
     * The context in force: the local one, never null.
     */
    public static Context getContext()
    {
        // Values given no context resolve through this call, so it sets their defaults.
        return LocalTypeContext.getInstance();
    }
}
