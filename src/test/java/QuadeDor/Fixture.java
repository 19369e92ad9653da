package QuadeDor;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main method does, and runs test steps on the event thread.
 */
class Fixture
{
	/**
	 * Starts the program on the given data file and returns once it can measure, or after 30
	 * seconds.
	 */
	static void open( String dataFile ) throws Exception
	{
		QuadeDor_2.main( new String[] { dataFile } );
		waitUntilReady();
	}

	static void waitUntilReady() throws Exception
	{
		// Gives up after 30 seconds rather than hanging the test; the caller's assertions then
		// fail.
		long end = System.currentTimeMillis() + 30000;
		while (!QuadeDor_2.readyToMeasure && System.currentTimeMillis() < end)
			Thread.sleep( 50 );
		// An empty step on the event thread returns only after events queued during start-up have
		// run.
		edt( () -> {} );
	}

	interface Step
	{
		void run() throws Exception;
	}

	/**
	 * Runs the step on the event thread and waits for it; anything it throws is rethrown here so
	 * JUnit sees it.
	 */
	static void edt( Step step ) throws Exception
	{
		// The lambda cannot assign a local, so the failure is kept in an array.
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait( () -> {
			try {
				step.run();
			} catch (Throwable ex) {
				failure[0] = ex;
			}
		} );
		// Errors, assertion failures among them, are rethrown as they are.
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
		onNextDialog( JOptionPane.class, part -> {
			// Showing the pane resets its value, so it is answered until it closes.
			JOptionPane pane = (JOptionPane)part;
			Window w = SwingUtilities.getWindowAncestor( pane );
			while (w.isVisible()) {
				SwingUtilities.invokeLater( () -> {
					pane.setInputValue( input );
					pane.setValue( option );
				} );
				try { Thread.sleep( 100 ); } catch (InterruptedException ex) { return; }
			}
		} );
	}

	/**
	 * Answers the next file chooser that shows with the given file, or cancels it when null.
	 */
	static void answerNextChooser( File file )
	{
		onNextDialog( JFileChooser.class, part -> SwingUtilities.invokeLater( () -> {
			JFileChooser chooser = (JFileChooser)part;
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile( file );
				chooser.approveSelection();
			}
		} ) );
	}

	/**
	 * Waits up to 30 seconds, on a thread of its own, for a shown dialog whose content starts with
	 * a component of the given kind, and hands that component to the answer.
	 */
	static void onNextDialog( Class kind, Consumer<Component> answer )
	{
		new Thread( () -> {
			// 600 tries 50 milliseconds apart make the 30 seconds.
			for (int n = 0; n < 600; n++) {
				for (Window w : Window.getWindows()) {
					if (w.isVisible() && w instanceof JDialog) {
						Component[] parts = ((JDialog)w).getContentPane().getComponents();
						// Only the first content component is checked; that is where the pane or
						// chooser sits.
						if (parts.length > 0 && kind.isInstance( parts[0] )) {
							answer.accept( parts[0] );
							return;
						}
					}
				}
				try { Thread.sleep( 50 ); } catch (InterruptedException ex) { return; }
			}
		} ).start();
	}
}
