package QuadeDor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// A JPanel which has an EditableLabel for each value of
// the variable which is associated with the x axis of the main grid.
public class XAxis extends JPanel implements MouseListener, ActionListener {

    Variable variable;          // The Variable which the axis displays.
    String axisString;          // The String to use in the axis title (i.e., the variable name).
    Vector variableValues;      // The values of variable.
    int numValues;              // The number of values in variableValues.
    EditableLabel [] valueLabels; // The labels to display the values of variable.
    JLabel axisLabel;           // A label to contain the name of variable.
    JPanel labelPanel;          // A panel to hold the array of valueLabels, laid out in a GridLayout.

    Font axisFont  = new Font("sansserif", Font.BOLD, 20); // The font to use for the axisLabel
    Font labelFont = new Font("sansserif", Font.PLAIN, 18); // The font to use for valueLabels

    GridBagConstraints constraints = new GridBagConstraints(); // For setting the layout of the JLabel
    GridBagLayout layout = new GridBagLayout();            // For suitably formatting the JLabel


    public XAxis(Variable v) {

        Iterator valueIter;

        variable = v;
        // The variable label must be non-empty, since substring(0, 1) throws on an empty string.
        axisString = variable.label.substring(0, 1).toUpperCase() + variable.label.substring(1); // Capitalize
        variableValues = variable.getValues();
        numValues = variableValues.size();

        setLayout(layout);

        // The axis label:
        constraints.gridx = 0;
        // Row 1 puts the axis title below the value labels, which sit in row 0.
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.SOUTH;
        // The title spans all value columns so it is centred under the whole axis.
        constraints.gridwidth = numValues;
        constraints.weightx = 1;
        constraints.weighty = 0;

        axisLabel = new JLabel();
        axisLabel.setFont(axisFont);
        axisLabel.setText(axisString);
        axisLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        axisLabel.setHorizontalAlignment(SwingConstants.CENTER);
        axisLabel.setAlignmentX(0.5f);
        layout.setConstraints(axisLabel, constraints);
        add(axisLabel);

        // A panel for the labels themselves:
        labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(1, numValues));

        valueLabels = new EditableLabel[numValues];
        valueIter = variableValues.iterator();
        for (int i=0; i<numValues; i++) {

            // The iterator order fixes each label's index. Every value must be Comparable, or the
            // cast throws.
            valueLabels[i] = new EditableLabel(variable, (Comparable)valueIter.next());

            valueLabels[i].setFont(labelFont);

            // Register the current XAxis object to listen for clicks on valueLabels
            valueLabels[i].addMouseListener(this);
            
            // Register the GridWindow default listener to also listen for clicks.
            valueLabels[i].addMouseListener(GridWindow.cellListener);
            labelPanel.add(valueLabels[i]);
            valueLabels[i].field.addActionListener(this);
        }

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.gridwidth = numValues;
        constraints.weightx = 1;
        constraints.weighty = 0;

        layout.setConstraints(labelPanel, constraints);
        add(labelPanel);

        adjustValueLabelSize();
    }

    // These functions just call their default implementation, and then
    // adjust the size of the ValueLabels in the Panel to fit in the
    // available space.
    public
    void setSize(Dimension d) {
        super.setSize(d);
        adjustValueLabelSize();
    }

    public
    void setSize(int w, int h) {
        super.setSize(w, h);
        adjustValueLabelSize();
    }

    public
    void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        adjustValueLabelSize();
    }

    public
    void setBounds(Rectangle r) {
        super.setBounds(r);
        adjustValueLabelSize();
    }

    // Adjust the size/font of the ValueLabels in the Panel to fit in
    // the available space.
    public
    void adjustValueLabelSize() {

        // A size to contain all of the labels:
        Dimension d = getSize();
        // Each value gets an equal share of the width, less 6 pixels. For example, 600 wide with 4
        // values gives 150 - 6 = 144.
        int avWidth = (int)Math.floor(d.getWidth()/numValues)-6;
        // The labels take half the height; the axis title below them uses the rest.
        int avHeight = (int)Math.floor(d.getHeight()/2);
        d.setSize(avWidth, avHeight);

        // Adjust the font size to fit in the available space.  If we end
        // up adjusting the size of the font, then we should set all of
        // the labels to use the new font, so that they're all the same size:
        Font f = labelFont;
        for (int i = 0; i < numValues; i++) {

            valueLabels[i].setPreferredSize(d);
            valueLabels[i].setSize(d);
            valueLabels[i].field.setPreferredSize(d);
            valueLabels[i].field.setSize(d);

            String curLabel = valueLabels[i].getText();
            
            valueLabels[i].setFont(f);
            // Check to see if the label will fit in the current space with
            // the current font.
            FontMetrics fm = valueLabels[i].getFontMetrics(f);
            int stringWidth = fm.stringWidth(curLabel);
            int labelWidth = (int)valueLabels[i].getSize().getWidth();
            boolean adjustedFont = false;
            int fontSize = f.getSize();
            // The loop stops once fontSize drops below 12, so the smallest font it can reach is
            // 11. A string that is still too wide at 11 is drawn overflowing.
            while (stringWidth > labelWidth && fontSize >= 12) {
                fontSize--;
                f = f.deriveFont( (float)fontSize );
                valueLabels[i].setFont(f);
                fm = valueLabels[i].getFontMetrics(f);
                stringWidth = fm.stringWidth(curLabel);
                adjustedFont = true;
            }

            // If the font was adjusted for the current label, then set all
            // of the labels to display with the new font:
            if (adjustedFont) {
                int j;
                for (j=0; j<numValues; j++) {
                    valueLabels[j].setFont(f);
                    valueLabels[j].invalidate();
                }
            }
        }
        validate();
    }
 
    public void actionPerformed(ActionEvent e) {

        boolean modifiedLabels = false;
        boolean uniqueLabels = true;
        EditableLabel curLabel;
        LabelField field;
        String newText;

        // Test and see if any of the labels in the axis were modified. If
        // they were modified, then see if the new labels are all unique:

        for (int i=valueLabels.length-1; i>=0; i--) {

            curLabel = valueLabels[i];
            field = curLabel.field;
            newText = field.getText();
            if (!newText.equals(curLabel.getText()))
                modifiedLabels = true;

            // Each field is checked only against lower indices, so every pair is compared once.
            // The check runs even when nothing was modified.
            for (int j=i-1; j>=0; j--)
                if (newText.equals( valueLabels[j].field.getText() ))
                    uniqueLabels = false;
        }

        // Apply the new labels if they are valid, otherwise restore the old
        // text, and take the edit fields off the panel:
        setVisible(false);
        for (int i=valueLabels.length-1; i>=0; i--) {
            curLabel = valueLabels[i];
            field = curLabel.field;

            // Renames are all or nothing. If any two fields match, every field is reset to its
            // label's old text, even the ones that were unique.
            if (modifiedLabels && uniqueLabels) {
                newText = field.getText();
                curLabel.setText(newText);
                variable.setLabel(curLabel.value, newText);
            } else {
                field.setText(curLabel.getText());
            }
            // The fields come off the panel here whether or not the edit was applied, so the
            // labels can go back in their place.
            labelPanel.remove(field);
        }

        if (modifiedLabels && uniqueLabels) {
            // When the same variable is on both axes, the y axis has to redraw the new labels too.
            if (variable == GridWindow.yVariable)
                GridWindow.updateYAxisLabels();
            QuadeDor_2.setSomethingToSave(true);
            variable.saveLabelsNotValues = true;
        }

        // Now, put the labels back on the panel:
        for (int i=0; i<valueLabels.length; i++)
            labelPanel.add(valueLabels[i]);
        adjustValueLabelSize();
        validate();
        setVisible(true);
    }

    
    public void mouseClicked(MouseEvent e) {
        // Only a middle-button click starts editing. It swaps every label for its text field, and
        // pressing Enter in any field runs actionPerformed.
        if ( (e.getModifiers() & InputEvent.BUTTON2_MASK) > 0) {
            setVisible(false);
            for (int i=valueLabels.length-1; i>=0; i--) {
                labelPanel.remove(valueLabels[i]);
            }
            for (int i=0; i<valueLabels.length; i++) {
                labelPanel.add(valueLabels[i].field);
            }
            validate();
            setVisible(true);
        }
    }

    public void mouseEntered(MouseEvent e) {};
    public void mouseExited(MouseEvent e) {};
    public void mousePressed(MouseEvent e) {};
    public void mouseReleased(MouseEvent e) {};
}
