/*
 * Tests how the editor starts. Run without arguments in a separate JVM, it must print a usage text
 * and exit. Built over a main file and an editable file that does not exist yet, the frame must
 * show the version in its title, have the expected size and have one column per file.
 */
package com.valretra.multidic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiDicEditorFrameTest {
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void withoutArgumentPrintsUsageAndExitsWithMinusOne() throws Exception {
    // The program runs in a child JVM with the same class path, so its exit ends only that
    // process. Its error stream is merged into the output that is read.
    Process a_process = new ProcessBuilder(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"),
        MultiDicEditorFrame.class.getName()).redirectErrorStream(true).start();
    String a_output = new String(a_process.getInputStream().readAllBytes(),
        StandardCharsets.UTF_8);

    // The exit status is reported as one unsigned byte, so an exit with -1 is seen as 255.
    assertEquals(255, a_process.waitFor());
    assertTrue(a_output, a_output.startsWith("Usage: java "));
  }

  @Test
  public void frameShowsVersionAndOneColumnPerFile() throws Exception {
    File a_main = m_folder.newFile("main.dic");
    Files.write(a_main.toPath(), "hello=Hello\n".getBytes(StandardCharsets.UTF_8));
    String a_editable = new File(m_folder.getRoot(), "de.dic").getPath();
    MultiDicEditorFrame a_frame = new MultiDicEditorFrame(new String[] {
        a_main.getPath(), a_editable });
    try {
      a_frame.pack();
      assertTrue(a_frame.getTitle(), a_frame.getTitle().contains("3.3"));
      // pack sizes the frame to its preferred size, so the content pane must come out at exactly
      // 1000 by 600.
      assertEquals(new Dimension(1000, 600), a_frame.getContentPane().getSize());

      // Uses the component search from the panel tests to get the frame's only table.
      JTable a_table = MultiDicEditorPanelTest.find(a_frame, JTable.class);
      assertEquals(4, a_table.getColumnCount());
      assertEquals("*** " + a_main.getPath() + " ***", a_table.getColumnName(2));
      assertEquals(a_editable, a_table.getColumnName(3));
    } finally {
      a_frame.dispose();
    }
  }
}
