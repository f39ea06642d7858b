package ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class Dialogs
{
	// The text entered, or null when cancelled
	public static String input(Component parent, String title, String message, String initialValue)
	{
		// With no selection values the dialog shows a text field, so the result is the typed
		// String or null.
		return (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initialValue);
	}

	public static void showError(Component parent, String title, String message, Throwable error)
	{
		// The error's toString goes on a second line under the message.
		JOptionPane.showMessageDialog(parent, message + "\n" + error, title, JOptionPane.ERROR_MESSAGE);
	}

	// An open dialog when open is true, a save dialog otherwise; the chosen file, or null when cancelled
	public static File chooseFile(Component parent, String title, boolean open, File defaultFile)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setSelectedFile(defaultFile);
		int result = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
