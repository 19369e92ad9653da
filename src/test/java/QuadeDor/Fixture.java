package QuadeDor;

import java.awt.Component;
import java.awt.Window;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main method does, and runs test steps on the event thread.
 */
class Fixture
{
	static void open( String dataFile ) throws Exception
	{
		QuadeDor_2.main( new String[] { dataFile } );
		waitUntilReady();
	}

	static void waitUntilReady() throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!QuadeDor_2.readyToMeasure && System.currentTimeMillis() < end)
			Thread.sleep( 50 );
		edt( () -> {} );
	}

	interface Step
	{
		void run() throws Exception;
	}

	static void edt( Step step ) throws Exception
	{
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait( () -> {
			try {
				step.run();
			} catch (Throwable ex) {
				failure[0] = ex;
			}
		} );
		if (failure[0] instanceof Error)
			throw (Error)failure[0];
		if (failure[0] != null)
			throw (Exception)failure[0];
	}

	/**
	 * Answers the next option pane that shows with the given input (null for a message) and OK,
	 * from another thread, since the pane blocks the step that opened it.
	 */
	static void answerNextDialog( Object input )
	{
		answerNextDialog( input, JOptionPane.OK_OPTION );
	}

	static void answerNextDialog( Object input, int option )
	{
		new Thread( () -> {
			for (int n = 0; n < 600; n++) {
				for (Window w : Window.getWindows()) {
					if (w.isVisible() && w instanceof JDialog) {
						Component[] parts = ((JDialog)w).getContentPane().getComponents();
						if (parts.length > 0 && parts[0] instanceof JOptionPane) {
							// Showing the pane resets its value, so it is answered until it closes.
							JOptionPane pane = (JOptionPane)parts[0];
							while (w.isVisible()) {
								SwingUtilities.invokeLater( () -> {
									pane.setInputValue( input );
									pane.setValue( option );
								} );
								try { Thread.sleep( 100 ); } catch (InterruptedException ex) { return; }
							}
							return;
						}
					}
				}
				try { Thread.sleep( 50 ); } catch (InterruptedException ex) { return; }
			}
		} ).start();
	}

	/**
	 * Answers the next file chooser that shows with the given file, or cancels it when null.
	 */
	static void answerNextChooser( File file )
	{
		new Thread( () -> {
			for (int n = 0; n < 600; n++) {
				for (Window w : Window.getWindows()) {
					if (w.isVisible() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponentCount() > 0
						&& ((JDialog)w).getContentPane().getComponent( 0 ) instanceof JFileChooser) {
						JFileChooser chooser = (JFileChooser)((JDialog)w).getContentPane().getComponent( 0 );
						SwingUtilities.invokeLater( () -> {
							if (file == null) {
								chooser.cancelSelection();
							} else {
								chooser.setSelectedFile( file );
								chooser.approveSelection();
							}
						} );
						return;
					}
				}
				try { Thread.sleep( 50 ); } catch (InterruptedException ex) { return; }
			}
		} ).start();
	}
}
