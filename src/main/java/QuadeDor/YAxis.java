package QuadeDor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// A JPanel which has a ValueLabel for each value of
// the variable which is associated with the y axis of the main grid.
public class YAxis extends JPanel {

    // A reference to the variable which the y-axis represents:
    Variable variable;

    // The string to display describing the axis (i.e., the variable name)
    String axisString;

    // The actual values of the variable which the y-axis represents:
    Vector categoryValues;

    // The number of values in categoryValues;
    int numCategories;

    // The Labels for the y axis itself:
    ValueLabel [] categoryLabels;

    // A label to hold axisString:
    JLabel axisLabel;

    // A panel to hold the Labels in a GridLayout:
    JPanel labelPanel;

    Font axisFont  = new Font("sansserif", Font.BOLD, 20); // The font to use for the axisLabel
    Font categoryFont = new Font("sansserif", Font.PLAIN, 18); // The font to use for categoryLabels

    // Objects that help to format the layout:
    GridBagConstraints constraints = new GridBagConstraints();
    GridBagLayout layout = new GridBagLayout();

    public YAxis(Variable v) {

        variable = v;
        // The variable label must be non-empty, since substring(0, 1) throws on an empty string.
        axisString = variable.label.substring(0, 1).toUpperCase() + variable.label.substring(1); // Capitalize
        categoryValues = variable.getValues();
        numCategories = categoryValues.size();

        setLayout(layout);

        // The axis label which displays the name of the variable:
        constraints.gridx = 0;
        // The title is in column 0 and the labels are in column 1. Both span every category row,
        // so the title runs the full height.
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridheight = numCategories;
        constraints.weightx = 0;
        constraints.weighty = 1;

        axisLabel = new JLabel();
        axisLabel.setFont(axisFont);
        axisLabel.setVerticalAlignment(SwingConstants.CENTER);
        axisLabel.setHorizontalAlignment(SwingConstants.LEFT);
        layout.setConstraints(axisLabel, constraints);
        add(axisLabel);

        // A panel for laying out the Labels themselves:
        labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(numCategories, 1));

        categoryLabels = new ValueLabel[numCategories];
        Iterator valueIter = categoryValues.iterator();
        for (int i=0; i<numCategories; i++) {

            Comparable cur = (Comparable)valueIter.next();

            categoryLabels[i] = new ValueLabel(cur);
            categoryLabels[i].setFont(categoryFont);
            // The icon shows the variable's label for the value, not the value itself.
            categoryLabels[i].setIcon(new VTextIcon(categoryLabels[i], variable.getLabel(cur), 2, true));
            categoryLabels[i].setHorizontalAlignment(SwingConstants.RIGHT);
            categoryLabels[i].addMouseListener(GridWindow.cellListener);
        }
        // Add the categoryLabels to their panel in reverse order so that the
        // first value is at the bottom:
        for (int i=numCategories; i>0; i--)
            labelPanel.add(categoryLabels[i-1]);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridheight = numCategories;
        constraints.weightx = 0;
        constraints.weighty = 1;

        layout.setConstraints(labelPanel, constraints);
        add(labelPanel);
        
        // The axis name is displayed vertically.
        axisLabel.setIcon(new VTextIcon(axisLabel, axisString, 2, false));
    }

    /**
     * This rebuilds every icon from the variable's current labels, for example after an x-axis
     * rename when both axes share a variable, and then fits them again.
     */
    public void updateLabels( ) {
        for (int i=0; i<numCategories; i++) {
            categoryLabels[i].setIcon(new VTextIcon(categoryLabels[i], variable.getLabel(categoryLabels[i].value), 2, true));
        }
        adjustCategoryLabelSize();
        repaint();
    }
    
    // These functions just call their default implementation, and then
    // adjust the size of the ValueLabels in the Panel to fit in the
    // available space.

    public
    void setSize(Dimension d) {
        super.setSize(d);
        adjustCategoryLabelSize();
    }

    public
    void setSize(int w, int h) {
        super.setSize(w, h);
        adjustCategoryLabelSize();
    }

    public
    void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        adjustCategoryLabelSize();
    }

    public
    void setBounds(Rectangle r) {
        super.setBounds(r);
        adjustCategoryLabelSize();
    }


    // Adjust the size of the Labels to fit comfortably in the
    // available space allocated for the panel.  Do this by
    // checking all of the Labels at their current size: if
    // any of the labels doesn't have enough room to be painted
    // at the current font size, then shrink the font and try again.
    // If the font does get shrunk, we should set all of the Labels
    // to use the same font.
    public
    void adjustCategoryLabelSize() {

        Dimension d = getSize();
        // The labels take half the width; the vertical title beside them uses the rest. Each
        // category gets an equal share of the height: for example, 400 high with 4 categories
        // gives 100.
        int avWidth = (int)Math.floor(d.getWidth()/2);
        int avHeight = (int)Math.floor(d.getHeight()/numCategories);
        Font f = null;
        // Each call starts again from 18 points, so the labels can grow back when the panel gets
        // bigger.
        int fontsize = 18;
        boolean adjustedFont = false;
        d.setSize(avWidth, avHeight);
        for (int i = 0; i < numCategories; i++) {

            // Set the size of the current Label:
            categoryLabels[i].setPreferredSize(d);
            categoryLabels[i].setSize(d);

            // Set the current label to display using the current
            // font size:
            f = categoryLabels[i].getFont().deriveFont((float)fontsize);
            categoryLabels[i].setFont(f);
            categoryLabels[i].setIcon(new VTextIcon(categoryLabels[i], variable.getLabel(categoryLabels[i].value), 2, true));

            // If the current label doesn't fit, then shrink the font:
            while (!(
                        (VTextIcon)categoryLabels[i].getIcon()
                    ).recalcDimensions()
                   &&
                   fontsize >= 12)
            {
                 fontsize--;
                 f = f.deriveFont((float)fontsize);
                 categoryLabels[i].setFont(f);
                 adjustedFont = true;
                 categoryLabels[i].setIcon(new VTextIcon(categoryLabels[i], variable.getLabel(categoryLabels[i].value), 2, true));
            }
        }
        // The font of each of the Lables should be set to the same font:
        if (adjustedFont) {
            int i;
            for (i = 0; i < numCategories; i++) {
                categoryLabels[i].setFont(f);
                categoryLabels[i].setIcon(new VTextIcon(categoryLabels[i], variable.getLabel(categoryLabels[i].value), 2, true));
                categoryLabels[i].invalidate();
            }
        }
        validate();
    }
}
