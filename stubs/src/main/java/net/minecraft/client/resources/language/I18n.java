// Stand-in for the host's I18n: client-side translation through the same lang table Component uses.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public class I18n {
    private I18n() {}

    /** get(key, args): the translated, formatted text, or the key when unknown. */
    public static String m_118938_(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }
    public static String get(String key, Object... args) { return m_118938_(key, args); }

    /** exists */
    public static boolean m_118936_(String key) { return Language.getInstance().m_6722_(key); }
    public static boolean exists(String key) { return m_118936_(key); }
}
