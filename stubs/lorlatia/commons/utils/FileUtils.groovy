/*
 * Stand-in for the lorlatia framework's FileUtils, handing on to commons-io.
 */
package lorlatia.commons.utils

import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class FileUtils {

    static void createDirectory(String pathname) {
        new File(pathname).mkdirs()
    }

    static String getFilenameTimestamp(String pattern) {
        LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))
    }

    static void moveFileToDirectory(String pathname, String directory) {
        org.apache.commons.io.FileUtils.moveFileToDirectory(new File(pathname), new File(directory), true)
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
