/*
 * Tests ModelBuilder through the table model it builds, using dictionary files written to a
 * temporary folder for each test. The expected columns are the key, the description, the main
 * dictionary with its name between asterisks, and then one column per editable file. Only
 * non-comment cells in editable columns accept edits. Saving is checked by reading the files back,
 * including a file that did not exist before the builder opened it.
 */
package com.valretra.multidic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelBuilderTest {
  /**
   * The comment line describes hello. The blank line gives no row. The value of bye contains a
   * second "=", which stays part of the value.
   */
  private static final String MAIN = "# Greeting text\nhello=Hello\n\nbye=Bye=See you\n";

  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  private File write(String p_name, String p_text) throws Exception {
    File a_file = new File(m_folder.getRoot(), p_name);
    Files.write(a_file.toPath(), p_text.getBytes(StandardCharsets.UTF_8));
    return a_file;
  }

  /**
   * Gets one column of the model as an array, from the top row to the bottom row.
   */
  private Object[] column(TableModel p_model, int p_column) {
    Object[] a_values = new Object[p_model.getRowCount()];
    for (int i = 0; i < a_values.length; i++) {
      a_values[i] = p_model.getValueAt(i, p_column);
    }
    return a_values;
  }

  @Test
  public void openGivesRowsDescriptionsAndEditableCells() throws Exception {
    File a_main = write("main.dic", MAIN);
    File a_editable = write("de.dic", "hello=Hallo\n# Only here\nextra=Extra\n");
    TableModel a_model = new ModelBuilder(new String[] { a_main.getPath(),
        a_editable.getPath() }).createModelInstance();

    assertEquals(4, a_model.getColumnCount());
    assertEquals("*** " + a_main.getPath() + " ***", a_model.getColumnName(2));
    assertEquals(a_editable.getPath(), a_model.getColumnName(3));
    // The main file's rows come first. The editable file's hello merges into the existing row, and
    // only the rows that are new in the editable file are added at the end.
    assertArrayEquals(new Object[] { "# Greeting text", "hello", "bye",
        "# Only here", "extra" }, column(a_model, 0));
    // Only a comment in the main file gives a description, so "# Only here" from the editable file
    // describes nothing.
    assertArrayEquals(new Object[] { null, "Greeting text", null, null, null },
        column(a_model, 1));
    assertArrayEquals(new Object[] { null, "Hello", "Bye=See you", null, null },
        column(a_model, 2));
    assertArrayEquals(new Object[] { null, "Hallo", null, null, "Extra" },
        column(a_model, 3));

    for (int j = 0; j < 3; j++) {
      assertFalse(a_model.isCellEditable(1, j));
    }
    assertTrue(a_model.isCellEditable(1, 3));
    assertTrue(a_model.isCellEditable(4, 3));
    // Comment rows are read-only even in an editable column.
    assertFalse(a_model.isCellEditable(0, 3));
    assertFalse(a_model.isCellEditable(3, 3));
  }

  @Test
  public void saveWritesEditableDictionariesOnly() throws Exception {
    File a_main = write("main.dic", MAIN);
    File a_editable = write("de.dic", "hello=Hallo\n# Only here\nextra=Extra\n");
    ModelBuilder a_builder = new ModelBuilder(new String[] { a_main.getPath(),
        a_editable.getPath() });
    TableModel a_model = a_builder.createModelInstance();
    // Row 2 is bye, which has no value yet in the editable file. The edit on column 2, the main
    // column, must not reach main.dic.
    a_model.setValueAt("Tschüss", 2, 3);
    a_model.setValueAt("Changed", 1, 2);
    a_builder.save();

    // The lines follow the row order, so the main file's comment now appears in de.dic and bye is
    // placed between hello and the editable file's own comment.
    assertEquals(Arrays.asList("# Greeting text", "hello=Hallo", "bye=Tschüss",
        "# Only here", "extra=Extra"), Files.readAllLines(a_editable.toPath(),
        StandardCharsets.UTF_8));
    // The main file must stay unchanged byte for byte, including its blank line.
    assertEquals(MAIN, new String(Files.readAllBytes(a_main.toPath()),
        StandardCharsets.UTF_8));
  }

  @Test
  public void missingFileOpensEmptyAndSaveCreatesIt() throws Exception {
    File a_main = write("main.dic", MAIN);
    File a_editable = new File(m_folder.getRoot(), "new.dic");
    ModelBuilder a_builder = new ModelBuilder(new String[] { a_main.getPath(),
        a_editable.getPath() });
    TableModel a_model = a_builder.createModelInstance();

    // All rows come from the main file: its comment, hello and bye.
    assertEquals(3, a_model.getRowCount());
    assertArrayEquals(new Object[] { null, null, null }, column(a_model, 3));

    a_model.setValueAt("Hallo", 1, 3);
    a_builder.save();
    // bye still has no value in the new file, so it is left out, but the comment row is written.
    assertEquals(Arrays.asList("# Greeting text", "hello=Hallo"),
        Files.readAllLines(a_editable.toPath(), StandardCharsets.UTF_8));
  }
}
