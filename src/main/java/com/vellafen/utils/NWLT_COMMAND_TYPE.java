/*
 * Command codes whose int values equal their ordinals, which NwltCommandData relies on when
 * decoding. NWLT_COMMAND_COUNT stays last as the number of real commands.
 */
package com.vellafen.utils;

enum NWLT_COMMAND_TYPE
{
	NWLT_COMMAND_UNDEFINED( 0 ),
	NWLT_COMMAND_COPY( 1 ),
	// this should be LAST
	NWLT_COMMAND_COUNT( 2 ),
	;

	public int GetValue()
	{
		return value;
	}

	NWLT_COMMAND_TYPE(int value)
	{
		this.value = value;
	}

	int value;
}
