/*
 * Turns MiniMessage-formatted text into Adventure components through one shared static parser
 * instance.
 */
package com.rentania.bubblepanel;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class MiniMsg {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    public static Component parse(String s) {
        return MM.deserialize(s); // usa MiniMessage para parsear
    }
}
