package com.example.d308vacationplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.d308vacationplanner.util.DateUtils;
import com.example.d308vacationplanner.util.PinSecurity;
import com.example.d308vacationplanner.util.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the screens: the PIN store, date parsing and text sanitizing.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void pinIsVerifiedOnlyWhileSaved() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PinSecurity.verifyPin(context, "1234"));

        PinSecurity.savePin(context, "1234");
        assertTrue(PinSecurity.isPinEnabled(context));
        assertTrue(PinSecurity.verifyPin(context, "1234"));
        assertFalse(PinSecurity.verifyPin(context, "4321"));

        PinSecurity.clearPin(context);
        assertFalse(PinSecurity.isPinEnabled(context));
        assertFalse(PinSecurity.verifyPin(context, "1234"));
    }

    @Test
    public void datesMustBeRealAndInTheGivenPattern() throws Exception {
        assertTrue(DateUtils.isValidDate(" 02/28/2025 "));
        assertFalse(DateUtils.isValidDate("02/30/2025"));
        assertFalse(DateUtils.isValidDate("13/01/2025"));
        assertFalse(DateUtils.isValidDate(""));
        assertFalse(DateUtils.isValidDate(null));
        assertEquals("02/28/2025", DateUtils.fromMillis(DateUtils.toMillis("02/28/2025")));
    }

    @Test
    public void sanitizeTrimsStripsControlsCollapsesSpaceAndCuts() {
        assertEquals("a b", SecurityUtils.sanitizeText("  a\u0000\u0007   b \n", 60));
        assertEquals("abc", SecurityUtils.sanitizeText("abcdef", 3));
        assertEquals("abcdef", SecurityUtils.sanitizeText("abcdef", 0));
        assertEquals("", SecurityUtils.sanitizeText(null, 5));
    }
}
