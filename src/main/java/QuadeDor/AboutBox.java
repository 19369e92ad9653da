/*
 * Builds a fixed-size window that shows the program's name in large bold type above two centred
 * lines describing what it does.
 */
package QuadeDor;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutBox extends JFrame
{
	public AboutBox()
	{
		super( "About QuadeDor" );
		setDefaultCloseOperation( HIDE_ON_CLOSE );

		// Zero rows with one column stacks the labels in a single column, however many are added,
		// with 5 pixels between them.
		JPanel panel = new JPanel( new GridLayout( 0, 1, 0, 5 ) );
		panel.setBorder( BorderFactory.createEmptyBorder( 15, 20, 15, 20 ) );

		JLabel nameLabel = new JLabel( "QuadeDor", JLabel.CENTER );
		nameLabel.setFont( new Font( "sansserif", Font.BOLD, 24 ) );
		panel.add( nameLabel );
		panel.add( new JLabel( "Draws state space grids of dyads' time-stamped state data,", JLabel.CENTER ) );
		panel.add( new JLabel( "and computes grid, region and transition measures.", JLabel.CENTER ) );

		getContentPane().add( panel );
		setResizable( false );
		pack();
		setLocationRelativeTo( null );
	}
}
