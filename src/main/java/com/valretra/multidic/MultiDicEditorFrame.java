package com.valretra.multidic;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MultiDicEditorFrame extends JFrame {
  MultiDicEditorFrame(String[] p_propFileNames) {
    setTitle(String.format(
        Messages.getString("MultiDicEditorFrame.title"), //$NON-NLS-1$
        "3.3")); //$NON-NLS-1$
    JPanel a_panel = new MultiDicEditorPanel(p_propFileNames);
    a_panel.setPreferredSize(new Dimension(1000, 600));
    getContentPane().add(a_panel);
  }

  /**
   * main method.
   * 
   * @param args
   *          the main dictionary and the list of editable dictionaries
   */
  public static void main(String[] args) {
    if (args.length < 1) {
      System.out.println("Usage: java "
          + MultiDicEditorFrame.class.getCanonicalName()
          + " main.dic [editable.dic ...]");

      // Without a main dictionary the program exits with status -1 before any window is created.
      System.exit(-1);
    }

    // Use the system Look and Feel
    try {
      // This is set before the panel is built so its components use this look. On failure the
      // default look stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Create and show the GUI
    MultiDicEditorFrame a_frame = new MultiDicEditorFrame(args);
    a_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    a_frame.pack();
    a_frame.setVisible(true);
  }

}
