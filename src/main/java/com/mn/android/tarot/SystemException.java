/*
 * Checked exception that wraps a message, a cause or both, and can carry an integer status code
 * that stays -1 unless one of the last two constructors supplies it.
 */
package com.mn.android.tarot;

public class SystemException extends Exception
{
	private static final long serialVersionUID = -1142757504410805212L;

	private int statusCode = -1;

	public int getStatusCode()
	{
		return statusCode;
	}

	public SystemException(Exception cause)
	{
		super(cause);
	}

	public SystemException(String message)
	{
		super(message);
	}

	public SystemException(String message, Exception cause)
	{
		super(message, cause);
	}

	public SystemException(String message, Exception cause, int statusCode)
	{
		super(message, cause);
		this.statusCode = statusCode;
	}

	public SystemException(String message, int statusCode)
	{
		super(message);
		this.statusCode = statusCode;
	}

}
