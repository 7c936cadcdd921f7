package com.bridatix.tamaneena;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
    @Test
    public void numbersUseArabicIndicDigitsAndNum1Rounds() {
        assertEquals("١٠٧", Ui.num(107));
        // A raw average is rounded to one decimal; whole values keep ".0" like the page twins.
        assertEquals("٣.٧", Ui.num1(3.66f));
        assertEquals("٤.٠", Ui.num1(4));
    }
}
