/*
 * Builds the dictionary editor's main panel: a table over the model created by ModelBuilder, plus
 * a right-aligned bar with substitute, a skip-comments checkbox, a search field, find previous and
 * next, and save. Buttons and the Ctrl+S binding send command strings that actionPerformed
 * dispatches, while copy and paste keys go to a separate listener working on the table's selection
 * and the system clipboard. Searches read the model and report a hit by selecting a cell. Save
 * commits any open cell edit before handing off to ModelBuilder.
 */
package com.valretra.multidic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class MultiDicEditorPanel extends JPanel implements ActionListener {
  /**
   * Action command strings shared by the buttons and the Ctrl+S binding; actionPerformed compares
   * against them with equals.
   */
  public static final String SAVE_COMMAND = "save";
  public static final String CLOSE_COMMAND = "close";
  public static final String FINDNEXT_COMMAND = "findNext";
  public static final String FINDPREV_COMMAND = "findPrev";
  public static final String SUBST_COMMAND = "subst";

  private JTextField searchTextField;

  private JTable table;
  private JCheckBox skipCommentCheckBox;

  /**
   * Creates the table model once in the constructor and is asked to save it later.
   */
  private ModelBuilder modelBuilder;

  private TableCellEditor cellEditor;
  /**
   * The same model instance the table shows; search and substitute read and write it directly.
   */
  private TableModel tableModel;

  public MultiDicEditorPanel(String[] p_propFileNames) {
    modelBuilder = new ModelBuilder(p_propFileNames);
    tableModel = modelBuilder.createModelInstance();

    setLayout(new BorderLayout());
    table = new JTable(tableModel);

    // Every column is edited in a single-line text field.
    cellEditor = new DefaultCellEditor(new JTextField());
    table.setDefaultEditor(Object.class, cellEditor);

    // Making table selectable for copy n paste
    table.setCellSelectionEnabled(true);
    // One listener serves every copy and paste key; the action command given at registration tells
    // the two apart.
    ActionListener listener = getCopyPasteListener();
    KeyStroke copy = KeyStroke.getKeyStroke('C', KeyEvent.CTRL_MASK, false);
    KeyStroke paste = KeyStroke.getKeyStroke('V', KeyEvent.CTRL_MASK, false);
    KeyStroke ctrlInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
        KeyEvent.CTRL_MASK, false);
    KeyStroke shiftInsert = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
        KeyEvent.SHIFT_MASK, false);
    // Ctrl+C and Ctrl+Insert copy, and Ctrl+V and Shift+Insert paste. Each key is bound both while
    // the table has focus and elsewhere in its focused window.
    table.registerKeyboardAction(listener, "Copy", copy,
        JComponent.WHEN_FOCUSED);
    table.registerKeyboardAction(listener, "Paste", paste,
        JComponent.WHEN_FOCUSED);
    table.registerKeyboardAction(listener, "Copy", copy,
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    table.registerKeyboardAction(listener, "Paste", paste,
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    table.registerKeyboardAction(listener, "Copy", ctrlInsert,
        JComponent.WHEN_FOCUSED);
    table.registerKeyboardAction(listener, "Paste", shiftInsert,
        JComponent.WHEN_FOCUSED);
    table.registerKeyboardAction(listener, "Copy", ctrlInsert,
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    table.registerKeyboardAction(listener, "Paste", shiftInsert,
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Tints each cell by editability: white when editable and pale green when read-only, each
    // darkened when selected. The text is set black on every call, so selected cells keep black
    // text.
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
      private Color readOnlyBg = new Color(248, 255, 248);

      @Override
      public Component getTableCellRendererComponent(JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row,
          int column) {
        Component c = super.getTableCellRendererComponent(table, value,
            isSelected, hasFocus, row, column);
        // Turns off Swing's HTML rendering, so a value starting with <html> shows as literal text.
        if (c instanceof JComponent)
          ((JComponent) c).putClientProperty("html.disable", Boolean.TRUE); //$NON-NLS-1$
        // Asks the table, which converts view to model indices, so the tint follows the model's
        // rules; for example, rows whose key starts with '#' render green.
        boolean cellIsEditable = table.isCellEditable(row, column);
        Color color = cellIsEditable ? Color.white : readOnlyBg;
        c.setBackground(table.isCellSelected(row, column) ? color.darker()
            : color);
        c.setForeground(Color.black);
        return c;
      }
    };

    table.setDefaultRenderer(Object.class, renderer);

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());

    JScrollPane a_scrollPane = new JScrollPane(table);
    tablePanel.add(a_scrollPane, BorderLayout.CENTER);

    // Buttons "substitute", "find" and "save"
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    JButton a_substButton = new JButton(Messages
        .getString("MultiDicEditorPanel.Substitute")); //$NON-NLS-1$
    a_substButton.setActionCommand(SUBST_COMMAND);
    a_substButton.addActionListener(this);
    buttonPanel.add(a_substButton);

    // Checked by default and read on every search, so toggling it affects the next find at once.
    skipCommentCheckBox = new JCheckBox(Messages
        .getString("MultiDicEditorPanel.skipComments"), true); //$NON-NLS-1$
    buttonPanel.add(skipCommentCheckBox);

    buttonPanel.add(new JLabel(Messages
        .getString("MultiDicEditorPanel.StringToFind"))); //$NON-NLS-1$
    searchTextField = new JTextField();
    searchTextField.setPreferredSize(new Dimension(250, 25));
    buttonPanel.add(searchTextField);

    JButton findButton = new JButton(Messages
        .getString("MultiDicEditorPanel.findPrev")); //$NON-NLS-1$
    findButton.setActionCommand(FINDPREV_COMMAND);
    findButton.addActionListener(this);
    buttonPanel.add(findButton);

    JButton findNextButton = new JButton(Messages
        .getString("MultiDicEditorPanel.findNext")); //$NON-NLS-1$
    findNextButton.setActionCommand(FINDNEXT_COMMAND);
    findNextButton.addActionListener(this);
    buttonPanel.add(findNextButton);

    // Save button
    JButton saveButton = new JButton(Messages
        .getString("MultiDicEditorPanel.save")); //$NON-NLS-1$
    // Ctrl+S is bound for the whole focused window and sends the same command as a click, so both
    // paths go through actionPerformed.
    KeyStroke ctrlSKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S,
        ActionEvent.CTRL_MASK, false);
    saveButton.setActionCommand(SAVE_COMMAND);
    saveButton.addActionListener(this);
    saveButton.registerKeyboardAction(this, SAVE_COMMAND, ctrlSKeyStroke,
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    buttonPanel.add(saveButton);

    add(tablePanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  @Override
  public void actionPerformed(ActionEvent p_event) {
    if (p_event.getActionCommand().equals(SAVE_COMMAND)) {
      // Stopping the editor first commits the text still being typed into the model; without it,
      // the cell being edited would not be saved.
      if (table.getCellEditor() != null) {
        table.getCellEditor().stopCellEditing();
      }

      modelBuilder.save();
    } else if (p_event.getActionCommand().equals(FINDNEXT_COMMAND)) {
      findNext();
    } else if (p_event.getActionCommand().equals(FINDPREV_COMMAND)) {
      findPrev();
    } else if (p_event.getActionCommand().equals(SUBST_COMMAND)) {
      substitute();
    }
  }

  /**
   * Each click builds a new dialog with no owner frame; that dialog writes replacements straight
   * into tableModel.
   */
  private void substitute() {
    SubstDialog a_dialog = new SubstDialog(null, tableModel);

    a_dialog.setSize(350, 150);
    a_dialog.setResizable(false);
    // A JDialog is modeless by default, so this returns at once and the table stays usable.
    a_dialog.show();
  }

  /**
   * Scans upward from the row above the selection, left to right within each row, and selects the
   * first hit. With no selection, getSelectedRow returns -1, so the loop starts at -2 and scans no
   * rows.
   */
  private void findPrev() {
    String a_textToSearch = searchTextField.getText().toUpperCase();
    int a_row = table.getSelectedRow();

    for (int i = a_row - 1; i >= 0; i--) {
      for (int j = 0; j < tableModel.getColumnCount(); j++) {
        String a_val = (String) tableModel.getValueAt(i, j);
        String a_keyVal;

        // With the box checked, a row whose key in column 0 starts with '#' is skipped for every
        // column.
        if (skipCommentCheckBox.isSelected()
            && (a_keyVal = (String) tableModel.getValueAt(i, 0)) != null
            && a_keyVal.startsWith("#")) { //$NON-NLS-1$
          continue;
        }

        // An empty search string looks for the first cell that is null or empty instead of
        // matching text.
        if (a_textToSearch.equals("")) { //$NON-NLS-1$
          if (a_val == null || a_val.equals("")) { //$NON-NLS-1$
            selectCellInTable(i, j);

            return;
          }
        } else {
          // Case-insensitive substring match: the search "abc" becomes "ABC" and matches the value
          // "xAbCy".
          if (a_val != null && a_val.toUpperCase().indexOf(a_textToSearch) >= 0) {
            selectCellInTable(i, j);

            return;
          }
        }
      }

    }
  }

  /**
   * Setting both the row and the column selection to a single index selects exactly one cell,
   * which is then scrolled into view.
   */
  private void selectCellInTable(int i, int j) {
    table.getSelectionModel().setSelectionInterval(i, i);
    table.getColumnModel().getSelectionModel().setSelectionInterval(j, j);

    table.scrollRectToVisible(table.getCellRect(i, j, true));
  }

  /**
   * Mirrors findPrev but scans downward from the row after the selection to the last row. With no
   * selection (-1), it starts at row 0, so the first search covers the whole table.
   */
  private void findNext() {
    String a_textToSearch = searchTextField.getText().toUpperCase();
    int a_row = table.getSelectedRow();

    for (int i = a_row + 1; i < tableModel.getRowCount(); i++) {
      for (int j = 0; j < tableModel.getColumnCount(); j++) {
        String a_val = (String) tableModel.getValueAt(i, j);
        String a_keyVal;

        if (skipCommentCheckBox.isSelected()
            && (a_keyVal = (String) tableModel.getValueAt(i, 0)) != null
            && a_keyVal.startsWith("#")) { //$NON-NLS-1$
          continue;
        }

        if (a_textToSearch.equals("")) { //$NON-NLS-1$
          if (a_val == null || a_val.equals("")) { //$NON-NLS-1$
            selectCellInTable(i, j);

            return;
          }
        } else {
          if (a_val != null && a_val.toUpperCase().indexOf(a_textToSearch) >= 0) {
            selectCellInTable(i, j);

            return;
          }
        }
      }

    }
  }

  private ActionListener getCopyPasteListener() {
    // The system clipboard is fetched once, and both the copy and the paste branch use it.
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    ActionListener listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if ("Copy".equals(e.getActionCommand())) {
          StringBuffer sbf = new StringBuffer();
          // Check to ensure we have selected only a contiguous block of
          // cells
          int numcols = table.getSelectedColumnCount();
          int numrows = table.getSelectedRowCount();
          int[] rowsselected = table.getSelectedRows();
          int[] colsselected = table.getSelectedColumns();
          // Only a rectangular block with no gaps is accepted. Rows 3, 4 and 5 pass because 5-3
          // equals 3-1, while rows 3 and 5 fail because 5-3 is 2, not 1. Columns are checked the
          // same way. An empty selection is refused too.
          if (numrows == 0 || numcols == 0
              || !((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]
              && numrows == rowsselected.length
              && (numcols - 1 == colsselected[colsselected.length - 1]
                  - colsselected[0]) && numcols == colsselected.length))) {
            JOptionPane.showMessageDialog(null, "Invalid Copy Selection", //$NON-NLS-1$
                "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return;
          }
          // Fields are separated by tabs and every row ends with a newline, so a 2x2 block holding
          // a, b, c and d becomes a TAB b NEWLINE c TAB d NEWLINE.
          for (int i = 0; i < numrows; i++) {
            for (int j = 0; j < numcols; j++) {
              // Uses view row and column indices, so the copied text follows the on-screen order. A
              // missing value is copied as an empty field.
              sbf.append(Objects.toString(
                  table.getValueAt(rowsselected[i], colsselected[j]), ""));
              if (j < numcols - 1)
                sbf.append("\t");
            }
            sbf.append("\n");
          }
          StringSelection stringSelection = new StringSelection(sbf.toString());
          // The selection is passed as both the contents and its own ownership callback.
          clipboard.setContents(stringSelection, stringSelection);
        }

        // Pasting starts at the top-left cell of the current selection, whatever the selection's
        // size; with no selected cell, nothing happens.
        if ("Paste".equals(e.getActionCommand())) {
          System.out.println("Trying to Paste");
          if (table.getSelectedRow() < 0 || table.getSelectedColumn() < 0) {
            return;
          }
          int startRow = (table.getSelectedRows())[0];
          int startCol = (table.getSelectedColumns())[0];
          try {
            int endRow = 0;
            int endCol = 0;

            // A clipboard without plain text throws here, and the catch below ends the paste with
            // only a stack trace.
            String trstring = (String) clipboard.getContents(this)
                .getTransferData(DataFlavor.stringFlavor);
            System.out.println("String is:" + trstring); //$NON-NLS-1$
            // Empty rows and fields keep their places; an empty field clears its cell.
            String[] a_rows = trstring.split("\n");
            for (int i = 0; i < a_rows.length; i++) {
              String rowstring = a_rows[i];
              // The -1 limit keeps trailing empty fields, so a TAB TAB yields three fields and
              // clears the two cells after a.
              String[] a_fields = rowstring.split("\t", -1);
              for (int j = 0; j < a_fields.length; j++) {
                String value = a_fields[j].isEmpty() ? null : a_fields[j];
                // Fields past the last row or column are dropped rather than wrapped. Writes go
                // through the table, which converts view indices to model indices.
                if (startRow + i < table.getRowCount()
                    && startCol + j < table.getColumnCount())
                  table.setValueAt(value, startRow + i, startCol + j);
                System.out.println("Putting " + value //$NON-NLS-1$
                    + "at row=" + startRow + i //$NON-NLS-1$
                    + "column=" + startCol + j); //$NON-NLS-1$
                // After the loops, endCol reflects the width of the last pasted row, and endRow
                // reflects the last row index.
                endCol = startCol + j;
              }
              endRow = startRow + i;
            }

            // Selects the pasted area so it shows what was written, up to the table's edge.
            table.setRowSelectionInterval(startRow,
                Math.min(endRow, table.getRowCount() - 1));
            table.setColumnSelectionInterval(startCol,
                Math.min(endCol, table.getColumnCount() - 1));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    };

    return listener;
  }

}
