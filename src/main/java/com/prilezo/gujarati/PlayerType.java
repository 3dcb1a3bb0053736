/*
 * A single-value enum. Adding a constant before STREAM would shift its ordinal away from 0.
 */
package com.prilezo.gujarati;

/**
 * Kind of player. STREAM must stay ordinal 0, the PLAYER_TYPE extra callers send.
 */
public enum PlayerType
{
	STREAM
}
