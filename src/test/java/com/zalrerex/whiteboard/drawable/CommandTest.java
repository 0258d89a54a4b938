/*
 * Robolectric tests that decode a pipe-separated command into each drawable, run transfer and
 * compare the re-encoded command. They cover field order, number formatting, corner sorting, the
 * separate alpha field, path segments, text escaping and the rejection of short commands. setUp
 * zeroes the static WBConfig.translate_x and translate_y before each test, since statics keep
 * their values across tests in one run.
 */
package com.zalrerex.whiteboard.drawable;

import com.zalrerex.whiteboard.config.WBConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The command protocol of the drawables. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Before
    public void setUp() {
        // Both offsets are reset, so every expected string below assumes zero translation.
        WBConfig.translate_x = 0;
        WBConfig.translate_y = 0;
    }

    /**
     * Decodes, runs transfer, then encodes, so each expected string shows what survives a full
     * trip through one drawable.
     */
    private static String roundTrip(CDrawable drawable, String command) {
        drawable.decode(command);
        drawable.transfer();
        return drawable.encode();
    }

    @Test
    public void shapesEncodeWhatTheyDecode() {
        // Line, dotted line and arrow echo integer coordinates unchanged; only the last field
        // returns as 1.0, so it is parsed as a float.
        assertEquals("l1|1|10|20|30|40|4|16711680|1.0", roundTrip(new CLine(), "l1|1|10|20|30|40|4|16711680|1"));
        assertEquals("d1|1|10|20|30|40|2|65280|1.0", roundTrip(new CDottedLine(), "d1|1|10|20|30|40|2|65280|1"));
        assertEquals("a1|0|10|20|30|40|4|255|1.0", roundTrip(new CArrow(), "a1|0|10|20|30|40|4|255|1"));
        // Rectangles and ovals keep their corners sorted, top-left first, and write floats.
        assertEquals("r1|1|10.0|20.0|30.0|40.0|4|16777215|1.0",
                roundTrip(new CRectangle(), "r1|1|30|40|10|20|4|16777215|1"));
        // Each axis is sorted on its own: x 30, 10 becomes 10.0, 30.0 and y 20, 40 stays 20.0,
        // 40.0.
        assertEquals("c1|1|10.0|20.0|30.0|40.0|4|0|1.0", roundTrip(new CCircle(), "c1|1|30|20|10|40|4|0|1"));
    }

    @Test
    public void alphaTravelsApartFromTheColour() {
        // The colour integer comes back unchanged while the last field keeps 0.2, so alpha is not
        // merged into the colour.
        assertEquals("l2|1|0|0|5|5|1|16711680|0.2", roundTrip(new CLine(), "l2|1|0|0|5|5|1|16711680|0.2"));
        assertEquals("c2|1|0.0|0.0|5.0|5.0|1|255|0.2", roundTrip(new CCircle(), "c2|1|0|0|5|5|1|255|0.2"));
    }

    @Test
    public void pathsEncodeTheirPoints() {
        // M and L take one point each and C takes two (four numbers); every number is written back
        // with a decimal.
        assertEquals("p1|16711680|3|1|M,1.0,2.0,L,3.0,4.0,C,5.0,6.0,7.0,8.0,L,9.0,10.0|1.0",
                roundTrip(new CPath(), "p1|16711680|3|1|M,1,2,L,3,4,C,5,6,7,8,L,9,10|1"));
    }

    @Test
    public void textIsUnescapedAndPlacedAndEncodedAgain() {
        CText text = new CText();
        // The asserted size 30 is the size field 20 times the 1.5 at the head of the matrix.
        String encoded = roundTrip(text, "t1|hello%20world|16711680|20|1|1|1.5,0,0,1,15,25|0");
        assertEquals("hello world", text.getText());
        assertEquals(30, text.getTextSize(), 0);

        CText again = new CText();
        again.decode(encoded);
        assertEquals("hello world", again.getText());
        // The matrix translation 15, 25 becomes the text's coordinates after a second decode of
        // the encoded form.
        assertEquals(15, again.getXcoords(), 0);
        assertEquals(25, again.getYcoords(), 0);
        assertEquals(text.getPaint().getColor(), again.getPaint().getColor());

        // Texts holding '%' or '|' must be escaped by encode, or the '|' would split the fields on
        // decode.
        for (String typed : new String[] {"50% off", "a|b"}) {
            again.decode(new CText(typed, 0, 0).encode());
            assertEquals(typed, again.getText());
        }
    }

    @Test
    public void tooFewFieldsThrow() {
        // Each command is one field short of its valid form above, and decode must throw instead
        // of filling in defaults.
        assertThrows(IllegalArgumentException.class, () -> new CLine().decode("l1|1|0|0|5|5|1|255"));
        assertThrows(IllegalArgumentException.class, () -> new CRectangle().decode("r1|1|0|0|5|5|1|255"));
        assertThrows(IllegalArgumentException.class, () -> new CPath().decode("p1|255|3|1"));
        assertThrows(IllegalArgumentException.class, () -> new CText().decode("t1|x|255|20|1|1|1,0,0,1,0,0"));
    }
}
