/*
 * Runs the editor panel as a user would, without placing it in a window. Buttons are found by
 * their action command and clicked, key strokes run the action bound to them in the input and
 * action maps, and dialogs are found among the open windows. Each test writes a main file and an
 * editable file, builds a new panel over them and checks its only table. The tests cover search,
 * cell colours, saving a value still being typed, copy and paste through the system clipboard, and
 * the substitution dialog.
 */
package com.valretra.multidic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiDicEditorPanelTest {
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  private File m_editable;
  private MultiDicEditorPanel m_panel;
  private JTable m_table;

  /** Adds each component of the class in the tree below p_root to p_found, in order. */
  static <T> List<T> findAll(Component p_root, Class<T> p_class, List<T> p_found) {
    if (p_class.isInstance(p_root)) {
      p_found.add(p_class.cast(p_root));
    }
    if (p_root instanceof Container) {
      for (Component a_child : ((Container) p_root).getComponents()) {
        findAll(a_child, p_class, p_found);
      }
    }
    return p_found;
  }

  static <T> T find(Component p_root, Class<T> p_class) {
    // If no component matches, get(0) on the empty list throws, and the test fails there.
    return findAll(p_root, p_class, new ArrayList<T>()).get(0);
  }

  private void open(String p_main, String p_editable) throws Exception {
    File a_main = new File(m_folder.getRoot(), "main.dic");
    m_editable = new File(m_folder.getRoot(), "de.dic");
    Files.write(a_main.toPath(), p_main.getBytes(StandardCharsets.UTF_8));
    Files.write(m_editable.toPath(), p_editable.getBytes(StandardCharsets.UTF_8));
    m_panel = new MultiDicEditorPanel(new String[] { a_main.getPath(),
        m_editable.getPath() });
    m_table = find(m_panel, JTable.class);
  }

  /**
   * Returns null when no button has the command, so click then fails with a NullPointerException.
   */
  private static AbstractButton button(Container p_root, String p_command) {
    for (AbstractButton a_button : findAll(p_root, AbstractButton.class,
        new ArrayList<AbstractButton>())) {
      if (p_command.equals(a_button.getActionCommand())) {
        return a_button;
      }
    }
    return null;
  }

  private void click(String p_command) {
    button(m_panel, p_command).doClick();
  }

  /** Runs what a key stroke is bound to in p_component, as the key would. */
  private void press(JComponent p_component, int p_condition, int p_keyCode,
      int p_modifiers) {
    // notifyAction returns false when no enabled action is bound to the stroke, so the assertion
    // fails if the binding is missing.
    KeyStroke a_stroke = KeyStroke.getKeyStroke(p_keyCode, p_modifiers);
    assertTrue(SwingUtilities.notifyAction(p_component.getActionMap().get(
        p_component.getInputMap(p_condition).get(a_stroke)), a_stroke,
        new KeyEvent(p_component, KeyEvent.KEY_PRESSED, 0, p_modifiers, p_keyCode,
            KeyEvent.CHAR_UNDEFINED), p_component, p_modifiers));
  }

  /**
   * Returns the first showing window of the class, or null if none is showing.
   */
  private static <T extends Window> T showing(Class<T> p_class) {
    for (Window a_window : Window.getWindows()) {
      if (a_window.isShowing() && p_class.isInstance(a_window)) {
        return p_class.cast(a_window);
      }
    }
    return null;
  }

  private int[] selected() {
    return new int[] { m_table.getSelectedRow(), m_table.getSelectedColumn() };
  }

  private String clipboardText() throws Exception {
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard()
        .getData(DataFlavor.stringFlavor);
  }

  @Test
  public void findNextAndPreviousSelectTheCellFound() throws Exception {
    // The rows are comment, save, comment, open, comment, close. "FILE" matches "Open file" and
    // "Close file" without regard to case, in column 2 at rows 3 and 5.
    open("# Save section\nsave=Save\n# Open section\nopen=Open file\n# Close section\n"
        + "close=Close file\n", "save=Speichern\nopen=Datei öffnen\n");
    find(m_panel, JTextField.class).setText("FILE");
    click(MultiDicEditorPanel.FINDNEXT_COMMAND);
    assertArrayEquals(new int[] { 3, 2 }, selected());
    click(MultiDicEditorPanel.FINDNEXT_COMMAND);
    assertArrayEquals(new int[] { 5, 2 }, selected());
    click(MultiDicEditorPanel.FINDPREV_COMMAND);
    assertArrayEquals(new int[] { 3, 2 }, selected());

    // The comment row above is passed over until "skip comments" is turned off.
    find(m_panel, JTextField.class).setText("save");
    // Searching back from (3,2) finds the key save at (1,0). The next backward search finds
    // nothing earlier, because row 0 is a comment, so the selection stays at (1,0).
    click(MultiDicEditorPanel.FINDPREV_COMMAND);
    assertArrayEquals(new int[] { 1, 0 }, selected());
    click(MultiDicEditorPanel.FINDPREV_COMMAND);
    assertArrayEquals(new int[] { 1, 0 }, selected());
    find(m_panel, JCheckBox.class).setSelected(false);
    click(MultiDicEditorPanel.FINDPREV_COMMAND);
    assertArrayEquals(new int[] { 0, 0 }, selected());

    // An empty text finds the next missing value.
    find(m_panel, JCheckBox.class).setSelected(true);
    find(m_panel, JTextField.class).setText("");
    click(MultiDicEditorPanel.FINDNEXT_COMMAND);
    // close is the only key without a value in the editable file, so the search lands on row 5,
    // column 3.
    assertArrayEquals(new int[] { 5, 3 }, selected());
  }

  @Test
  public void editableCellsAreWhiteAndReadOnlyCellsGreen() throws Exception {
    open("a=A\n", "a=X\n");
    for (int j = 0; j < 4; j++) {
      Color a_background = m_table.prepareRenderer(m_table.getCellRenderer(0, j),
          0, j).getBackground();
      // Only column 3 is editable, so it is the only white column.
      assertEquals(j == 3 ? Color.white : new Color(248, 255, 248), a_background);
    }
  }

  @Test
  public void saveCommitsTheValueBeingTyped() throws Exception {
    open("a=A\nb=B\n", "a=X\n");
    // The editor is left open with text in it, so the save button must first commit this text to
    // the cell. At the first save, b still has no value and is not written.
    m_table.editCellAt(0, 3);
    ((JTextField) m_table.getEditorComponent()).setText("Typed");
    click(MultiDicEditorPanel.SAVE_COMMAND);
    assertEquals(Arrays.asList("a=Typed"), Files.readAllLines(m_editable.toPath()));

    m_table.editCellAt(1, 3);
    ((JTextField) m_table.getEditorComponent()).setText("Keyed");
    // The Ctrl+S binding is in the save button's window-wide input map. The second save adds b
    // after a, in row order.
    press(button(m_panel, MultiDicEditorPanel.SAVE_COMMAND),
        JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
    assertEquals(Arrays.asList("a=Typed", "b=Keyed"),
        Files.readAllLines(m_editable.toPath()));
  }

  @Test
  public void copyAndPasteBlocksThroughTheClipboard() throws Exception {
    open("a=A\nb=B\nc=C\n", "a=X\nb=Y\n");
    m_table.changeSelection(1, 2, false, false);
    // The selection is anchored at (1,2) and extended to (2,3), giving rows 1 to 2 and columns 2
    // to 3. Copying joins fields with tabs, ends each row with a newline and gives an empty field
    // for a missing value.
    m_table.changeSelection(2, 3, false, true);
    press(m_table, JComponent.WHEN_FOCUSED, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    assertEquals("B\tY\nC\t\n", clipboardText());

    // Empty fields and rows keep their places and clear their cells. Cells past the table's edge
    // are dropped; the pasted area is selected.
    Clipboard a_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // Pasting at (0,3): the empty first field clears (0,3), and W1 would fall in a fifth column,
    // so it is dropped. The empty line clears row 1, V3 goes to row 2, and V4 would fall in a
    // fourth row, so it is dropped.
    StringSelection a_text = new StringSelection("\tW1\n\nV3\nV4\n");
    a_clipboard.setContents(a_text, a_text);
    m_table.changeSelection(0, 3, false, false);
    press(m_table, JComponent.WHEN_FOCUSED, KeyEvent.VK_INSERT,
        InputEvent.SHIFT_DOWN_MASK);
    assertEquals(null, m_table.getValueAt(0, 3));
    assertEquals(null, m_table.getValueAt(1, 3));
    assertEquals("V3", m_table.getValueAt(2, 3));
    assertArrayEquals(new int[] { 0, 1, 2 }, m_table.getSelectedRows());
    assertArrayEquals(new int[] { 3 }, m_table.getSelectedColumns());

    // A selection with a gap is refused with a message and leaves the clipboard as it was.
    m_table.changeSelection(0, 3, false, false);
    // The control-click adds row 2 to row 0 and leaves row 1 unselected. Ctrl+Insert then asks to
    // copy.
    m_table.changeSelection(2, 3, true, false);
    // The key is run later on the event thread, so this thread stays free to poll for the message,
    // for up to 200 times 50 ms.
    SwingUtilities.invokeLater(() -> press(m_table, JComponent.WHEN_FOCUSED,
        KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
    JDialog a_message = null;
    for (int i = 0; i < 200 && a_message == null; i++) {
      Thread.sleep(50);
      a_message = showing(JDialog.class);
    }
    assertEquals("Invalid Copy Selection", a_message.getTitle());
    SwingUtilities.invokeAndWait(a_message::dispose);
    // The clipboard still holds the text pasted before.
    assertEquals("\tW1\n\nV3\nV4\n", clipboardText());
  }

  @Test
  public void substituteWritesTheFirstEditableDictionary() throws Exception {
    // The rows are the comment, cancel, abort and ok. Both cancel and abort have the main value
    // Cancel, and only ok has an editable value.
    open("# Buttons\ncancel=Cancel\nabort=Cancel\nok=OK\n", "ok=Okay\n");
    click(MultiDicEditorPanel.SUBST_COMMAND);
    // The dialog is already showing when the click returns, so it is looked up directly.
    SubstDialog a_dialog = showing(SubstDialog.class);
    try {
      // The first text field is the text to search for and the second is its replacement, in the
      // order of the component tree.
      List<JTextField> a_fields = findAll(a_dialog, JTextField.class,
          new ArrayList<JTextField>());
      a_fields.get(0).setText("Cancel");
      a_fields.get(1).setText("Abbrechen");
      // The button is found by its action command, which is the same localized text as its label.
      button(a_dialog, Messages.getString("SubstDialog.Substitute_option")).doClick();
      for (int i = 0; i < 4; i++) {
        // Rows 1 and 2 get the replacement, ok keeps Okay, and the comment row stays empty.
        assertEquals(i == 1 || i == 2 ? "Abbrechen" : i == 3 ? "Okay" : null,
            m_table.getValueAt(i, 3));
      }

      // The window's close box hides the dialog as the Close button does.
      a_dialog.dispatchEvent(new WindowEvent(a_dialog, WindowEvent.WINDOW_CLOSING));
      assertFalse(a_dialog.isVisible());
    } finally {
      // The dialog is disposed in finally, so a failed assertion does not leave a window open for
      // later tests.
      a_dialog.dispose();
    }
  }
}
