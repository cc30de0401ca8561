/*
 * Shows several key/value maps as one table: one row per key in the shared key list, column 0
 * holding the key and column n holding that key's value in map n-1. The first map appears
 * read-only under a starred header, and rows whose key starts with '#' cannot be edited. The key
 * list and maps are kept as passed in, and edits are written straight into those maps.
 */
package com.valretra.multidic;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class MultiDicTableModel extends AbstractTableModel {
  private Map<String, String>[] m_propetiesArray;
  private List<String> keys;
  private String[] propertiesFileNames;

  MultiDicTableModel(String[] propertiesFileNames,
      Map<String, String>[] p_propertiesArray, List<String> fullKeys) {
    this.propertiesFileNames = propertiesFileNames;
    m_propetiesArray = p_propertiesArray;
    keys = fullKeys;
  }

  /** {@inheritDoc} */
  @Override
  public int getColumnCount() {
    // One column per map plus the key column; for example, three maps give four columns.
    return m_propetiesArray.length + 1;
  }

  /** {@inheritDoc} */
  @Override
  public String getColumnName(int column) {
    if (column == 0) {
      return Messages.getString("MultiDicEditorPanel.key");
    }

    // Column n is named after file n-1, so the file name array must line up with the map array.
    String str = propertiesFileNames[column - 1];

    if (column == 1) {
      // The first map's column is framed with asterisks, for example "*** main.dic ***".
      str = "*** " + str + " ***";
    }

    return str;
  }

  /** {@inheritDoc} */
  @Override
  public int getRowCount() {
    return keys.size();
  }

  /** {@inheritDoc} */
  @Override
  public Object getValueAt(int p_rowIndex, int p_columnIndex) {
    Object a_keyValue = getKey(p_rowIndex);

    if (p_columnIndex == 0) {
      return a_keyValue;
    }

    Map a_curMap = m_propetiesArray[p_columnIndex - 1];

    return a_curMap.get(a_keyValue);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {

    // Columns 0 and 1 are never editable. Column 2 is editable for key "a" but read-only for key
    // "#a".
    if (columnIndex >= 2 && !getKey(rowIndex).startsWith("#")) {
      return true;
    }

    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void setValueAt(Object p_value, int p_rowIndex, int p_columnIndex) {
    Object a_keyValue = getKey(p_rowIndex);

    if (p_columnIndex == 0) {
      // The key column is never written.
      return;
    }

    Map a_curMap = m_propetiesArray[p_columnIndex - 1];

    a_curMap.put(a_keyValue, p_value);

    // Signals a change to the whole table rather than one cell, so listeners refresh every row.
    fireTableDataChanged();
  }

  protected String getKey(int p_rowIndex) {
    return keys.get(p_rowIndex);
  }

  public List<String> getKeys() {
    return keys;
  }

  public Map[] getPropetiesArray() {
    return m_propetiesArray;
  }
}
