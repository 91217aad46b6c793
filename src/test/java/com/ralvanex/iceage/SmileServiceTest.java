/*
 * Checks the layout of the ints that makeBytes returns. It returns width*height pixels followed by
 * a four-int tail: width, height, a float that is 0, and the ascent as float bits. One test
 * renders text that includes a code point above 0xFFFF. The other shows that empty input yields
 * only the tail.
 */
package com.ralvanex.iceage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvanex.acountry.SmileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

// the engine renders its text through SmileService
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmileServiceTest {

    @Test
    public void drawsTextToPixelsWithSizeTail() {
        int[] result = new SmileService().makeBytes(new int[] {'I', 'c', 'e', 0x1F600}, 24);

        // The tail sits at the end: width, height, then two floats stored as raw int bits.
        int width = result[result.length - 4];
        int height = result[result.length - 3];
        float ascent = Float.intBitsToFloat(result[result.length - 1]);
        assertTrue(width > 0 && height > 0);
        // For example, a 40x30 result holds 1200 pixels plus 4, so 1204 ints.
        assertEquals(width * height + 4, result.length);
        assertEquals(0f, Float.intBitsToFloat(result[result.length - 2]), 0f);
        assertTrue(ascent > 0 && ascent <= height);
        assertTrue(Arrays.stream(result, 0, width * height).anyMatch(pixel -> pixel != 0));
    }

    @Test
    public void emptyTextGivesOnlyTheTail() {
        int[] result = new SmileService().makeBytes(new int[0], 24);

        // With no text, the width, height and zero float are all 0, but the ascent still comes
        // from the font size, so it is positive.
        assertEquals(4, result.length);
        assertArrayEquals(new int[] {0, 0, 0}, Arrays.copyOf(result, 3));
        assertTrue(Float.intBitsToFloat(result[3]) > 0);
    }
}
