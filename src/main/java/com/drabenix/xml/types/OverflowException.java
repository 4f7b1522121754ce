package com.drabenix.xml.types;

/**
 * Exception that indicates that an overflow has occurred during
 * a promotion.
 */
public class OverflowException extends Exception
{}
