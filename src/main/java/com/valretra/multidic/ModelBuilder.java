/*
 * Loads several dictionary files once at construction and merges their keys, in first-seen order,
 * into one row list. Each file also gets its own value map, and the main file supplies the
 * descriptions. createModelInstance passes these maps and the row list to the table model. save
 * later writes the editable maps back in row order, so it must be called on the same builder that
 * created the model being edited.
 */
package com.valretra.multidic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Reads the dictionaries into one map each and one list of rows, builds the table model over them
 * and writes the editable dictionaries back. File 0 is the main dictionary, the others are
 * editable. A line "key=value" is split at the first "=", a line starting with "#" is a comment
 * row whose key is the whole line, and other lines are skipped.
 */
public class ModelBuilder {
  private String[] m_propFileNames;
  /**
   * One key-to-value map per file, at the same index as m_propFileNames; a file that is missing or
   * unreadable keeps an empty map.
   */
  private Map<String, String>[] m_propertiesArray;
  /**
   * A key or comment line that occurs twice keeps only its first position, so a key shared by
   * several files is a single row.
   */
  private List<String> m_fullKeys;
  private Map<String, String> m_descriptions = new HashMap<String, String>();

  @SuppressWarnings("unchecked")
  public ModelBuilder(String[] p_propFileNames) {
    m_propFileNames = p_propFileNames;
    // Java cannot create an array of a generic type, so a raw Map array is created and the
    // unchecked warning is suppressed.
    m_propertiesArray = new Map[p_propFileNames.length];
    // Insertion order makes the main file's rows come first. For example, main "hello, bye" and
    // editable "hello, extra" give rows hello, bye, extra.
    Set<String> a_keys = new LinkedHashSet<String>();

    for (int i = 0; i < p_propFileNames.length; i++) {
      m_propertiesArray[i] = new HashMap<String, String>();
      Path a_path = Paths.get(p_propFileNames[i]);

      // A file that does not exist yet opens empty, and save creates it.
      if (!Files.exists(a_path)) {
        continue;
      }

      try {
        String a_comment = null;

        for (String a_line : Files.readAllLines(a_path, StandardCharsets.UTF_8)) {
          if (a_line.startsWith("#")) { //$NON-NLS-1$
            a_keys.add(a_line);
            // For example, "# Greeting text" becomes the pending description "Greeting text".
            a_comment = a_line.substring(1).trim();
            continue;
          }

          // The key ends at the first "=", so "bye=Bye=See you" gives key "bye" and value "Bye=See
          // you". A line that starts with "=" gives the empty key.
          int a_pos = a_line.indexOf('=');
          if (a_pos >= 0) {
            String a_key = a_line.substring(0, a_pos);
            a_keys.add(a_key);
            m_propertiesArray[i].put(a_key, a_line.substring(a_pos + 1));

            // Only the main dictionary describes its keys, by the comment line directly above.
            if (i == 0 && a_comment != null) {
              m_descriptions.put(a_key, a_comment);
            }
          }
          // Any key line, blank line or other line clears the pending comment, so a description
          // applies only to the key directly below it.
          a_comment = null;
        }
      } catch (IOException e) {
        // readAllLines fails before any line is handled, so an unreadable file adds no rows or
        // values; the error is only printed and loading goes on with the next file.
        e.printStackTrace();
      }
    }

    m_fullKeys = new ArrayList<String>(a_keys);
  }

  public TableModel createModelInstance() {
    return new MultiDicDescriptiveTableModel(m_propFileNames,
        m_propertiesArray, m_fullKeys, m_descriptions);
  }

  /**
   * Writes each editable dictionary in row order: every comment row, and each key that has a value
   * in that dictionary. The main dictionary is never written.
   */
  public void save() {
    for (int i = 1; i < m_propFileNames.length; i++) {
      List<String> a_lines = new ArrayList<String>();

      for (String a_key : m_fullKeys) {
        String a_value = m_propertiesArray[i].get(a_key);

        // Every comment row is written into every editable file, including comment rows that came
        // from the main file or from another editable file.
        if (a_key.startsWith("#")) { //$NON-NLS-1$
          a_lines.add(a_key);
        } else if (a_value != null) {
          a_lines.add(a_key + '=' + a_value);
        }
      }

      try {
        // Files.write with no options creates or truncates the file. A failed write is only
        // printed, and the remaining files are still written.
        Files.write(Paths.get(m_propFileNames[i]), a_lines,
            StandardCharsets.UTF_8);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
