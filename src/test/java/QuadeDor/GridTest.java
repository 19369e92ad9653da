/*
 * Checks the grid window's selection, axes, export, print scaling and slider on the example, which
 * is opened once for the whole class. Every step runs on the event thread through Fixture.edt, so
 * the assertions read the state a handler has just left. The checks read static state shared by
 * GridWindow and QuadeDor_2: the cell array for each axis pair, the selected cells and the
 * measured trajectory set. Presses skip the event queue and go straight to the grid's shared mouse
 * listener.
 */
package QuadeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.Action;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grid window's jobs on the example: Mood (Low, Mid, High) across, Activity (play, talk,
 * rest) up, trajectories d1, d2 and d3 over 0 to 60 seconds.
 */
public class GridTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		Fixture.open( "examples/Example.gwf" );
	}

	/**
	 * Builds a single press at (1,1) on a cell or axis label and calls the shared cell listener
	 * directly, so the selection and measures have changed by the next line. Passing
	 * SHIFT_DOWN_MASK adds to the selection instead of replacing it.
	 */
	static void press( Object source, int modifiers )
	{
		GridWindow.cellListener.mousePressed( new MouseEvent( (java.awt.Component)source,
			MouseEvent.MOUSE_PRESSED, 0, modifiers, 1, 1, 1, false ) );
	}

	@Test
	public void clickingCellsSelectsThemWithOneOutlineAndMeasuresTheRegion() throws Exception
	{
		Fixture.edt( () -> {
			press( GridWindow.cells[2][2], 0 );	// High, rest: d1 18-24, d3 49-53, never d2
			TrajectorySet measured = QuadeDor_2.measures.trajectories;
			assertEquals( 1, measured.regionSize );
			// Region duration is a mean over all three trajectories, (6 + 4 + 0) / 3. The duration
			// per event just below averages only d1's 6 and d3's 4, giving 5.
			assertEquals( 10 / 3.0, measured.regionDuration, 1e-9 );
			// d2's unknown duration per event is left out of the mean
			assertEquals( 5, measured.regionDurPerEvent, 1e-9 );
			// The NUMCELLS row of the region measures shows how many cells are selected.
			assertEquals( "1", QuadeDor_2.measures.regionMeasures.isEmpty() ? "" : findLabel( MeasureChooser.NUMCELLS ) );

			press( GridWindow.cells[0][0], 0 );	// Low, play replaces the selection
			press( GridWindow.cells[1][0], InputEvent.SHIFT_DOWN_MASK );	// and Mid, play joins it
			assertEquals( 2, GridWindow.selectedCells.size() );
			assertEquals( 32 / 3.0, measured.regionDuration, 1e-9 );
			assertEquals( 4 / 3.0, measured.regionVisits, 1e-9 );
			// A selected cell draws a 3-pixel border only on the edges it does not share with
			// another selected cell. The two play cells side by side therefore make one outline:
			// Low has no right edge and Mid has no left edge, and the unselected High, rest cell
			// has no border.
			assertEquals( new Insets( 3, 3, 3, 0 ), GridWindow.cells[0][0].getInsets() );
			assertEquals( new Insets( 3, 0, 3, 3 ), GridWindow.cells[1][0].getInsets() );
			assertEquals( new Insets( 0, 0, 0, 0 ), GridWindow.cells[2][2].getInsets() );

			press( GridWindow.xAxis.valueLabels[2], 0 );	// the High column
			assertEquals( 3, GridWindow.selectedCells.size() );
			// The column replaces the earlier two cells. High, play's top inset is 0 because High,
			// talk above it is also selected.
			assertEquals( new Insets( 0, 3, 3, 3 ), GridWindow.cells[2][0].getInsets() );
			press( GridWindow.yAxis.categoryLabels[1], InputEvent.SHIFT_DOWN_MASK );	// and the talk row
			// Shift on the talk row adds Low, talk and Mid, talk to the column's three cells,
			// which gives 5.
			assertEquals( 5, GridWindow.selectedCells.size() );
			// A plain press replaces the five cells with the three cells of the talk row.
			press( GridWindow.yAxis.categoryLabels[1], 0 );
			press( GridWindow.yAxis.categoryLabels[1], 0 );	// the same row again clears it
			assertEquals( 0, GridWindow.selectedCells.size() );
		} );
	}

	/**
	 * Returns the output text of the first region measure chooser showing the given measure, or
	 * null if none shows it.
	 */
	static String findLabel( String measure )
	{
		Iterator i = QuadeDor_2.measures.regionMeasures.iterator();
		while (i.hasNext()) {
			MeasureChooser chooser = (MeasureChooser)i.next();
			if (measure.equals( chooser.getSelectedItem() ))
				return chooser.outputLabel.getText();
		}
		return null;
	}

	@Test
	public void anAxisEntryRebuildsTheGridForItsVariable() throws Exception
	{
		Fixture.edt( () -> {
			Variable activity = (Variable)DyadEvent.stateVars.get( 1 );
			((Action)QuadeDor_2.app.xAxisActions.get( 1 )).actionPerformed( null );
			assertSame( activity, GridWindow.xVariable );
			// The cells come from allCells indexed first by the x variable's position and then by
			// the y variable's, so here both are Activity.
			assertSame( GridWindow.allCells[1][1], GridWindow.cells );
			assertEquals( "play", GridWindow.xAxis.valueLabels[0].getText() );
			// With Activity on both axes, d3's event of missing Mood is on the grid again.
			assertEquals( 0, QuadeDor_2.measures.trajectories.missingDuration, 0 );
			assertEquals( 3, QuadeDor_2.measures.trajectories.meanRange, 0 );
			// Lays the grid out so the cell bounds are real before the plotted points are checked.
			QuadeDor_2.gridWindow.validate();
			DyadEvent first = (DyadEvent)GridWindow.allTrajectories.getTrajectory( "d1.txt" ).getFirst();
			// d1's first event falls in the play, play cell, and both its random and diagonal plot
			// positions lie inside that cell.
			assertSame( GridWindow.cells[0][0], first.cell );
			assertTrue( first.cell.getBounds().contains( first.randomX, first.randomY ) );
			assertTrue( first.cell.getBounds().contains( first.diagonalX, first.diagonalY ) );

			((Action)QuadeDor_2.app.xAxisActions.get( 0 )).actionPerformed( null );
			// Putting Mood back across brings back the Mood-by-Activity cells, and d3's event with
			// missing Mood again counts 2 seconds as missing.
			assertSame( GridWindow.allCells[0][1], GridWindow.cells );
			assertEquals( 2, QuadeDor_2.measures.trajectories.missingDuration, 0 );
		} );
	}

	@Test
	public void exportImageWritesThePngOfTheGrid() throws Exception
	{
		File file = File.createTempFile( "grid", ".png" );
		Fixture.edt( () -> QuadeDor_2.gridWindow.imageExport( file ) );
		BufferedImage image = ImageIO.read( file );
		// The exported PNG, read back with ImageIO, is the size of the content pane.
		assertEquals( QuadeDor_2.gridWindow.contentPane.getWidth(), image.getWidth() );
		assertEquals( QuadeDor_2.gridWindow.contentPane.getHeight(), image.getHeight() );
	}

	@Test
	public void yAxisLabelsShrinkOnlyUntilTheyFit() throws Exception
	{
		Fixture.edt( () -> {
			YAxis axis = GridWindow.yAxis;
			Dimension old = axis.getSize();
			axis.setSize( old.width, 90 );	// 30 high a label: "play" is taller at 18 points
			int size = axis.categoryLabels[0].getFont().getSize();
			// The old size is put back before the assertion, so a failure does not leave a
			// shrunken axis behind.
			axis.setSize( old );
			// At 30 pixels per label, the font has to drop below 18 but must stay at 12 or above.
			assertTrue( "font " + size, size >= 12 && size < 18 );
		} );
	}

	@Test
	public void aPrintoutScaledToThePageIsCentredOnIt() throws Exception
	{
		// The printout is drawn into a white 300 by 300 image whose paper and imageable area match
		// the image, so any non-white pixel comes from the grid.
		BufferedImage page = new BufferedImage( 300, 300, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = page.createGraphics();
		g.setColor( Color.WHITE );
		g.fillRect( 0, 0, 300, 300 );
		g.setColor( Color.BLACK );
		Paper paper = new Paper();
		paper.setSize( 300, 300 );
		paper.setImageableArea( 0, 0, 300, 300 );
		PageFormat format = new PageFormat();
		format.setPaper( paper );
		Fixture.edt( () -> QuadeDor_2.gridWindow.print( g, format, 0 ) );
		// left and right follow the outermost non-white columns, and the margins left and 299 -
		// right must agree to within 2 pixels.
		int left = 300, right = -1;
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				if (page.getRGB( x, y ) != Color.WHITE.getRGB()) {
					left = Math.min( left, x );
					right = Math.max( right, x );
				}
		assertTrue( left + ".." + right, left > 0 && Math.abs( left - (299 - right) ) <= 2 );
	}

	@Test
	public void sliderKeepsASignedWindow()
	{
		int[] changes = new int[1];
		GWSlider slider = new GWSlider( 0, 100, 10 );
		slider.addChangeListener( e -> changes[0]++ );
		// The value starts at 10, so extent 20 gives the window 10 to 30 and fires a single change
		// event.
		slider.setExtent( 20 );
		assertEquals( 1, changes[0] );
		slider.setValue( 15, false );	// the upper end stays at 30
		assertEquals( 15, slider.getValue() );
		assertEquals( 15, slider.getExtent() );
		slider.ensureExtentNegative();	// the same window, counted back from 30
		assertEquals( 30, slider.getValue() );
		assertEquals( -15, slider.getExtent() );
		slider.setValue( 40 );	// dragging moves the whole window
		assertEquals( -15, slider.getExtent() );
		// Turning the window 25 to 40 forward again gives value 25 and extent 15.
		slider.ensureExtentPositive();
		assertEquals( 25, slider.getValue() );
		assertEquals( 15, slider.getExtent() );
	}
}
