/*
 * Base for combo boxes in a MeasuresWindow that show the chosen measure's formatted value in a
 * paired label. One static listener, shared by all instances, calls remove when REMOVE is chosen
 * and updateLabel otherwise. Subclasses supply the measure names and both methods, and format
 * shows the missing marker for negative values.
 */
package QuadeDor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.JLabel;

abstract class MeasureChooser extends JComboBox
{
	/**
	 * Appended by the constructor, so it always follows a subclass's own measures.
	 */
	static final String REMOVE = "-----REMOVE-----";
	static final String NUMTRAJS = "Selected Trajectories";
	static final String NUMCELLS = "Selected Cells";
	static final String DURATION = "Mean Duration";
	static final String MISSING_DURATION = "Mean Missing Duration";
	static final String MISSING_EVENTS = "Mean Missing Events";
	static final String EVENTS = "Mean # of Events";
	static final String VISITS = "Mean # of Visits";
	static final String MEAN_RANGE = "Mean Cell Range";
	static final String OVERALL_RANGE = "Overall Cell Range";
	static final String DISPERSION = "Dispersion";
	static final String DUR_ENTROPY = "Duration Entropy";
	static final String VISIT_ENTROPY = "Visit Entropy";
	static final String DUR_PER_EVENT = "Duration Per Event";
	static final String DUR_PER_VISIT = "Duration Per Visit";
	static final String DUR_PER_CELL = "Duration Per Cell";
	static final String RETURN_TIME = "Mean Return Time";
	static final String RETURN_VISITS = "Mean Return Visits";
	static final String FIRST_ENTRY = "First Entry";
	static final String LAST_EXIT = "Last Exit";
	
	MeasuresWindow measuresWindow;
	JLabel outputLabel;
		
	/**
	 * Shared by every chooser; in the default locale it groups digits and keeps at most three
	 * fraction digits, so 1234.5678 shows as 1,234.568 in an English locale.
	 */
	static NumberFormat nf = NumberFormat.getInstance();
	
	MeasureChooser( MeasuresWindow mW, JLabel oL, String[] measures )
	{
		super (measures);
		measuresWindow = mW;
		outputLabel = oL;
		addActionListener( actionListener );
		addItem( REMOVE );
	}
	
	public abstract void updateLabel ();
	public abstract void remove ();
	
	static ActionListener actionListener = new ActionListener() {
		public void actionPerformed ( ActionEvent e )
		{
			MeasureChooser source = (MeasureChooser)e.getSource();
			String selected = (String)source.getSelectedItem();
			if (selected.equals( REMOVE ))
				source.remove();
			else 
				source.updateLabel();
		}
	};

	/**
	 * A negative value is shown as the missing marker: -1 gives the marker, while 0 gives "0".
	 */
	public static String format(double number)
	{
		if (number >= 0)
			return nf.format(number);
		else return GridWindow.missingValue;
	}

	/**
	 * Same rule for counts: negative gives the missing marker, otherwise the plain digits.
	 */
	public static String format(int number)
	{
		if (number >= 0)
			return String.valueOf( number );
		else return GridWindow.missingValue;
	}
}
