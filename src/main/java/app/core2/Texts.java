package app.core2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's UI texts, read once from the table strings.properties that sits beside this class.
 * A key missing from the table is returned as it is.
 */
public abstract class Texts {

    private static Properties table;

    public static String get(String key) {
        // A missing key comes back as the key itself, so a gap shows its name on screen instead of
        // null.
        return getTable().getProperty(key, key);
    }

    /**
     * synchronized so that concurrent first calls load the table only once.
     */
    private static synchronized Properties getTable() {
        if (table == null) {
            Properties loaded = new Properties();
            InputStream in = Texts.class.getResourceAsStream("strings.properties");
            // With no resource, the table stays empty and every key is returned as is.
            if (in != null) {
                try {
                    // Read as UTF-8 rather than the ISO-8859-1 that Properties.load assumes for a
                    // plain stream.
                    loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("strings.properties cannot be read", e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            table = loaded;
        }
        return table;
    }
}
