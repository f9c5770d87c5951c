/*
 * Checks the time arithmetic of DailyRewardsService: the countdown text, the fallback zone, when
 * the next reset falls, and the days since a missing or unreadable claim. Settings are changed on
 * the live config after start, and each service call is expected to read them again.
 */
package com.rentania.bubblepanel;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DailyRewardsServiceTest extends ServerTest {
    @Test
    void countdownTextAndUnknownTimezone() throws Exception {
        DailyRewardsService service = start().getDailyService();
        assertEquals("01:02:05", service.formatHms(Duration.ofSeconds(3725)));
        // A negative duration is expected to show as zero, not as negative fields.
        assertEquals("00:00:00", service.formatHms(Duration.ofSeconds(-5)));

        plugin.getConfig().set("daily.time.timezone", "Mars/Olympus");
        assertEquals(ZoneOffset.UTC, service.zoneId());
    }

    @Test
    void nextResetIsTodayBeforeTheResetTimeTomorrowAfterItAndMidnightWhenUnparseable() throws Exception {
        DailyRewardsService service = start().getDailyService();
        LocalTime now = LocalTime.now(ZoneOffset.UTC).withNano(0);

        plugin.getConfig().set("daily.time.reset-time", now.plusHours(1).toString());
        // With the reset one hour ahead, a few milliseconds pass before the service reads its
        // clock, leaving 59:59.99, which toMinutes truncates to 59; hence the range 59 to 60.
        long minutes = service.timeUntilNextReset(ZoneOffset.UTC).toMinutes();
        assertTrue(minutes >= 59 && minutes <= 60, minutes + " minutes");

        plugin.getConfig().set("daily.time.reset-time", now.minusHours(1).toString());
        minutes = service.timeUntilNextReset(ZoneOffset.UTC).toMinutes();
        // A reset one hour behind means the next one is tomorrow, 23 hours away, which truncation
        // can bring down to 1379 minutes.
        assertTrue(minutes >= 23 * 60 - 1 && minutes <= 23 * 60, minutes + " minutes");

        plugin.getConfig().set("daily.time.reset-time", "noon");
        assertEquals(LocalTime.MIDNIGHT, service.nextReset(ZoneOffset.UTC).toLocalTime());
    }

    @Test
    void daysSinceClaimIsMinusOneWithoutAClaimOrWithAnUnparseableDate() throws Exception {
        DailyRewardsService service = start().getDailyService();
        UUID id = UUID.randomUUID();
        assertEquals(-1, service.daysSinceLastClaim(id));

        plugin.getDataStore().setLastClaimed(id, "yesterday");
        assertEquals(-1, service.daysSinceLastClaim(id));
        assertFalse(service.hasClaimedToday(id));
    }
}
