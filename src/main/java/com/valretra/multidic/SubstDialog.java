package com.valretra.multidic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Replaces values by exact match: each row whose main dictionary value (column 2) equals the
 * entered text gets the replacement text in the first editable dictionary (column 3).
 */
public class SubstDialog extends JDialog implements ActionListener,
    PropertyChangeListener {

  TableModel m_tableModel;
  private static final String SUBST_OPT = Messages
      .getString("SubstDialog.Substitute_option");
  private static final String CANCEL_OPT = Messages
      .getString("SubstDialog.Close_option");
  private JTextField m_keyTextField;
  private JTextField m_valueTextField;
  private JOptionPane m_optionPane;
  private String m_key = null;
  private String m_value = null;

  public SubstDialog(Object p_parentFrame, TableModel p_tableModel) {
    m_tableModel = p_tableModel;
    setTitle(Messages.getString("SubstDialog.Substitute"));

    m_keyTextField = new JTextField(20);
    m_valueTextField = new JTextField(20);
    String msgString1 = Messages.getString("SubstDialog.msg");
    Object[] array = { msgString1, m_keyTextField, m_valueTextField };

    Object[] options = { SUBST_OPT, CANCEL_OPT };

    m_optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
        JOptionPane.YES_NO_OPTION, null, options, options[0]);

    setContentPane(m_optionPane);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        // Closing the window acts as the Close option and hides the dialog.
        m_optionPane.setValue(CANCEL_OPT);
      }
    });

    m_keyTextField.addActionListener(this);

    m_optionPane.addPropertyChangeListener(this);
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    // Called for every property change of the option pane, including the one caused by the reset
    // at the end.
    if (m_optionPane.getValue().equals(CANCEL_OPT)) {
      clearAndHide();
      return;
    }

    if (m_optionPane.getValue().equals(SUBST_OPT)) {
      m_key = m_keyTextField.getText();
      m_value = m_valueTextField.getText();

      System.out.println("Substitute " + m_key + " with " + m_value);

      int a_count = 0;

      for (int i = 0; i < m_tableModel.getRowCount(); i++) {
        // The comparison is exact and case-sensitive; a row without a main value, or whose cell
        // in column 3 is read-only, does not match.
        if (m_key.equals(m_tableModel.getValueAt(i, 2))
            && m_tableModel.isCellEditable(i, 3)) {
          // Each matching row fires its own full table change.
          m_tableModel.setValueAt(m_value, i, 3);

          a_count++;
        }
      }

      System.out.println(a_count + " values changed");
    }

    // The option pane reports only a changed value, so this reset lets the same button be pressed
    // again. The change it causes comes back here with a value that matches neither option.
    m_optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
  }

  public void clearAndHide() {
    m_keyTextField.setText(null);
    m_valueTextField.setText(null);
    setVisible(false);
  }

  public String getKey() {
    return m_key;
  }

  public String getValue() {
    return m_value;
  }
}
