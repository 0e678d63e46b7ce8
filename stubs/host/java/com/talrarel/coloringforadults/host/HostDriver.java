// The host's start command (not a test of the app; surefire runs it only when asked: -Dtest=HostDriver): launches
// the app through AppHost and runs the command script named by -Dscript, one command a line ('#' starts a comment):
//   frames N | tap X Y | tap @NAME (the actor named NAME) | drag X1 Y1 X2 Y2 | pinch X Y D1 D2 | key NAME | back | wait screen NAME | wait activity NAME | dump | screenshot FILE
// Coordinates are screen pixels, y down. Output goes to standard output.
package com.talrarel.coloringforadults.host;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GlRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi") // the Android views get the size of the libGDX surface (AppHost: 480x800)
public class HostDriver {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "stubs/host/home.txt");
        AppHost host = new AppHost().launch();
        for (int i = 1; i <= 9; i++) { // the device gallery: MediaStore's first rows' JPEGs to target/host/gallery-N.jpg
            android.net.Uri row = android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i);
            java.io.File jpeg = new java.io.File("target/host/gallery-" + i + ".jpg");
            org.robolectric.Shadows.shadowOf(host.activity().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                System.out.println("saved to the gallery: " + row + " -> " + jpeg);
                try { jpeg.getParentFile().mkdirs(); return new java.io.FileOutputStream(jpeg); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
            });
        }
        for (String line : Files.readAllLines(Paths.get(script))) {
            String[] w = line.replaceFirst("#.*", "").trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "frames": host.frames(Integer.parseInt(w[1])); break;
                case "tap": if (w[1].startsWith("@")) { host.tapNamed(w[1].substring(1)); break; } host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "drag": host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "key": host.key(w[1]); break;
                case "pinch": host.pinch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "back": host.back(); break;
                case "wait":
                    if (w[1].equals("screen")) host.waitFor("screen " + w[2], () -> w[2].equals(host.screen() == null ? null : host.screen().getClass().getSimpleName()));
                    else host.waitFor("activity " + w[2], () -> w[2].equals(host.activity().getClass().getSimpleName()));
                    break;
                case "dump": System.out.print(host.dump()); break;
                case "screenshot": host.screenshot(w[1]); System.out.println("wrote " + w[1]); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
        }
    }
}
