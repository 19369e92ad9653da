/*
 * A Swing window that lays out three stacked groups of measures: grid, region and transitional.
 * Grid and region rows each pair a chooser with a value label, and the choosers are kept in two
 * sets. updateValues stores the current TrajectorySet and asks every chooser in both sets to
 * refresh its label. In the transitional group, the Origin and Destination buttons record the
 * current GridWindow selection as GridWindow.depCells or destCells, while a bin-size listener
 * writes GridWindow.transBin. Both listeners then call GridWindow.takeMeasures, so the state they
 * share is the static fields of GridWindow.
 */
package QuadeDor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasuresWindow extends JFrame{
    /**
     * Stays null until updateValues receives a non-null set; while it is null, the origin and
     * destination buttons record nothing.
     */
    TrajectorySet trajectories=null;
    Container contentPane;
    MeasureChooser gMChooser1, rMChooser1;
    JLabel gMLabel1, rMLabel1;
    JPanel gridMeasuresPanel = new JPanel();
    JPanel regionMeasuresPanel = new JPanel();
    JPanel transMeasuresTitlePanel = new JPanel();
    JPanel transMeasuresPanel = new JPanel();
    JButton depButton = new JButton("Origin");
    JButton destButton = new JButton("Destination");
    JLabel depInfo = new JLabel("Not Selected");
    JLabel destInfo = new JLabel("Not Selected");
    JLabel transLag = new JLabel("Transitional Bin Size:");
    JLabel transLagValue = new JLabel();
    JLabel transLabel = new JLabel("Transitional Propensity:");
    JLabel transP = new JLabel("N/A");
    JLabel transELabel = new JLabel("Transitional Entropy:");
    JLabel transE = new JLabel("N/A");
    GridBagLayout gridMeasuresLayout = new GridBagLayout();
    GridBagLayout regionMeasuresLayout = new GridBagLayout();
    GridBagLayout transMeasuresTitleLayout = new GridBagLayout();
    GridBagLayout transMeasuresLayout = new GridBagLayout();
    GridBagConstraints titleConstraints = new GridBagConstraints();
    GridBagConstraints chooserConstraints = new GridBagConstraints();
    GridBagConstraints numberConstraints = new GridBagConstraints();
    GridBagConstraints xFillerConstraints = new GridBagConstraints();
    GridBagConstraints yFillerConstraints = new GridBagConstraints();
    /**
     * Raw sets of MeasureChooser objects, one per row added by addGridMeasure or addRegionMeasure;
     * their iteration order is unspecified, so label refreshes run in no fixed order.
     */
    Set gridMeasures= new HashSet(), regionMeasures= new HashSet();

    public MeasuresWindow(){
        super("Measures");

        Component xFiller;
        contentPane = getContentPane();
        ((JPanel) contentPane).setBorder(BorderFactory.createEmptyBorder(5,5,10,5));


        //Lay out the JPanel.
        Box bigBox = new Box(BoxLayout.Y_AXIS);
        // The four panels stack top to bottom with 10-pixel gaps after the grid and region groups;
        // the box sits at NORTH, so extra window height stays below it.
        bigBox.add(gridMeasuresPanel);
        bigBox.add(Box.createRigidArea(new Dimension(0,10)));
        bigBox.add(regionMeasuresPanel);
        bigBox.add(Box.createRigidArea(new Dimension(0,10)));
        bigBox.add(transMeasuresTitlePanel);
        bigBox.add(transMeasuresPanel);

        gridMeasuresPanel.setLayout(gridMeasuresLayout);
        regionMeasuresPanel.setLayout(regionMeasuresLayout);
        transMeasuresTitlePanel.setLayout(transMeasuresTitleLayout);
        transMeasuresPanel.setLayout(transMeasuresLayout);

        contentPane.add(bigBox, BorderLayout.NORTH);

        //Set constraints
        titleConstraints.gridx = 0;        titleConstraints.gridy = GridBagConstraints.RELATIVE;
        titleConstraints.weightx = 0.0;    titleConstraints.weighty = 0.0;
        titleConstraints.gridwidth = 2;    titleConstraints.gridheight = 1;
        titleConstraints.fill =GridBagConstraints.NONE;
        titleConstraints.anchor = GridBagConstraints.CENTER;

        // Choosers go in column 0 and value labels in column 1; because each column fills its own
        // next free row, a chooser and the label added right after it share a row.
        chooserConstraints.gridx = 0;      chooserConstraints.gridy = GridBagConstraints.RELATIVE;
        chooserConstraints.weightx = 0.0;  chooserConstraints.weighty = 0.0;
        chooserConstraints.gridwidth = 1;  chooserConstraints.gridheight = 1;
        chooserConstraints.fill =GridBagConstraints.HORIZONTAL;
        chooserConstraints.anchor = GridBagConstraints.EAST;

        numberConstraints.gridx = 1;       numberConstraints.gridy = GridBagConstraints.RELATIVE;
        numberConstraints.weightx = 0.0;   numberConstraints.weighty = 0.0;
        numberConstraints.gridwidth = 1;   numberConstraints.gridheight = 1;
        numberConstraints.fill =GridBagConstraints.NONE;
        numberConstraints.anchor = GridBagConstraints.EAST;

        // The x-filler takes row 0 to the right of the title; its weightx of 1 makes it absorb any
        // spare width, so the two measure columns keep their preferred widths.
        xFillerConstraints.gridx = GridBagConstraints.RELATIVE; xFillerConstraints.gridy = 0;
        xFillerConstraints.weightx = 1;                         xFillerConstraints.weighty = 0.0;

        yFillerConstraints.gridx = 0;     yFillerConstraints.gridy = GridBagConstraints.RELATIVE;
        yFillerConstraints.weightx = 0.0; yFillerConstraints.weighty = 1;

        //Grid Measures
        JLabel gridLabel = new JLabel("<html><b><u>Grid Measures</u></b></html>");
        gridMeasuresLayout.setConstraints(gridLabel, titleConstraints);
        gridMeasuresPanel.add(gridLabel);
        xFiller = Box.createRigidArea(new Dimension(0,0));
        gridMeasuresLayout.setConstraints(xFiller, xFillerConstraints);
        gridMeasuresPanel.add(xFiller);

        // Invisible spacers fix a minimum width for each column, wider when QuadeDor_2.macPlatform
        // is set (180 and 80 pixels against 120 and 60).
        Component chooserSpacer1 = Box.createRigidArea(
                new Dimension(QuadeDor_2.macPlatform ? 180 : 120, 5));
        gridMeasuresLayout.setConstraints(chooserSpacer1, chooserConstraints);
        gridMeasuresPanel.add(chooserSpacer1);

        Component numberSpacer1 = Box.createRigidArea(
                new Dimension(QuadeDor_2.macPlatform ? 80 : 60, 5));
        gridMeasuresLayout.setConstraints(numberSpacer1, numberConstraints);
        gridMeasuresPanel.add(numberSpacer1);

        // Each call appends one chooser/label row, so these calls set the default grid rows in
        // this order.
        addGridMeasure("Selected Trajectories");
        addGridMeasure("Mean Missing Duration");
        addGridMeasure("Mean Missing Events");
        addGridMeasure("Mean Duration");
        addGridMeasure("Mean # of Events");
        addGridMeasure("Mean # of Visits");
        addGridMeasure("Mean Cell Range");
        addGridMeasure("Overall Cell Range");

        //Region Measures
        JLabel regionLabel = new JLabel("<html><b><u>Region Measures</u></b></html>");
        xFiller = Box.createRigidArea(new Dimension(0,0));
        regionMeasuresLayout.setConstraints(regionLabel, titleConstraints);
        regionMeasuresPanel.add(regionLabel);
        regionMeasuresLayout.setConstraints(xFiller, xFillerConstraints);
        regionMeasuresPanel.add(xFiller);

        Component chooserSpacer2 = Box.createRigidArea(
                new Dimension(QuadeDor_2.macPlatform ? 180 : 120, 5));
        regionMeasuresLayout.setConstraints(chooserSpacer2, chooserConstraints);
        regionMeasuresPanel.add(chooserSpacer2);

        Component numberSpacer2 = Box.createRigidArea(
                new Dimension(QuadeDor_2.macPlatform ? 80 : 60, 5));
        regionMeasuresLayout.setConstraints(numberSpacer2, numberConstraints);
        regionMeasuresPanel.add(numberSpacer2);


        // The region group starts with six rows, laid out the same way as the grid rows.
        addRegionMeasure("Selected Cells");
        addRegionMeasure("Mean Duration");
        addRegionMeasure("Mean # of Events");
        addRegionMeasure("Mean # of Visits");
        addRegionMeasure("Mean Cell Range");
        addRegionMeasure("Overall Cell Range");

        //Transitional Measures
        JLabel transLabel =
                new JLabel("<html><b><u>Transitional Measures</u></b></html>");
        xFiller = Box.createRigidArea(new Dimension(0,0));
        transMeasuresLayout.setConstraints(transLabel, titleConstraints);
        transMeasuresPanel.add(transLabel);
        transMeasuresLayout.setConstraints(xFiller, xFillerConstraints);
        transMeasuresPanel.add(xFiller);
        // The origin and destination buttons start disabled, so a caller must call
        // enableTrans(true) before they respond.
        enableTrans(false);
        addTransMeasuresToPane(transMeasuresPanel);
    }



    /**
     * Builds the transitional rows: origin and destination buttons with their status labels, then
     * bin size, propensity and entropy. Each component is added with the chooser or number
     * constraints, so it lands in column 0 or 1 of the next free row.
     */
    public synchronized void addTransMeasuresToPane(JPanel pane) {
        // One listener serves both buttons; e.getSource() tells it which one fired.
        ActionListener transActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reads the shared static selection from GridWindow at click time, not when the
                // listener was built.
                CellSet selectedCells = GridWindow.selectedCells;
                if(trajectories!=null){
                    if(e.getSource()==depButton){
                        String cellList = "";
                        String name = "";
                        // Stores a new CellSet constructed from the selection, so later edits to
                        // the selection do not go through this field.
                        GridWindow.depCells = new CellSet(selectedCells);
                        // An unnamed selection (empty regionName) gets a name built from its
                        // cells, such as " {a} {b}", stored on depCells; a named selection keeps
                        // its region name for display.
                        if(GridWindow.selectedCells.regionName.equals("")){
                            for( Iterator it = selectedCells.iterator() ; it.hasNext() ; ){
                                cellList += " {" + it.next().toString() + "}";
                            }
                            name = GridWindow.depCells.regionName = cellList;
                        } else
                            name = GridWindow.selectedCells.regionName;
                        // Long names are cut for display: a 25-character name shows as its first
                        // 15 characters plus "...", 18 in all; 20 characters or fewer show in
                        // full.
                        if(name.length()>20){
                            cellList = name.substring(0,15) + "...";
                            depInfo.setText(cellList);
                        } else {
                            depInfo.setText(name);
                        }
                    }else if(e.getSource()==destButton){
                        String cellList = "";
                        String name = "";
                        GridWindow.destCells = new CellSet(selectedCells);
                        if(GridWindow.selectedCells.regionName.equals("")){
                            for( Iterator it = selectedCells.iterator() ; it.hasNext() ; ){
                                cellList += " {" + it.next().toString() + "}";
                            }
                            name = GridWindow.destCells.regionName = cellList;
                        } else
                            name = GridWindow.selectedCells.regionName;
                        if(name.length()>20){
                            cellList = name.substring(0,15) + "...";
                            destInfo.setText(cellList);
                        } else {
                            destInfo.setText(name);
                        }
                    }
                }
                // Runs whether or not trajectories is set, so measures are recomputed even when no
                // cells were recorded.
                GridWindow.takeMeasures();
            }           

        };


        // The action command is parsed as a double; a non-numeric command throws
        // NumberFormatException from the Double constructor.
        ActionListener transLagActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GridWindow.transBin = new Double(e.getActionCommand()).doubleValue();
                // Caps the bin at the whole time span; with minTime 0 and maxTime 100, a command
                // of "250" gives transBin 100.
                if(GridWindow.transBin >(GridWindow.maxTime-GridWindow.minTime))
                    GridWindow.transBin = GridWindow.maxTime-GridWindow.minTime;
                GridWindow.takeMeasures();
            }
        };
        Component Spacer1 = Box.createRigidArea(
                new Dimension(QuadeDor_2.macPlatform ? 180 : 120, 5));
        Component Spacer2 = Box.createRigidArea(
                new Dimension(QuadeDor_2.macPlatform ? 180 : 120, 5));
        
        // Container.add copies the constraints object, so reusing the same GridBagConstraints for
        // many components is fine.
        pane.add(Spacer1,chooserConstraints);
        pane.add(Spacer2,numberConstraints);
        depButton.addActionListener(transActionListener);
        pane.add(depButton,chooserConstraints);
        pane.add(depInfo,numberConstraints);
        destButton.addActionListener(transActionListener);
        pane.add(destButton,chooserConstraints);
        pane.add(destInfo,numberConstraints);

        pane.add(Spacer1,chooserConstraints);
        pane.add(Spacer2,numberConstraints);
        pane.add(transLag,chooserConstraints);
        pane.add(transLagValue,numberConstraints);
        pane.add(transLabel,chooserConstraints);
        pane.add(transP,numberConstraints);
        pane.add(transELabel,chooserConstraints);
        pane.add(transE,numberConstraints);

    }

    /**
     * A null argument clears trajectories and leaves every value label showing its previous text;
     * transitional labels are not refreshed here.
     */
    public void updateValues(TrajectorySet trajs){
        trajectories=trajs;
        if(trajectories != null){
            Iterator i = gridMeasures.iterator();
            while(i.hasNext())
                ((MeasureChooser)i.next()).updateLabel();
            i = regionMeasures.iterator();
            while(i.hasNext())
                ((MeasureChooser)i.next()).updateLabel();
        }
    }

    /**
     * Only the two selection buttons are toggled; the bin-size and result labels stay as they are.
     */
    public void enableTrans(boolean bool){
        depButton.setEnabled(bool);
        destButton.setEnabled(bool);
    }

    /**
     * Picks the first name in GridMeasureChooser.measures that no existing chooser has selected,
     * then adds a row for it. With measures [A, B, C] and choosers showing A and B, the inner scan
     * finds no C, so the loop stops and C is added.
     */
    public void addGridMeasure(){
        String[] gridMeasureArray = GridMeasureChooser.measures;
        String curMeasure = null;
        // Starts true so the loop runs at least once; each pass resets it and sets it again only
        // when a chooser already shows curMeasure.
        boolean measureAlreadyPresent = true;
        for( int m = 0; (m < gridMeasureArray.length) && measureAlreadyPresent; m++ ){
            curMeasure = gridMeasureArray[m];
            measureAlreadyPresent = false;
            for( Iterator i = gridMeasures.iterator(); i.hasNext(); ){
                GridMeasureChooser curMeasureChooser = (GridMeasureChooser)(i.next());
                if( curMeasure.equals(curMeasureChooser.getSelectedItem()) ){
                    measureAlreadyPresent = true;
                    break;
                }
            }
        }
        // If every name is already shown, curMeasure is left at the last array entry and a
        // duplicate row is added; an empty array passes null.
        addGridMeasure(curMeasure);
    }

    /**
     * Adds one chooser with its own value label as a new row; the chooser is given this window and
     * the label, which it presumably updates through updateLabel.
     */
    public void addGridMeasure(String measureName){
        boolean wasVisible = this.isVisible();
        // The window is hidden while the row is added, and pack and show run only if it was
        // visible before, so rows added in the constructor do not open the window.
        this.setVisible(false);
        JLabel gMLabel = new JLabel("");
        GridMeasureChooser gMChooser = new GridMeasureChooser(this, gMLabel);
        gMChooser.setSelectedItem(measureName);
        gridMeasures.add(gMChooser);
        gridMeasuresLayout.setConstraints(gMChooser, chooserConstraints);
        gridMeasuresPanel.add(gMChooser);
        gridMeasuresLayout.setConstraints(gMLabel, numberConstraints);
        gridMeasuresPanel.add(gMLabel);
        this.validate();
        if(wasVisible){
            this.pack();
            this.setVisible(true);
        }
        // Leaves the frame enabled after each addition, whatever its state before.
        this.setEnabled(true);

    }

    /**
     * Same search as addGridMeasure() over RegionMeasureChooser.measures and the region set, with
     * the same fallback to the last entry when all names are shown.
     */
    public void addRegionMeasure(){
        String[] regionMeasureArray = RegionMeasureChooser.measures;
        String curMeasure = null;
        boolean measureAlreadyPresent = true;
        for( int m = 0; (m < regionMeasureArray.length) && measureAlreadyPresent; m++ ){
            curMeasure = regionMeasureArray[m];
            measureAlreadyPresent = false;
            for( Iterator i = regionMeasures.iterator(); i.hasNext(); ){
                RegionMeasureChooser curMeasureChooser = (RegionMeasureChooser)(i.next());
                if( curMeasure.equals(curMeasureChooser.getSelectedItem()) ){
                    measureAlreadyPresent = true;
                    break;
                }
            }
        }
        addRegionMeasure(curMeasure);


        this.validate();
        this.setEnabled(true);

    }

    /**
     * Region counterpart of addGridMeasure(String): it adds the chooser to regionMeasures and
     * places the pair in the next region row.
     */
    public void addRegionMeasure(String measureName){
        boolean wasVisible = this.isVisible();
        this.setVisible(false);

        JLabel rMLabel = new JLabel("");
        RegionMeasureChooser rMChooser = new RegionMeasureChooser(this, rMLabel);
        rMChooser.setSelectedItem(measureName);
        regionMeasures.add(rMChooser);
        regionMeasuresLayout.setConstraints(rMChooser, chooserConstraints);
        regionMeasuresPanel.add(rMChooser);
        regionMeasuresLayout.setConstraints(rMLabel, numberConstraints);
        regionMeasuresPanel.add(rMLabel);
        this.validate();
        // As with grid rows, repacking only when visible lets the frame grow to fit the new row
        // without showing a window that was hidden.
        if(wasVisible){
            this.pack();
            this.setVisible(true);
        }
        this.setEnabled(true);
    }

}
