package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class Strings2Test {

    /** Every key the game asks for by name (KEY_LIKE_THIS) has a text, not the key itself on screen. */
    @Test
    public void everyKeyTheCodeUsesHasAText() throws IOException {
        Pattern call = Pattern.compile("Strings2\\.get\\([^)]*\\)");
        Pattern key = Pattern.compile("\"([A-Z0-9_]+)\"");
        List<String> missing = new ArrayList<>();
        int keys = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher calls = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (calls.find()) {
                    Matcher k = key.matcher(calls.group());
                    while (k.find()) {
                        keys++;
                        if (Strings2.get(k.group(1)).equals(k.group(1))) missing.add(file.getFileName() + ": " + k.group(1));
                    }
                }
            }
        }
        assertEquals(missing.toString(), 0, missing.size());
        assertTrue(keys > 50);
    }
}
