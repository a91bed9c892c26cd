/*
 * Tests the static helpers of BNSUtil: packed HHMMSS times against seconds in the default time
 * zone, today's date as YYYYMMDD, rounding to a price step and to a lot size, and three-way
 * minimum and maximum of prices where limits of zero or below are left out.
 */
package baskets;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class BNSUtilTest {

	@Test
	public void timesPackAndConvertInTheDeskTimeZone() {
		// Changes the JVM-wide default zone, which stays set for tests that run after this one.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
		long secs = BNSUtil.convertTimeToSeconds(93015);
		assertEquals(93015, BNSUtil.convertTimeToHHMMSS(secs));
		// 11:00:45 minus 09:30:00 is 1 h 30 min 45 s, so 5445 seconds.
		assertEquals(3600 + 1800 + 45, BNSUtil.convertTimeToSeconds(110045) - BNSUtil.convertTimeToSeconds(93000));
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; March 5 gives year*10000 + 305.
		assertEquals(cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH), BNSUtil.todayYYYYMMDD());
	}

	@Test
	public void roundingAndLots() {
		assertEquals(1.23, BNSUtil.round(1.234, 100), 1e-9);
		// The second argument is steps per unit, so 100 rounds to cents; 1.235 goes up to 1.24.
		assertEquals(1.24, BNSUtil.round(1.235, 100), 1e-9);
		assertEquals(1.23, BNSUtil.roundDn(1.239, 100), 1e-9);
		assertEquals(1.24, BNSUtil.roundUp(1.231, 100), 1e-9);
		// Shares are cut down to whole lots: 1250 gives 1200, and 60 gives 0.
		assertEquals(1200, BNSUtil.roundLot(1250, 100));
		assertEquals(0, BNSUtil.roundLot(60, 100));
	}

	@Test(expected = ArithmeticException.class)
	public void aZeroLotThrows() {
		BNSUtil.roundLot(100, 0);
	}

	@Test
	public void pricesLeaveOutAbsentLimits() {
		// A limit of 0 or below counts as absent, so 0 never wins the minimum; with both absent
		// the first price is returned.
		assertEquals(10.03, BNSUtil.minPx(10.05, 10.03, 0), 1e-9);
		assertEquals(10.01, BNSUtil.minPx(10.05, 10.03, 10.01), 1e-9);
		assertEquals(10.04, BNSUtil.minPx(10.05, -1, 10.04), 1e-9);
		assertEquals(10.05, BNSUtil.minPx(10.05, 0, 0), 1e-9);
		assertEquals(10.05, BNSUtil.maxPx(10.05, -3, -4), 1e-9);
		assertEquals(10.20, BNSUtil.maxPx(10.05, 10.20, 10.10), 1e-9);
		// The largest and smallest values are placed in different positions to check each
		// comparison.
		assertEquals(3, BNSUtil.max(1, 3, 2), 0);
		assertEquals(3, BNSUtil.max(3, 1, 2), 0);
		assertEquals(1, BNSUtil.min(2, 3, 1), 0);
		assertEquals(1, BNSUtil.min(3, 1, 2), 0);
	}
}
