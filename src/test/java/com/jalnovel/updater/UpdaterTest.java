/*
 * Builds an installation in a temporary folder and runs Updater in a child JVM from bin, with the
 * zip's file name as its argument. It checks that the zip replaces and adds files and that the
 * version from download/CorrectiveContent.properties reaches bin/LambdaVersion.properties. It also
 * checks that backup and download are gone and that the host is restarted from the .lax. The other
 * tests call checkEntryPath by reflection and AUUtilities.getExtension directly.
 */
package com.jalnovel.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovel.updater.util.AUUtilities;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest {

  @TempDir
  Path install;

  @Test
  void appliesTheZipRecordsTheVersionCleansUpAndRestartsTheHost() throws Exception {
    Path bin = Files.createDirectories(install.resolve("bin"));
    Path download = Files.createDirectories(install.resolve("download"));
    Files.createDirectories(install.resolve("lib"));
    Files.writeString(install.resolve("lib/notes.txt"), "old");
    Files.writeString(bin.resolve("LambdaVersion.properties"), "majorVersion=1\nminorVersion=0\nmaintenanceVersion=0\n");
    Files.writeString(download.resolve("CorrectiveContent.properties"), "majorVersion=1\nminorVersion=2\nmaintenanceVersion=3\n");
    // The launcher that the .lax names leaves a mark of the restart with its arguments.
    Path launcher = Files.writeString(bin.resolve("launch.sh"), "#!/bin/sh\necho \"$@\" > restarted.txt\n");
    // The launcher is run as a program, so it must be executable, and the test needs a POSIX shell
    // at /bin/sh.
    assertTrue(launcher.toFile().setExecutable(true));
    Files.writeString(bin.resolve("host.lax"), "lax.nl.current.vm=./launch.sh\nlax.class.path=host.jar\n"
            + "lax.main.class=Host\nlax.command.line.args=dev user\nlax.nl.java.option.additional=-Xmx64m\n");
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(download.resolve("fix.zip")))) {
      // Directory entries come before their files, and plugins/ does not exist beforehand, so the
      // test checks that extraction creates new folders.
      for (String[] entry : new String[][] {{"lib/", ""}, {"lib/notes.txt", "new"}, {"plugins/", ""}, {"plugins/extra.txt", "added"}}) {
        zip.putNextEntry(new ZipEntry(entry[0]));
        zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
      }
    }

    // This is the folder or jar that holds the compiled Updater, so the child runs the same
    // classes as this test.
    String classes = Paths.get(Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    Process updater = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", classes, Updater.class.getName(), "fix.zip").directory(bin.toFile()).inheritIO().start();
    assertTrue(updater.waitFor(60, TimeUnit.SECONDS));

    assertEquals("new", Files.readString(install.resolve("lib/notes.txt")));
    assertEquals("added", Files.readString(install.resolve("plugins/extra.txt")));
    Properties version = AUUtilities.loadPropFromFile(bin.resolve("LambdaVersion.properties").toString());
    assertEquals("1.2.3", version.getProperty("majorVersion") + "." + version.getProperty("minorVersion") + "."
            + version.getProperty("maintenanceVersion"));
    assertFalse(Files.exists(install.resolve("backup")));
    assertFalse(Files.exists(download));
    // The launcher echoes its arguments in order: -Xmx64m from lax.nl.java.option.additional, then
    // -cp host.jar, the main class Host and the arguments dev user. The file is in bin because the
    // launcher ran there.
    assertEquals("-Xmx64m -cp host.jar Host dev user", Files.readString(bin.resolve("restarted.txt")).trim());
  }

  @Test
  void entryPathCheckRefusesEntriesOutsideTheInstallation() throws Exception {
    Method check = Updater.class.getDeclaredMethod("checkEntryPath", String.class, String.class);
    check.setAccessible(true);
    String base = install + File.separator;
    check.invoke(null, base, "lib/notes.txt");
    // ../<name>-other/x reaches a sibling folder whose path starts with the installation path as
    // text (/tmp/junit1 against /tmp/junit1-other/x), so it fails any check that compares against
    // the bare path as a text prefix.
    for (String outside : new String[] {"../../x", "../" + install.getFileName() + "-other/x"}) {
      // Reflection wraps whatever the method throws in InvocationTargetException; the refusal
      // itself is the IOException cause.
      InvocationTargetException refused = assertThrows(InvocationTargetException.class, () -> check.invoke(null, base, outside));
      assertInstanceOf(IOException.class, refused.getCause());
    }
  }

  @Test
  void getExtensionLowerCasesAndTellsNoneFromNoFile() throws Exception {
    // Fix.ZIP gives lower-case zip. An existing file with no dot gives null, while a missing file
    // gives an empty string even though its name has an extension.
    assertEquals("zip", AUUtilities.getExtension(Files.createFile(install.resolve("Fix.ZIP")).toFile()));
    assertNull(AUUtilities.getExtension(Files.createFile(install.resolve("fix")).toFile()));
    assertEquals("", AUUtilities.getExtension(install.resolve("missing.zip").toFile()));
  }
}
