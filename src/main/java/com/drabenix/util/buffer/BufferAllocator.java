package com.drabenix.util.buffer;

/**
 * A source of buffers that a type context may hand out; a context without one returns null.
 */
public interface BufferAllocator
{
}
