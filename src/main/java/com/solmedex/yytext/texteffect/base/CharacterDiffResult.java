/*
 * Carries one character and two indices; TextEffect keeps lists of these for each text line.
 */
package com.solmedex.yytext.texteffect.base;

public class CharacterDiffResult
{
	public char c;
	public int fromIndex;
	public int moveIndex;
}
