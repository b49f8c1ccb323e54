// Stand-in for Minecraft's MutableComponent (the game is not available here): text with a style and siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

/**
 * Text is resolved on every getString call, translating a key from en_us lang files found on the
 * classpath and filling in its arguments; unlike the game, which rejects formats other than %s, %d
 * is also accepted here.
 */
public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** append. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** setStyle. */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    /** withStyle(Style): the given style over this one's. */
    public MutableComponent m_130948_(Style style) {
        return m_6270_(style.m_131146_(this.style));
    }

    /** withStyle(ChatFormatting). */
    public MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(style.m_131157_(format));
    }

    /** withStyle(ChatFormatting...). */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        for (Component s : siblings) copy.siblings.add(s.m_6881_());
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private String translate() {
        String pattern = lookup(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if ("%".equals(m.group(2))) {
                rep = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i >= 0 && i < args.length ? args[i] : "";
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Looks the key up in assets/<ns>/lang/en_us.json for each dot-separated part as namespace. */
    private static String lookup(String key) {
        // Unlike the game, which loads every namespace's lang file, only namespaces named by the
        // key's own dot-separated parts are searched: key a.b.c tries assets/a, assets/b and
        // assets/c.
        for (String ns : key.split("\\.")) {
            String value = lang(ns).get(key);
            if (value != null) return value;
        }
        return null;
    }

    private static synchronized Map<String, String> lang(String ns) {
        return LANGS.computeIfAbsent(ns, n -> {
            Map<String, String> map = new HashMap<>();
            if (!n.matches("[a-z0-9_.-]+")) return map;
            try (InputStream in = MutableComponent.class.getClassLoader()
                    .getResourceAsStream("assets/" + n + "/lang/en_us.json")) {
                if (in == null) return map;
                JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                obj.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                // an unreadable lang file leaves keys untranslated
            }
            return map;
        });
    }
}
