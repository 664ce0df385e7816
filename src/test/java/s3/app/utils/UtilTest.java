/*
 * Checks Util's day-of-week and host-URL helpers.
 */
package s3.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void dayOfWeekNamesWeekendsAndWeekdays() {
        // Input is yyyyMMdd. The first two dates fall on a weekend and the third on a weekday. A
        // dashed date gives an empty string, and today yields one character.
        assertEquals("토", Util.getDayOfWeek("20261219"));
        assertEquals("일", Util.getDayOfWeek("20261220"));
        assertEquals("수", Util.getDayOfWeek("20261216"));
        assertEquals("", Util.getDayOfWeek("2026-12-16"));
        assertEquals(Util.getDayOfWeek(Util.getToday()).length(), 1);
    }

    @Test
    public void hostUrlIsSchemeAndHost() {
        // Path and query are dropped; a URL with only scheme and host comes back unchanged.
        assertEquals("https://service.example", Util.getHostURLOnly("https://service.example/notice/7?x=1"));
        assertEquals("http://app-host.example", Util.getHostURLOnly("http://app-host.example"));
    }
}
