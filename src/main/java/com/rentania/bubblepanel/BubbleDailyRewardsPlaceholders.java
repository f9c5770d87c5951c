/*
 * Resolves PlaceholderAPI requests for daily-reward state by lowercasing the parameter and
 * switching on it, with each instance answering under one identifier. Every request fetches the
 * service from the plugin again and queries it, so nothing is cached between calls. Time values
 * come from the service in the service's zone. Per-player values need a non-null player and
 * otherwise return fixed fallbacks. Unknown parameters, or a service that is not yet built, yield
 * null.
 */
package com.rentania.bubblepanel;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion for BubbleDailyRewards.
 *
 * Registered as:
 *   %bubbledailyrewards_*%
 * and shorthand:
 *   %bdr_*%
 *
 * Placeholders:
 *   - %..._status%               -> AVAILABLE or CLAIMED
 *   - %..._can_claim%            -> true/false
 *   - %..._claimed_today%        -> true/false
 *   - %..._reset_time%           -> e.g. 00:00:00
 *   - %..._next_reset%           -> formatted as yyyy-MM-dd HH:mm:ss z
 *   - %..._next_reset_epoch%     -> next reset as epoch seconds
 *   - %..._next_reset_in%        -> e.g. 08:12:45
 *   - %..._next_reward%          -> alias of next_reset_in
 *   - %..._today%                -> today's date in plugin timezone
 *   - %..._last_claimed%         -> raw stored date string or "never"
 *   - %..._last_claimed_days_ago%-> how many days since last claim, or empty if never
 *   - %..._last_claimed_raw%     -> raw stored date string (no default)
 *   - %..._timezone%             -> configured timezone id (e.g. UTC)
 */
public class BubbleDailyRewardsPlaceholders extends PlaceholderExpansion {

    /**
     * Read on every request for the service, config and plugin descriptor, so values set after a
     * reload show up without registering again.
     */
    private final BubblePanelPlugin plugin;
    /**
     * The placeholder prefix this instance answers to; the plugin registers two instances with
     * different identifiers.
     */
    private final String identifier;

    public BubbleDailyRewardsPlaceholders(BubblePanelPlugin plugin, String identifier) {
        this.plugin = plugin;
        this.identifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getAuthor() {
        // Joins the descriptor's authors with ", ", for example two authors A and B give "A, B". A
        // fixed name is used when the list is missing or empty.
        if (plugin.getDescription().getAuthors() != null && !plugin.getDescription().getAuthors().isEmpty()) {
            return String.join(", ", plugin.getDescription().getAuthors());
        }
        return "RentaNia";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (params == null) return null;

        DailyRewardsService service = plugin.getDailyService();
        // The service is null until the plugin has built it, so early requests resolve to nothing.
        if (service == null) return null;

        // Locale.ROOT keeps case folding the same on every server locale, so "STATUS" and "status"
        // select the same branch.
        String p = params.toLowerCase(Locale.ROOT);

        ZoneId tz = service.zoneId();

        switch (p) {
            case "timezone":
                return tz.getId();

            case "reset_time":
                // Returns the configured text as written, not a value taken from the service.
                return plugin.getConfig().getString("daily.time.reset-time", "00:00:00");

            case "today":
                return service.todayString(tz);

            case "next_reset":
                // The pattern gives year-month-day, then hours:minutes:seconds, then the zone's
                // short name.
                return service.nextReset(tz).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z"));

            case "next_reset_epoch":
                return String.valueOf(service.nextReset(tz).toEpochSecond());

            // Both keys fall through to the same countdown branch.
            case "next_reset_in":
            case "next_reward":
                return service.formatHms(service.timeUntilNextReset(tz));

            case "claimed_today":
                // Without a player, claimed_today and can_claim both report false.
                if (player == null) return "false";
                return String.valueOf(service.hasClaimedToday(player.getUniqueId()));

            case "can_claim":
                if (player == null) return "false";
                return String.valueOf(!service.hasClaimedToday(player.getUniqueId()));

            case "status":
                // Without a player the status is "UNKNOWN", a third value besides CLAIMED and
                // AVAILABLE.
                if (player == null) return "UNKNOWN";
                return service.hasClaimedToday(player.getUniqueId()) ? "CLAIMED" : "AVAILABLE";

            case "last_claimed": {
                if (player == null) return "never";
                String last = service.lastClaimed(player.getUniqueId());
                // A blank stored value reads as "never"; last_claimed_raw below returns it
                // unchanged.
                return last.isBlank() ? "never" : last;
            }

            case "last_claimed_raw":
                if (player == null) return "";
                return service.lastClaimed(player.getUniqueId());

            case "last_claimed_days_ago": {
                if (player == null) return "";
                long days = service.daysSinceLastClaim(player.getUniqueId());
                // A negative day count from the service is shown as an empty string, not as a
                // number.
                return days < 0 ? "" : String.valueOf(days);
            }

            default:
                return null;
        }
    }
}
