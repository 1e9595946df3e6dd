/*
 * Runs an update end to end. DeviceServer starts once in this JVM on a free loopback port. Each
 * test copies an installation into its own folder, points its .lax at that port, and runs
 * HostApplication from the built jar in a child JVM, while a Robot answers the dialog with keys.
 * The last test calls the private checkVersion by reflection instead.
 */
package com.jalnovel.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DeviceServer;

/**
 * Runs the host stand-in against the device stand-in in a scratch copy of the try-out installation,
 * on the packaged jar that the relaunched Updater loads.
 */
class DownloadIT {

  private static int port;

  @TempDir
  Path scratch;

  @BeforeAll
  static void startDevice() throws Exception {
    // Port 0 makes the system pick a free port, and the socket is closed at once so that
    // DeviceServer can bind that port itself.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    // DeviceServer.main returns once its server is running, and the server keeps serving every
    // test in this JVM; host() passes the same admin user.
    DeviceServer.main(new String[] {String.valueOf(port), "stubs/device", "admin", "secret"});
  }

  @Test
  void okDownloadsTheUpdateAndTheUpdaterAppliesIt() throws Exception {
    Path install = install();
    answer(install, host(install, "secret"), KeyEvent.VK_ENTER);

    // The relaunched Updater, then the host it restarts, run on after the host has ended.
    long deadline = System.currentTimeMillis() + 90_000;
    // Waits up to 90 seconds, polling every half second, until no process names this port or runs
    // the Updater on update-1.0.1.zip; both the first host and a host restarted with the rewritten
    // .lax arguments name the port. The assertions below run even if the deadline passes.
    while (System.currentTimeMillis() < deadline && ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine()
            .filter(c -> c.contains("localhost:" + port) || c.contains("Updater update-1.0.1.zip")).isPresent())) {
      Thread.sleep(500);
    }
    assertTrue(Files.readString(install.resolve("bin/LambdaVersion.properties")).contains("maintenanceVersion=1"));
    assertEquals("Release notes of version 1.0.1.\n", Files.readString(install.resolve("lib/notes.txt")));
    assertTrue(Files.exists(install.resolve("docs/whatsnew.txt")));
    assertFalse(Files.exists(install.resolve("download")));
  }

  @Test
  void cancelStopsWithReasonZeroAndAWrongPasswordDownloadsNothing() throws Exception {
    Path install = install();
    // Alt is held together with C, which triggers the Cancel button through its mnemonic.
    answer(install, host(install, "secret"), KeyEvent.VK_ALT, KeyEvent.VK_C);
    // This must be read before the next host() call, which overwrites host.log with the second
    // run's output.
    assertTrue(Files.readString(scratch.resolve("host.log")).contains("(reason 0)"));
    assertFalse(Files.exists(install.resolve("download/update-1.0.1.zip")));
    assertTrue(Files.readString(install.resolve("bin/LambdaVersion.properties")).contains("maintenanceVersion=0"));

    // The server answers 401 to the wrong password, so no description file appears and answer() is
    // not used.
    Process refused = host(install, "wrong");
    assertTrue(refused.waitFor(60, TimeUnit.SECONDS));
    // Files.list throws if download is missing, so the folder must exist, and be empty, after both
    // runs.
    try (Stream<Path> downloaded = Files.list(install.resolve("download"))) {
      assertEquals(List.of(), downloaded.collect(Collectors.toList()));
    }
  }

  @Test
  void onlyANewerMajorMinorOrMaintenanceVersionIsDownloaded() throws Exception {
    Method checkVersion = DownloadUpdate.class.getDeclaredMethod("checkVersion", Properties.class, Properties.class);
    checkVersion.setAccessible(true);
    Properties installed = version("9.3.4");
    // 9.10.0 counts as newer than 9.3.4 only if the parts are compared as numbers; compared as
    // text, 10 would sort before 3.
    for (String newer : new String[] {"10.0.0", "9.10.0", "9.3.10"}) {
      assertEquals(true, checkVersion.invoke(null, installed, version(newer)), newer);
    }
    for (String notNewer : new String[] {"9.3.4", "9.3.3", "9.2.9", "8.9.9"}) {
      assertEquals(false, checkVersion.invoke(null, installed, version(notNewer)), notNewer);
    }
  }

  /**
   * Splits on a literal dot; fewer than three parts throws ArrayIndexOutOfBoundsException, and any
   * extra parts are ignored.
   */
  private static Properties version(String version) {
    String[] parts = version.split("\\.");
    Properties properties = new Properties();
    properties.setProperty("majorVersion", parts[0]);
    properties.setProperty("minorVersion", parts[1]);
    properties.setProperty("maintenanceVersion", parts[2]);
    return properties;
  }

  /** Copies stubs/install with the packaged jar, its .lax pointed at this test's device. */
  private Path install() throws IOException {
    Path source = Paths.get("stubs/install");
    Path install = scratch.resolve("install");
    // Files.walk yields the root first and each folder before its contents, so every copy finds
    // its parent in place. The root relativizes to an empty path, so copying it creates the
    // install folder itself.
    try (Stream<Path> files = Files.walk(source)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Files.copy(file, install.resolve(source.relativize(file).toString()));
      }
    }
    Files.copy(Paths.get("target/autoupdate.jar"), Files.createDirectories(install.resolve("updater")).resolve("autoupdate.jar"));
    Path lax = install.resolve("bin/host.lax");
    Files.writeString(lax, Files.readString(lax).replace("localhost:8443", "localhost:" + port));
    return install;
  }

  private Process host(Path install, String password) throws IOException {
    // The child runs from install/bin, so the relative class path reaches the copied jar; its
    // output and errors are merged into host.log.
    return new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            "../updater/autoupdate.jar", "standin.HostApplication", "localhost:" + port, "admin", password)
            .directory(install.resolve("bin").toFile()).redirectErrorStream(true)
            .redirectOutput(scratch.resolve("host.log").toFile()).start();
  }

  /** Once the description is downloaded, presses the keys on the display until the host ends. */
  private static void answer(Path install, Process host, int... keys) throws Exception {
    Robot robot = new Robot();
    long deadline = System.currentTimeMillis() + 60_000;
    while (host.isAlive() && System.currentTimeMillis() < deadline) {
      Thread.sleep(500);
      // The keys are sent again every half second while the host lives, so a press that arrives
      // before the dialog has focus is retried.
      if (Files.exists(install.resolve("download/update-1.0.1.txt"))) {
        // All keys go down before any is released, so a chord such as Alt+C is formed.
        for (int key : keys) {
          robot.keyPress(key);
        }
        for (int key : keys) {
          robot.keyRelease(key);
        }
      }
    }
    assertTrue(host.waitFor(10, TimeUnit.SECONDS));
  }
}
