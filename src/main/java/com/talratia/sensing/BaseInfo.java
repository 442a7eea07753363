package com.talratia.sensing;

/**
 * Starts at STATUS_OK with empty text. isActive is true for any other state, STATUS_ERROR
 * included.
 */
public class BaseInfo
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = -100;

	public int state;
	public String text;

	public BaseInfo()
	{
		state = STATUS_OK;
		text = "";
	}

	private String getText()
	{
		return text;
	}

	private int getState()
	{
		return state;
	}

	private boolean isActive()
	{
		return state != STATUS_OK;
	}
}
