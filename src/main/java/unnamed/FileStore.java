/*
 * Reads and writes whole text files as UTF-8 and swallows I/O errors: a failed read returns null,
 * and a failed write is only logged.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileStore {
    /** The file's text, or null. */
    public static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(String content, String path) {
        try {
            File file = new File(path);
            // Creates missing parent folders first; a path with no parent throws inside the try
            // and is logged.
            file.getParentFile().mkdirs();
            // Replaces any existing file's content.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            PlayableLog.log("cannot write " + path, true);
        }
    }
}
