/*
 * Wraps a slider in a panel with two number fields above it, where the slider's value and extent
 * mark a time window. Every slider change rewrites the two fields as the window's lower and upper
 * ends and passes them to the parent window's adjustTimeBounds. The extent may be negative, and
 * then the value is the upper end. Pressing Enter in a field moves the matching end of the slider,
 * and focusing a field first calls the matching ensureExtent method.
 */
package QuadeDor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
// Class to manage a time slider widget together with its min/max fields
//
class TimeSlider extends GWSlider
{
  /**
   * Receives the window bounds through adjustTimeBounds on each slider change.
   */
  GridWindow             gridWindow;
  JPanel                 panel;
  JLabel                 label;
  JTextField             minField;
  JTextField             maxField;
  GridBagLayout          panelLayout;
  GridBagConstraints     gbc;
          
  public TimeSlider (int minTime, int maxTime, int initTime, int initDuration, GridWindow parent)
  {         
    super (minTime, maxTime, initTime);

    panel = new JPanel();            
    minField = new JTextField(4);
    maxField = new JTextField(4);
    panelLayout = new GridBagLayout();
    gbc = new GridBagConstraints();
    gridWindow = parent;
    panel.setLayout(panelLayout);

    minField.setHorizontalAlignment(JTextField.RIGHT);
    // Row 0 holds the min field, the label and the max field; weightx of 1 on both fields and
    // anchors facing the label keep the label centred.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    panelLayout.setConstraints(minField, gbc);
    panel.add(minField);
              
    label = new JLabel(" \u2264 time \u2264 ");
    gbc.gridx = 1;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.SOUTH;
    panelLayout.setConstraints(label, gbc);
    panel.add (label);
              
    gbc.gridx = 2;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    panelLayout.setConstraints(maxField, gbc);
    panel.add(maxField);

    // The slider itself fills row 1 across all three columns.
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.gridwidth = 3;
    gbc.gridheight = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    panelLayout.setConstraints(this, gbc);
    panel.add(this);
        
    // These listeners are instance fields, so they already exist here because field initialisers
    // run before the rest of the constructor.
    minField.addActionListener(fieldListener);
    maxField.addActionListener(fieldListener);
    minField.addFocusListener(fieldFocusListener);
    maxField.addFocusListener(fieldFocusListener);

    // Roughly 25 minor ticks over the range: for 0 to 100, ceil(4.0) is 4 and the major spacing is
    // 20; for 0 to 10, ceil(0.4) gives 1.
    setMinorTickSpacing((int)Math.ceil((maxTime-minTime) / 25.0));            
    setMajorTickSpacing(5 * getMinorTickSpacing());
    setSnapToTicks(false);
    setPaintTicks(true);
    setPaintLabels(true);
    addChangeListener(timeSliderListener);
    setExtent(initDuration);
    // Fills both fields and informs gridWindow once at start-up.
    fireStateChanged();
  }
      
  // 
  // Reset slider to original configuration...
  //
  void reset() 
  {  
    // For a range of 0 to 100 this gives value 0 and extent 100, so the fields read 0 and 100.
    setValue(getMinimum());
    setExtent(getMaximum() - getMinimum());
    fireStateChanged();
  }

  /**
   * Shared by every instance, so it reads everything through the event source and must only be
   * registered on a TimeSlider.
   */
  static ChangeListener timeSliderListener = new ChangeListener() 
  { 
    public void stateChanged (ChangeEvent evt) 
    {
      TimeSlider  slider = (TimeSlider) evt.getSource();
      int timeInd = slider.getValue();
      int duration = slider.getExtent();
      
      // A zero extent takes the else branch and shows the value in both fields; value 10 with
      // extent -3 shows 7 and 10.
      if (duration > 0) {
        slider.minField.setText(Integer.toString(timeInd));
        slider.maxField.setText(Integer.toString(timeInd + duration));
        slider.gridWindow.adjustTimeBounds(timeInd, timeInd + duration);
      } else {
        slider.maxField.setText(Integer.toString(timeInd));
        slider.minField.setText(Integer.toString(timeInd + duration));
        slider.gridWindow.adjustTimeBounds(timeInd + duration, timeInd);
      }
      
      slider.repaint();
    }                
  };

  FocusListener fieldFocusListener = new FocusAdapter() 
  {
    @Override
    public void focusGained(FocusEvent evt) 
    {
      JTextField sourceField = (JTextField) evt.getSource();
      
      if (sourceField == minField)
        ensureExtentPositive();
      else if (sourceField == maxField)
        ensureExtentNegative();     
    }   
  };

  ActionListener fieldListener = new ActionListener() 
  { 
    public void actionPerformed (ActionEvent evt) 
    {
      JTextField sourceField = (JTextField) evt.getSource();        
      int minValue, maxValue;
              
      // Both fields are parsed on every action. Text in either one that is not a whole number is
      // replaced by the slider's current bounds, and the edit is dropped.
      try {
        minValue = Integer.parseInt(minField.getText());
        maxValue = Integer.parseInt(maxField.getText());
      } catch (NumberFormatException ex) {
        fireStateChanged();
        return;
      }
              
      if (sourceField == minField) {
        // Typing 50 into min while max reads 40 collapses both ends to 50 with extent 0.
        if (minValue > maxValue) {
            // Should maybe complain!
            maxValue = minValue;
            maxField.setText(minField.getText());
            setValueAndExtent(minValue, 0);
        } else if (getExtent() >= 0) {
          setValue(minValue, false);
        }
      } else if (sourceField == maxField) {
        if (minValue > maxValue) {
            // Should maybe complain!
            minValue = maxValue;
            minField.setText(maxField.getText());
            setValueAndExtent(maxValue, 0);
        } else if (getExtent() <= 0) {
          setValue(maxValue, false);
        }
      }
      
      // Moves focus back to the slider after an edit.
      if (isRequestFocusEnabled())
        requestFocus();
    }
  };
};
