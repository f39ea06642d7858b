/*
 * Launches the map viewer either as an applet or as a standalone window. Both paths show a loading
 * panel, load the gzipped world SVG into a MapView, and place the view beside a scrolling list of
 * its items. A failure is reported through ui.Dialogs.showError. main asks for a file when the
 * resource is missing, and exits if none is chosen.
 */
package ochafik.applications.mapview;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JWindow;

public class SalamanderTest extends JApplet
{
	public void init()
	{
		// Placeholder shown while init loads the document on the same thread.
		getContentPane().add("Center", new LoadingPanel());
		MapView mapView = new MapView();
		try
		{
			mapView.loadDocument(SalamanderTest.class.getClassLoader().getResource("jdoe/applications/mapview/world.svg.gz"));
			getContentPane().removeAll();
			getContentPane().add("Center", mapView);
			getContentPane().add("East", new JScrollPane(mapView.getList()));

		}
		catch(Exception e)
		{
			// On failure the partly built content is replaced by a label with the error text.
			getContentPane().removeAll();
			getContentPane().add("Center", new JLabel("Error\n" + e.toString()));
			ui.Dialogs.showError(this, "ERROR !",
					"An unexpected error occurred !", e);
		}

	}

	public static void main(String args[])
	{
		try
		{
			// A centered splash window stays up until the main frame is ready.
			JWindow wnd = new LoadingPanel().showCentered();
			MapView mapView = new MapView();
			URL url = SalamanderTest.class.getClassLoader().getResource("jdoe/applications/mapview/world.svg.gz");

			if(url == null)
			{
				File file = ui.Dialogs.chooseFile(null,
						"Choose map", true,
						new File("/Users/jdoe/Prog/Java/resources/jdoe/misc/worldview/world.svg.gz"));

				// Cancelling the chooser ends the program with status 0.
				if(file == null)
					System.exit(0);
				url = file.toURL();
			}

			mapView.loadDocument(url);

			JFrame frame = new JFrame("Test");
			Container contentPane = frame.getContentPane();
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, mapView,
					new JScrollPane(mapView.getList()));
			splitPane.setOneTouchExpandable(true);
			// Gives the map 80% of any extra width.
			splitPane.setResizeWeight(0.8);
			contentPane.add("Center", splitPane);
			frame.setSize(500, 350);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			wnd.setVisible(false);
			frame.setVisible(true);

		}
		catch(Exception e)
		{
			ui.Dialogs.showError(null,
					"ATB Prototype ERROR", "An unexpected behaviour has occurred...", e);
			e.printStackTrace();
		}
	}

	/**
	 * Shows an indeterminate progress bar at the bottom, with an HTML notice inside a 20-pixel
	 * empty border.
	 */
	static class LoadingPanel extends JPanel
	{
		public LoadingPanel()
		{
			super(new BorderLayout());
			JProgressBar bar = new JProgressBar();
			bar.setIndeterminate(true);
			add("South", bar);
			JPanel innerPanel = new JPanel(new BorderLayout());
			innerPanel.add("Center", new JLabel(
					"<html><body><h1 align='center'>ATB Prototype</h1><br>" +
							"<div align='center'><font size = '-1'><i>Author : John Doe<br>&lt;jdoe@mail.example&gt;</i></font></div>" +
							"<br><br><hr><br>" +
							"<div  align='center'>Please wait, program loading</div></body></html>"));
			int width = 20;
			innerPanel.setBorder(
					BorderFactory.createEmptyBorder(width, width, width, width));
			add("Center", innerPanel);
		}

		/**
		 * Centers the packed window using integer halves, so a 400-pixel window on a 1920-pixel
		 * screen lands at x = 760.
		 */
		JWindow showCentered()
		{
			JWindow wnd = new JWindow();
			wnd.getContentPane().add("Center", this);
			wnd.pack();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle rect = wnd.getBounds();
			wnd.setBounds((screenSize.width - rect.width) / 2, (screenSize.height - rect.height) / 2, rect.width,
					rect.height);
			wnd.setVisible(true);
			return wnd;
		}
	}
}
