// Stand-in for the server API's sounds: the ones that the plugin and config.yml name.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_BASS, ENTITY_PLAYER_LEVELUP
}
