/*
 * Decides whether a player has already claimed today's daily reward and how long remains until the
 * next reset, using the configured timezone, date pattern and reset time. Claims are compared as
 * formatted date strings: the stored last-claim text must equal today's date rendered with the
 * current pattern, so changing the pattern can make older entries stop matching.
 */
package com.rentania.bubblepanel;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

public class DailyRewardsService {

    private final BubblePanelPlugin plugin;
    private final DailyRewardsDataStore data;

    public DailyRewardsService(BubblePanelPlugin plugin, DailyRewardsDataStore data) {
        this.plugin = plugin;
        this.data = data;
    }

    public ZoneId zoneId() {
        String id = plugin.getConfig().getString("daily.time.timezone", "UTC");
        // An unknown or malformed zone id falls back to UTC rather than failing.
        try { return ZoneId.of(id); } catch (Exception ignored) { return ZoneOffset.UTC; }
    }

    public String datePattern() {
        String pattern = plugin.getConfig().getString("daily.time.date-format", "dd/MM/yyyy");
        return (pattern == null || pattern.isBlank()) ? "dd/MM/yyyy" : pattern;
    }

    public String todayString(ZoneId tz) {
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern(datePattern()).withZone(tz);
        return fmt.format(ZonedDateTime.now(tz));
    }

    public boolean hasClaimedToday(UUID uuid) {
        ZoneId tz = zoneId();
        String last = data.getLastClaimed(uuid);
        if (last == null || last.isBlank()) return false;
        return todayString(tz).equals(last);
    }

    public String lastClaimed(UUID uuid) {
        String last = data.getLastClaimed(uuid);
        return last == null ? "" : last;
    }

    public long daysSinceLastClaim(UUID uuid) {
        String last = lastClaimed(uuid);
        // -1 marks both a missing claim and a stored value that fails to parse with the current
        // pattern, so callers cannot tell the two apart.
        if (last.isBlank()) return -1;
        try {
            LocalDate lastDate = LocalDate.parse(last, DateTimeFormatter.ofPattern(datePattern()));
            LocalDate today = ZonedDateTime.now(zoneId()).toLocalDate();
            return ChronoUnit.DAYS.between(lastDate, today);
        } catch (Exception ignored) { return -1; }
    }

    public ZonedDateTime nextReset(ZoneId tz) {
        ZonedDateTime now = ZonedDateTime.now(tz);
        LocalTime reset;
        try { reset = LocalTime.parse(plugin.getConfig().getString("daily.time.reset-time", "00:00:00")); }
        catch (Exception e) { reset = LocalTime.MIDNIGHT; }
        ZonedDateTime next = now.with(reset);
        // If today's reset time has already passed, or is exactly now, the next reset moves to
        // tomorrow; e.g. a 06:00 reset checked at 07:30 gives tomorrow at 06:00.
        if (!now.isBefore(next)) next = next.plusDays(1);
        return next;
    }

    public Duration timeUntilNextReset(ZoneId tz) {
        return Duration.between(ZonedDateTime.now(tz), nextReset(tz));
    }

    public String formatHms(Duration d) {
        // Negative durations clamp to zero, and hours are not wrapped at 24, so 90061 seconds
        // gives 25:01:01.
        long secs = Math.max(0, d.getSeconds());
        long h = secs / 3600;
        long m = (secs % 3600) / 60;
        long s = secs % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public String countdown() {
        ZoneId tz = zoneId();
        return formatHms(timeUntilNextReset(tz));
    }
}
