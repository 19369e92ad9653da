/*
 * Captures everything the program writes to System.out and System.err. It shows the output in a
 * read-only text area and copies each line to gw_run_log.txt in the working directory. The
 * constructor redirects both streams into a pipe, and a background thread drains the pipe's other
 * end line by line. Closing the window only hides it, so capture continues.
 */
package QuadeDor;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogWindow extends JFrame
{
	JTextArea log;
	JScrollPane scrollPane;
	PrintStream ps;
	BufferedReader br;
	PrintStream logFileStream;
	
	public LogWindow(int left, int top)
	{
		super("Run Log");
    	SymWindow aSymWindow = new SymWindow();
    	this.addWindowListener(aSymWindow);
        Container cp = this.getContentPane();
        log = new JTextArea(10, 60);
        log.setEditable(false);
      	scrollPane = new JScrollPane(log);
    	cp.add("Center", scrollPane);
    	this.setLocation(left,top);
    	this.pack();
    	 
    	try
    	{
    		// The pipe links ps, which becomes both output streams, to br, which the reader thread
    		// reads; if it cannot be built the program quits.
    		PipedInputStream is = new PipedInputStream();
			PipedOutputStream os = new PipedOutputStream(is);
			br = new BufferedReader( new InputStreamReader( is ) );
			ps = new PrintStream( os );
    	}
    	catch (IOException ex)
    	{
    		ex.printStackTrace();
    		QuadeDor_2.quitDueToError( ex.getMessage() );
    	}
    	try
    	{
    		// FileOutputStream overwrites the log file left by an earlier run.
    		logFileStream = new PrintStream( new FileOutputStream("gw_run_log.txt") );
    	}
    	catch (FileNotFoundException ex)
    	{
    		System.out.println("FileNotFoundException caught. Filename: gw_run_log.txt");
    		ex.printStackTrace();
    		QuadeDor_2.quitDueToError("File gw_run_log.txt not found.");
    		
    	}
    	    	
    	// The streams are redirected only after the pipe and log file exist, so failures above
    	// still reach the original console.
    	System.setOut( ps );
    	System.setErr( ps );
    	
    	// readLine blocks until a full line arrives. The outer loop resumes reading after any
    	// IOException. Pipe messages for a dead writer or broken pipe are dropped, and other
    	// messages are logged like ordinary lines.
    	new Thread()
    	{
    		public void run()
    		{
    			String line;
    			boolean autoScroll = true;
    			while (true)
    			{
    				try
    				{
    					while (true)
    					{
    						line=br.readLine();
							logFileStream.println(line);
							log.append(line+"\n");
    						// Moving the caret to the document's end makes the scroll pane follow
    						// the newest line.
    						if (autoScroll)
    							log.setCaretPosition(log.getDocument().getLength());
    					}
    				}
    				catch (IOException ex)
    				{
    					String msg = ex.getMessage();
    					if (!msg.equalsIgnoreCase("Write end dead") && !msg.equalsIgnoreCase("Pipe broken"))
    					{
							logFileStream.println(msg);
							log.append(msg+"\n");
    						if (autoScroll)
    							log.setCaretPosition(log.getDocument().getLength());
    					}
    				}
    			}
    		}
    	}.start();
    }
	
	class SymWindow extends WindowAdapter
	{
		public void windowClosing( WindowEvent event )
		{
			setVisible( false );
		}
	}
}
