/*
 * Offers static checks on feature values: a digit-only test and a normalizer that tidies
 * whitespace and rewrites caller-given separators to the default comma decimal and dot thousands
 * characters.
 */
package de.quasavik.core.inspector.util;

import de.statspez.sdf.generator.meta.MetaCustomSDFMerkmal;

public class InspectionHelper
{
	public static final char DEFAULT_DECIMAL_CHAR = ',';
	public static final char DEFAULT_THOUSEND_DIV_CHAR = '.';

	public static boolean isNumeric(String string)
	{
		boolean numeric = false;

		// Null or empty input gives false; any sign, separator or blank also gives false, and
		// Character.isDigit also accepts non-ASCII digits.
		if (string != null && string.length() > 0)
		{
			numeric = true;
			char[] chars = string.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				if (!Character.isDigit(chars[i]))
				{
					numeric = false;
					break;
				}
			}
		}
		return numeric;
	}

	/**
	 * Normalizes whitespace and maps the given decimal and thousands separators
	 * to the default ones for string and number features.
	 */
	public static String getNormalizedValue(String value, MetaCustomSDFMerkmal feature, char decimalChar,
			char thousendDivChar)
	{
		String normalizedValue = value;
		if (normalizedValue != null && normalizedValue.length() > 0)
		{
			// Only types 2 and 3 (string kinds) and 4 to 7 (number kinds) are changed; any other
			// type returns the value unchanged.
			boolean specialString = feature.getTyp() == 2
					|| feature.getTyp() == 3;
			boolean number = feature.getTyp() == 4
					|| feature.getTyp() == 5 || feature.getTyp() == 7
					|| feature.getTyp() == 6;

			if (specialString || number)
			{
				StringBuffer buffer = new StringBuffer(normalizedValue.length());
				char[] chars = normalizedValue.toCharArray();
				boolean whitespace = false;
				for (char c : chars)
				{
					switch (c)
					{
					case '\r':
					case '\n':
					case '\t':
					case ' ':
						// Type 2 turns every whitespace character into one blank. Otherwise runs
						// of whitespace collapse into one blank between text, and leading and
						// trailing runs are dropped; for example, "  a \t b " gives "a b".
						if (feature.getTyp() == 2)
						{
							buffer.append(' ');
						}
						else if (number && (decimalChar == c || thousendDivChar == c))
						{
							if (c == decimalChar)
								buffer.append(DEFAULT_DECIMAL_CHAR);
							else if (c == thousendDivChar)
								buffer.append(DEFAULT_THOUSEND_DIV_CHAR);
						}
						else
						{
							whitespace = buffer.length() > 0;
						}
						break;
					default:
						if (whitespace)
						{
							buffer.append(' ');
							whitespace = false;
						}

						// Mapping happens only when a separator differs from the default; for
						// example, with decimal '.' and thousands ',', the input "1,234.5" becomes
						// "1.234,5".
						if (number && (decimalChar != DEFAULT_DECIMAL_CHAR || thousendDivChar != DEFAULT_THOUSEND_DIV_CHAR))
						{
							if (c == decimalChar)
								buffer.append(DEFAULT_DECIMAL_CHAR);
							else if (c == thousendDivChar)
								buffer.append(DEFAULT_THOUSEND_DIV_CHAR);
							else
								buffer.append(c);
						}
						else
						{
							buffer.append(c);
						}
					}
				}

				normalizedValue = buffer.toString();
			}
		}

		return normalizedValue;
	}

}
