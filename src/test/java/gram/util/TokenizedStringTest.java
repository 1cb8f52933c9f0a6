/*
 * Checks how TokenizedString splits text into tokens for each SpaceType, and how substring and
 * startsWith count in tokens.
 */
package gram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenizedStringTest {

    @Test
    public void splitsEnglishAtSpacesSeparatorsAndLetterDigitBoundaries() {
        TokenizedString s = new TokenizedString("call 911abc, now", SpaceType.english);
        // The tokens are call, 911, abc, the comma and now, so substring(1, 3) gives back 911abc
        // without a space.
        assertEquals(5, s.length());
        assertEquals("911abc", s.substring(1, 3));
        assertEquals(",", s.substring(3, 4));
        assertTrue(s.startsWith(new TokenizedString("911abc", SpaceType.english), 1));
        assertFalse(s.startsWith(new TokenizedString("911 abc", SpaceType.english), 1));
        assertFalse(s.startsWith(new TokenizedString("now", SpaceType.english), 3));
        assertTrue(s.startsWith(new TokenizedString("", SpaceType.english), 0));
    }

    @Test
    public void splitsChineseIntoCharacters() {
        TokenizedString s = new TokenizedString("你好 world", SpaceType.chinese);
        // Each Chinese character is one token and world is a third, so tokens 1 to 3 keep the
        // space.
        assertEquals(3, s.length());
        assertEquals("好 world", s.substring(1, 3));
    }
}
