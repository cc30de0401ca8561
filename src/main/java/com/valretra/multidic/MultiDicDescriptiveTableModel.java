/*
 * Shows the dictionary table with an extra read-only description column inserted at index 1, so
 * every other column moves one place right. Calls for any other column are mapped back to the base
 * model's index and passed on, while the description column is answered from the descriptions map
 * by the row's key.
 */
package com.valretra.multidic;

import java.util.List;
import java.util.Map;

public class MultiDicDescriptiveTableModel extends MultiDicTableModel {
  private static final long serialVersionUID = 5284365504008521062L;

  private static final int COLUMN_INDEX = 1;

  private Map<String, String> descriptions;

  MultiDicDescriptiveTableModel(String[] propertiesFileNames,
      Map<String, String>[] p_propertiesArray, List<String> fullKeys,
      Map<String, String> descriptions) {
    super(propertiesFileNames, p_propertiesArray, fullKeys);

    this.descriptions = descriptions;
  }

  @Override
  public int getColumnCount() {
    // The extra column means, for example, two dictionaries give 1 key + 2 values + 1 description
    // = 4 columns.
    return super.getColumnCount() + 1;
  }

  @Override
  public String getColumnName(int column) {
    return column == COLUMN_INDEX ? Messages
        .getString("MultiDicEditorPanel.description") : super
        .getColumnName(convertColumnBack(column));
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex != COLUMN_INDEX
        && super.isCellEditable(rowIndex, convertColumnBack(columnIndex))) {
      return true;
    }

    return false;
  }

  @Override
  public Object getValueAt(int p_rowIndex, int p_columnIndex) {

    if (p_columnIndex == COLUMN_INDEX) {
      return this.descriptions.get(getKey(p_rowIndex));
    }

    return super.getValueAt(p_rowIndex, convertColumnBack(p_columnIndex));
  }

  @Override
  public void setValueAt(Object p_value, int p_rowIndex, int p_columnIndex) {

    // Writes to the description column are silently dropped, matching its read-only state.
    if (p_columnIndex != COLUMN_INDEX) {
      super.setValueAt(p_value, p_rowIndex, convertColumnBack(p_columnIndex));
    }
  }

  /**
   * View column 0 stays 0, while 2 becomes 1 and 3 becomes 2; column 1 has no base counterpart, so
   * callers intercept it first.
   */
  private int convertColumnBack(int column) {
    return column < COLUMN_INDEX ? column : column - 1;
  }
}
