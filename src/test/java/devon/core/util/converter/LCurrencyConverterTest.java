/*
 * Checks that LCurrencyConverter spells an amount in Hangul or Kanji numerals with units per
 * four-digit group, ignores commas, and returns a non-integer amount unchanged.
 */
package devon.core.util.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LCurrencyConverterTest {

	@Test
	void amountsInWords() {
		assertEquals("일십이만삼천사백오십육", LCurrencyConverter.toHanMoney("123,456"));
		assertEquals("一十二萬三千四百五十六", LCurrencyConverter.toKanjiMoney("123456"));
		// Groups that are all zero get no unit.
		assertEquals("일억오", LCurrencyConverter.toHanMoney("100000005"));
		assertEquals("영", LCurrencyConverter.toHanMoney("0"));
		assertEquals("12.5", LCurrencyConverter.toHanMoney("12.5"));
	}
}
