/*
 * Checks the data model directly, with no windows: the ranges, labels, order and missing values of
 * int and string variables. It also covers reading a trajectory list and an event file, and
 * IOHandler's reading of numbers. Before each test, setUp rebuilds the static variable registries,
 * so every test starts with Age and Sex as trajectory variables and Mood and Activity as state
 * variables.
 */
package QuadeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The data model's rules, without windows: this JVM is headless, so an error that would quit
 * the program stops at its message dialog with a HeadlessException instead.
 */
public class ModelTest
{
	static {
		// Set when the class initializes, before any test method runs.
		System.setProperty( "java.awt.headless", "true" );
	}

	Variable age, sex, mood, activity;

	@Before
	public void setUp()
	{
		// The registries are static, so they are reset before each test adds its own variables.
		Trajectory.init();
		DyadEvent.init();
		age = new IntVariable( "Age" );
		sex = new StringVariable( "Sex" );
		Trajectory.addTrajectoryVariable( age );
		Trajectory.addTrajectoryVariable( sex );
		mood = new IntVariable( "Mood", 1, 3, new String[] { "Low", "Mid", "High" } );
		activity = new StringVariable( "Activity" );
		((StringVariable)activity).nonCanonicallyOrdered = true;
		activity.addValue( "talk" );
		activity.addValue( "play" );
		activity.addValue( "rest" );
		// Activity keeps the order its values were added in (talk, play, rest), and fixValues
		// makes it refuse new values.
		activity.fixValues();
		DyadEvent.addStateVariable( mood );
		DyadEvent.addStateVariable( activity );
	}

	@Test
	public void intVariableRangesLabelsAndMissingValues()
	{
		assertEquals( Arrays.asList( 1, 2, 3 ), mood.getValues() );
		assertEquals( "Mid", mood.getLabel( 2 ) );
		// Indexes count from 0, so the value parsed from 3 sits at index 2. -- parses to null,
		// whose index is -1.
		assertEquals( 2, mood.getIndex( mood.valueOf( "3" ) ) );
		assertNull( mood.valueOf( "--" ) );
		assertEquals( -1, mood.getIndex( null ) );
		try {
			mood.addValue( 4 );
			fail( "4 is outside Mood's range" );
		} catch (IllegalArgumentException expected) {}

		// An unranged variable takes its range from the values seen, filled in between them.
		IntVariable count = new IntVariable( "count" );
		count.addValue( 5 );
		count.addValue( 2 );
		count.addValue( null );
		// The null is passed over, and a value with no label is labelled by its number.
		count.fixValues();
		assertEquals( Arrays.asList( 2, 3, 4, 5 ), count.getValues() );
		assertEquals( 2, count.minValue() );
		assertEquals( "4", count.getLabel( 4 ) );
	}

	@Test
	public void stringVariableOrderAndFixedValues()
	{
		assertEquals( Arrays.asList( "talk", "play", "rest" ), activity.getValues() );
		assertEquals( 2, activity.getIndex( "rest" ) );
		String held = (String)activity.getValues().get( 1 );
		// valueOf returns the instance the variable holds, not the equal string passed in.
		assertSame( held, activity.valueOf( new String( "play" ) ) );
		try {
			activity.addValue( "sing" );
			fail( "values are fixed" );
		} catch (IllegalArgumentException expected) {}
		activity.allowMissingValues = false;
		// Once missing values are refused, -- is kept as an ordinary string, and validate throws
		// on null.
		assertEquals( "--", activity.valueOf( "--" ) );
		try {
			activity.validate( null );
			fail( "missing values are not allowed" );
		} catch (IllegalArgumentException expected) {}

		StringVariable sorted = new StringVariable( "s" );
		sorted.addValue( "b" );
		sorted.addValue( "a" );
		// Without nonCanonicallyOrdered, values stay sorted whatever order they are added in.
		assertEquals( Arrays.asList( "a", "b" ), sorted.getValues() );
	}

	@Test
	public void runMatchesHeaderColumnsIgnoringCase() throws Exception
	{
		// Header names match variables regardless of case, Site matches none and goes to
		// inertValues, and rows after </Trajectories> are not read, so d3 is left out.
		TrajectorySet set = new TrajectorySet( new BufferedReader( new StringReader(
			"FILENAME\tsex\tSite\tAGE\nd2.txt\tM\tSouth\t6\nd1.txt\tF\tNorth\t--\n</Trajectories>\nd3.txt\tF\tNorth\t5\n" ) ),
			"examples/Example_trjs/" );
		set.run();
		assertEquals( 2, set.size() );
		Trajectory d2 = set.getTrajectory( "d2.txt" );
		assertEquals( 6, d2.getValue( age ) );
		assertEquals( "M", d2.getValue( sex ) );
		assertNull( set.getTrajectory( "d1.txt" ).getValue( age ) );
		assertEquals( Arrays.asList( "South" ), d2.inertValues );
		assertEquals( 10, d2.size() );
		assertEquals( 60.0, Trajectory.maxDuration, 0 );
		assertTrue( age.valuesFixed );
		assertEquals( "d1.txt, d2.txt", set.getTitle() );
		// The saved list writes filename in lower case and the variables in registration order
		// before the inert columns. Rows are sorted by file name, and a missing value is written
		// as --.
		assertEquals( "filename\tAge\tSex\tSite\nd1.txt\t--\tF\tNorth\nd2.txt\t6\tM\tSouth\n", set.saveString() );
	}

	@Test
	public void parseStringNeedsAFinalOffset() throws Exception
	{
		File file = File.createTempFile( "noOffset", ".txt" );
		FileWriter writer = new FileWriter( file );
		writer.write( "Onset\tmood\tACTIVITY\n0\t1\tplay\n0:05\t--\ttalk\n" );
		writer.close();
		// The event file has an onset column and values but no offset; 0:05 reads as 5 seconds.
		Trajectory t = new Trajectory( file.getParent() + "/", file.getName(), Trajectory.getEmptyVariables(), new ArrayList() );
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		// The error message is captured from System.err, and the old stream is restored in finally
		// whether or not parseString throws.
		System.setErr( new PrintStream( err ) );
		try {
			t.parseString();
			fail( "a file without a final offset is refused" );
		} catch (HeadlessException quitting) {
		} finally {
			System.setErr( oldErr );
		}
		assertTrue( err.toString().contains( "No final offset found" ) );
		// Both events are kept even though the file is refused. The second has missing Mood at
		// index -1 and talk at index 0 in Activity's fixed order.
		assertEquals( 2, t.size() );
		DyadEvent second = (DyadEvent)t.get( 1 );
		assertEquals( 5.0, second.onset, 0 );
		assertEquals( -1, second.getValueIndex( mood ) );
		assertEquals( 0, second.getValueIndex( activity ) );
	}

	@Test
	public void readDataAndReadArrayKeepNumbersLinesAndAnUnendedLastLine() throws Exception
	{
		File file = File.createTempFile( "numbers", ".txt" );
		FileWriter writer = new FileWriter( file );
		writer.write( "1 2.5 3\n4\t5 -6" );	// no newline after the last line
		writer.close();
		// Spaces and tabs both separate numbers, and the last line counts even without a newline.
		// readData writes a tab after each number and a newline between lines.
		assertTrue( Arrays.deepEquals( new double[][] { { 1, 2.5, 3 }, { 4, 5, -6 } }, IOHandler.readArray( file.getPath() ) ) );
		assertEquals( "1\t2.5\t3\t\n4\t5\t-6\t", IOHandler.readData( file.getPath() ) );
	}
}
