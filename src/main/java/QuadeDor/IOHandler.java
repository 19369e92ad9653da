/*
 * Static file helpers that share one reader and one writer, so one input and one output file are
 * open at a time. The openInFile variants wrap the file in a StreamTokenizer and return null if it
 * cannot be opened. readData and readArray open by name, read every token, then call closeInFile.
 * Output follows openOutFile, then printToFile or printArrayToFile, then closeOutFile. Errors are
 * mostly printed to System.err rather than thrown.
 */
package QuadeDor;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;

public class IOHandler 
{
	private static Reader reader;
	private static Writer writer;
	static String inFileName;
	static String outFileName;
	
	/**
	 * The name is recorded before the open, so a later close can report it; a missing file clears
	 * it and returns null.
	 */
	public static StreamTokenizer openInFile(String name)
	{
		try
		{
			inFileName = name;
			System.err.println("Opening file: " + inFileName);
			File inFile = new File(inFileName);
			reader = new BufferedReader( new FileReader( inFile ) );
			return new StreamTokenizer( reader );
		}
		catch ( FileNotFoundException e )  // Can't open input file
		{
			inFileName="";
			return null;
		}
	}
	
	/**
	 * Only the file's own name is recorded, not its directory.
	 */
	public static StreamTokenizer openInFile( File file )
	{
		
			inFileName = file.getName();
			try
			{
				System.err.println("Opening file: " + inFileName);
				reader = new BufferedReader( new FileReader( file ) );
				return new StreamTokenizer( reader );
			}
			catch ( FileNotFoundException e )  // Can't open input file
			{
				return null;
			}
	}
	
	/**
	 * FileDialog in LOAD mode is modal, so show returns only after the user chooses. The temporary
	 * Frame that parents the dialog is disposed right after.
	 */
	public static StreamTokenizer openInFile()
	{
		try
		{
			Frame f = new Frame();
			FileDialog fd = new FileDialog( f, null, FileDialog.LOAD );
			fd.show();
			f.dispose();
			String name = fd.getDirectory() + fd.getFile();
			System.err.println("Opening file: " + name);
			File inFile = new File( name );
			reader = new BufferedReader( new FileReader( inFile ) );
			return new StreamTokenizer( reader );
		}
		catch ( FileNotFoundException ex )  // Can't open input file
		{
			inFileName="";
			return null;
		}
	
	}
	
	/**
	 * Returns the whole file as tab- and newline-separated text. For example, "a 1" then a newline
	 * then "b" gives "a\t1\t\nb\t". An empty string is returned when the file cannot be opened.
	 */
	public static String readData(String name) throws IOException
	{
		StreamTokenizer in = openInFile(name);
		String input="";
		if (in != null)
		{
			// Every run of non-blank characters is a word, numbers too, so each keeps its text.
			in.resetSyntax();
			in.wordChars(33, 255);
			in.whitespaceChars(0, ' ');
			in.eolIsSignificant(true);
			in.nextToken();
			while ( in.ttype != StreamTokenizer.TT_EOF )
			{
				// Each token is followed by a tab and each line ends with a newline.
				input+=(in.ttype == StreamTokenizer.TT_EOL) ? "\n" : in.sval + '\t';
				in.nextToken();
			}
			System.err.println("File read.");
			closeInFile();
			return input;
		}
		else 
		{
			System.err.println("Unable to open file");
			return input;
		}
	}
	
	/**
	 * Clears the recorded input name once the shared reader is closed.
	 */
	public static void closeInFile()
	{
		try 
		{
			reader.close();
			inFileName="";
		} catch (IOException e) {
			System.err.println("Error closing " + inFileName);
		}
	}
	
	/**
	 * Two passes: the first counts lines and the widest line to size the array, the second fills
	 * it from the rebuilt text. Returns the filled array, or null when the file cannot be opened.
	 */
	public static double[][] readArray(String name) throws IOException
	{
		StreamTokenizer in = openInFile(name);
		int widthCount = 0;
		int lengthCount = 0;
		int maxWidth = 0;
		StringBuffer input = new StringBuffer("");
		if (in != null)
		{
			in.eolIsSignificant(true);
			in.parseNumbers();
			in.nextToken();
			while ( in.ttype != StreamTokenizer.TT_EOF )
			{
				if (in.ttype == StreamTokenizer.TT_EOL )
				{
					if (widthCount < maxWidth)
						System.err.println("Short input - line " + lengthCount);
					maxWidth=Math.max(maxWidth,widthCount);
					widthCount = 0;
					lengthCount++;
					input.append( "\n" );
				}
				else
				{
					widthCount++;
					// Numbers are rewritten as plain digits, because the tokenizer's number
					// parsing reads no exponent, so the second pass can parse them back.
					input.append( (in.ttype == StreamTokenizer.TT_NUMBER ? BigDecimal.valueOf( in.nval ).toPlainString() : in.sval) + '\t' );
				}
				in.nextToken();
			}
			// A last line with no newline after it is a row too.
			if (widthCount > 0)
			{
				maxWidth=Math.max(maxWidth,widthCount);
				lengthCount++;
			}
			// rows are lines, columns are tokens within a line
			double[][] data = new double[lengthCount][maxWidth];
			StringReader inStr = new StringReader( input.toString() );
			in = new StreamTokenizer( new BufferedReader( inStr ) );
			in.eolIsSignificant(true);
			in.parseNumbers();
			// Both counters restart, so in the second pass they serve as row and column indexes
			// into data.
			lengthCount = 0;
			widthCount = 0;
			in.nextToken();
			while ( in.ttype != StreamTokenizer.TT_EOF )
			{
				if (in.ttype == StreamTokenizer.TT_EOL )
				{
					widthCount = 0;
					lengthCount++;
				}
				else
				{
					// A short row fills only its first cells; the rest keep Java's default 0.0, so
					// in the example above data[1][2] is 0.0.
					data[lengthCount][widthCount] = in.nval;
					widthCount++;
				}
				in.nextToken();
			}
			System.err.println("File read.");
			closeInFile();
			return data;
		}
		else 
			System.err.println("Unable to open file");
		return null;
	}
	
	/**
	 * FileWriter replaces any existing content. If the open fails, the error is printed and the
	 * shared writer is not replaced.
	 */
	public static void openOutFile(String name)
	{
		try
		{
			outFileName = name;
			writer =  new FileWriter(outFileName);		
		} catch (IOException e) {
			System.err.println("Error opening " + outFileName);
		}
	}
	
	public static void openOutFile(File file)
	{
		try
		{
			outFileName = file.getName();
			writer =  new FileWriter(file);		
		} catch (IOException e) {
			System.err.println("Error opening " + file.getName());
		}
	}
	
	public static void closeOutFile()
	{
		try 
		{
			writer.close();
			outFileName="";
		} catch (IOException e) {
			System.err.println("Error closing " + outFileName );
		}
	}

	/**
	 * Needs openOutFile first, since it writes to the shared writer.
	 */
	public static void printToFile(String output)
	{
		try 
		{
			writer.write( output );
		} catch (IOException e)
		{
			System.err.println("Error writing to " + outFileName);
		}
	}
	
	public static void printArrayToFile(int[][] data)
	{
		printToFile( printArray( data ) );
	}
	
	public static void printArrayToFile( String label, int[][] data)
	{
		printToFile( label + printArray( data ) );
	}
	
	/**
	 * Every value is followed by a tab and each row ends with a carriage return; for example
	 * {{1,2},{3,4}} gives "1\t2\t\r3\t4\t\r".
	 */
	public static String printArray( int[][] data )
	{
		StringBuffer output = new StringBuffer("");
		for ( int i=0; i<data.length; i++ )
		{
			for ( int j=0; j<data[0].length; j++ )
				output.append( String.valueOf( data[i][j] ) + '\t' );
			output.append( '\r' );
		}
		return output.toString();
	}
}
