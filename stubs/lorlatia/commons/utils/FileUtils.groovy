/*
 * Stand-in for the lorlatia framework's FileUtils, handing on to java.nio and commons-io.
 */
package lorlatia.commons.utils

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class FileUtils {

    static void createDirectory(String pathname) {
        new File(pathname).mkdirs()
    }

    static String getFilenameTimestamp(String pattern) {
        LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))
    }

    /** A file already in the directory stays where it is (the test page is written into the queue). */
    static void moveFileToDirectory(String pathname, String directory) {
        Path target = Files.createDirectories(Paths.get(directory))
        Files.move(Paths.get(pathname), target.resolve(stripFilename(pathname)), StandardCopyOption.REPLACE_EXISTING)
    }

    static void copyFileToDirectory(String pathname, String directory) {
        org.apache.commons.io.FileUtils.copyFileToDirectory(new File(pathname), new File(directory))
    }

    /** The file's name without its folder. */
    static String stripFilename(String pathname) {
        new File(pathname).name
    }

    static void deleteFile(String pathname) {
        Files.deleteIfExists(new File(pathname).toPath())
    }
}
