/*
 * Holds per-cell styling attributes as plain fields and paints them through a shared label UI. The
 * setters only store values; updateUI installs AttributesLabelUI, which reads those values back on
 * each paint. The painter first lays out icon and text, then draws in a fixed order: the
 * background image, the stroke line, the icon, and the text, rotated if requested. After the text
 * come underline and strike-through, the two diagonal borders, a corner marker when a comment is
 * set, and a second marker when the stored value is an Exception. HTML text is painted by its View
 * and gets none of the decorations drawn after it.
 */
package com.syvotia.swing.cell;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.View;

class AttributesLabel  extends XLabel {
    private String style;
    private ImageIcon icon;
    
    private boolean underline;
    private boolean strikeThrough;
    
    private CellStyle.UnderlineStyle underlineStyle;
    private CellStyle.Border upBorder;
    private CellStyle.Border downBorder;
    private int textRotate;
    private CellStyle.Comment comment;
    private Object value;
    /**
     * When non-null, paint draws a horizontal line with this stroke in the foreground color
     * through the vertical middle of the view.
     */
    private Stroke stroke;
    
    public Stroke getStroke() {
        return stroke;
    }
    public void setStroke(Stroke stroke) {       
        this.stroke = stroke;
    }
    
    
    
/**
 * A single painter shared by every AttributesLabel; its scratch rectangles are static, so paint
 * keeps no per-label layout state between calls.
 */
private static class AttributesLabelUI extends BasicLabelUI{

    private static AttributesLabelUI labelUI = new AttributesLabelUI();

    /**
     * Returns the same instance for every component, so no per-component UI state is created.
     */
    public static ComponentUI createUI(JComponent c) {
        return labelUI;
    }

    private static Rectangle paintIconR = new Rectangle();
    private static Rectangle paintTextR = new Rectangle();
    private static Rectangle paintViewR = new Rectangle();
    private static Insets paintViewInsets = new Insets(0, 0, 0, 0);
    
    public void paint(Graphics g, JComponent c) {
    	 
        JLabel label = (JLabel)c;
        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

        // With neither icon nor text there is nothing to lay out, so the background image, stroke
        // and markers are skipped as well.
        if ((icon == null) && (text == null)) {
            return;
        }

        FontMetrics fm = c.getFontMetrics(g.getFont());       
     
        Insets insets = c.getInsets(paintViewInsets);
        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.width = c.getWidth() - (insets.left + insets.right);
        paintViewR.height = c.getHeight() - (insets.top + insets.bottom);
        // The shared rectangles still hold the previous label's layout and must be zeroed before
        // layout fills them again.
        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

        AttributesLabel attributesLabel = (AttributesLabel)label;
        int textRotate = attributesLabel.getTextRotate();
       
        String clippedText =null;
        // Unrotated text is laid out with the label's own alignments. Rotated text is laid out
        // with alignments 0,0, which is SwingConstants.CENTER, and is shifted toward its alignment
        // later by translation.
        if (textRotate==0) {
        	clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);
        } else {
            clippedText = SwingUtilities.layoutCompoundLabel(
                label, 
                fm, 
                text, 
                icon, 
                0, 
                0, 
                label.getVerticalTextPosition(),
                label.getHorizontalTextPosition(),
                paintViewR,
                paintIconR,
                paintTextR,
                label.getIconTextGap());         
        }
        
        Image img = attributesLabel.getBackgroundImage();
        attributesLabel.getBackgroundStyle();
        if (img != null) {
            // The image is stretched to fill the view rectangle inside the insets, whatever its
            // natural size.
            g.drawImage(img,paintViewR.x, paintViewR.y,paintViewR.width,paintViewR.height, c);
        }
        
       
        Stroke stroke =  attributesLabel.getStroke();
        if (stroke != null) {          
            Graphics2D g2=((Graphics2D)g);
            Stroke oldStroke = g2.getStroke();
            Color oldColor = g2.getColor();
            g2.setStroke(stroke);
            g2.setColor(label.getForeground());
            int tx = paintViewR.x;
            // The line spans the full view width at half the view height; the stroke and color are
            // restored afterwards.
            int ty = paintViewR.y+paintViewR.height/2;            
            g2.translate(tx,ty);
            g2.drawLine(0,0,paintViewR.width,0);
            g2.translate(-tx,-ty);
            g2.setStroke(oldStroke);
            g2.setColor(oldColor);
        }        
            
        if (icon != null) {
            icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
        }
        
        if (text != null) {
            // A label with HTML text carries its rendering View under the html client property and
            // is painted by that View, so every decoration in the else branch is skipped.
            View v = (View) c.getClientProperty("html");

            if (v != null) {
                v.paint(g, paintTextR);
            } else {
                int textX = paintTextR.x;
                // The text baseline is the top of the text rectangle plus the font ascent.
                int textY = paintTextR.y + fm.getAscent();
                Graphics2D g2 = (Graphics2D)g;
                AffineTransform saveAT = g2.getTransform();
 
                if (textRotate != 0) {                 
                   
                    int textWidth = paintTextR.width;
                    int centerX = paintTextR.x + paintTextR.width / 2;
                    int centerY = paintTextR.y + paintTextR.height / 2;
                    
                    double radians = Math.toRadians(textRotate);
                    double sin = Math.sin(radians);
                    double cos = Math.cos(radians);
                    // Example for textRotate 90, text width 60 and a 100 by 40 view: rheight 60,
                    // rwidth about 0, yspace (40-60)/2 = -10 and xspace 50. BOTTOM alignment then
                    // translates y by -14, and LEFT alignment translates x by -46.
                    double rheight = Math.abs(sin * textWidth);
                    double rwidth = Math.abs(cos * textWidth);     
                    int yspace = (int)((paintViewR.height - rheight) / 2);
                    int xspace = (int)((paintViewR.width - rwidth) / 2);
                    final int gap = 4; 
                    if (label.getVerticalAlignment() == JLabel.BOTTOM) {  
                        g2.translate(0, yspace-gap);
                    } else if (label.getVerticalAlignment() == JLabel.TOP) {                         
                       g2.translate(0, -(yspace)+gap);
                    }
                    
                    int halign = label.getHorizontalAlignment();
                    ComponentOrientation co = label.getComponentOrientation();
                    // LEADING and TRAILING are shifted only for left-to-right orientation; in
                    // right-to-left they get no horizontal shift.
                    if (halign == JLabel.LEFT 
                            || (co.isLeftToRight() && halign == JLabel.LEADING)) {
                        g2.translate(-xspace+gap, 0);
                    }
                    if (halign == JLabel.RIGHT 
                            || (co.isLeftToRight() && halign == JLabel.TRAILING)) {                        
                        g2.translate(xspace-gap, 0);
                    }
                    
                    // The translations come before the rotation, so they move along unrotated
                    // screen axes. The negative angle rotates the text counter-clockwise about the
                    // center of its rectangle.
                    g2.rotate(-radians,centerX,centerY);
                } 

                if (label.isEnabled()) {
                    paintEnabledText(label, g, clippedText, textX, textY);
                } else {
                    paintDisabledText(label, g, clippedText, textX, textY);
                }
                
                boolean underline = attributesLabel.isUnderline();   
                boolean strikeThrough = attributesLabel.isStrikeThrough();
                CellStyle.UnderlineStyle underlineStyle = attributesLabel.getUnderlineStyle();
                // The underline flag wins over every underline style. SINGLE draws one line one
                // pixel above the descent, spanning only the text width.
                if (underline 
                        || underlineStyle==CellStyle.UnderlineStyle.SINGLE) {                    
                    int textY0 = textY + fm.getDescent()-1;
                    g.drawLine(textX, textY0, textX + paintTextR.width  - 1 ,textY0);
                } else if (underlineStyle==CellStyle.UnderlineStyle.SINGLE_ACCOUNTING) {
                    int textY0 = textY + fm.getDescent();
                    g.drawLine(paintViewR.x, textY0, paintViewR.x+paintViewR.width-1,textY0);
                } else if (underlineStyle==CellStyle.UnderlineStyle.DOUBLE) {
                    int textY0 = textY + fm.getDescent()-1;                    
                    int upperTextY = textY0 - 2;
                    g.drawLine(textX,upperTextY,textX+paintTextR.width-1,upperTextY);                    
                    g.drawLine(textX,textY0,textX+paintTextR.width-1,textY0);
                } else if (underlineStyle==CellStyle.UnderlineStyle.DOUBLE_ACCOUNTING) {
                    int textY0 = textY + fm.getDescent();
                    g.drawLine(paintViewR.x, textY0, paintViewR.x+paintViewR.width-1,textY0);
                    textY0+=2;
                    g.drawLine(paintViewR.x, textY0, paintViewR.x+paintViewR.width-1,textY0);
                }
                
                // The strike line runs through the vertical middle of the text rectangle; like the
                // underlines, it is drawn inside the rotation.
                if (strikeThrough) {
                    g.drawLine(textX,paintTextR.y+paintTextR.height/2,
                             textX + paintTextR.width - 1, paintTextR.y+paintTextR.height/2);                       
                }                 
            
                if (textRotate != 0) {
                    // Restoring the transform here means the diagonal borders and markers below
                    // are drawn unrotated.
                    g2.setTransform(saveAT);
                }
                
                CellStyle.Border upBorder = attributesLabel.getUpBorder();
                CellStyle.Border downBorder = attributesLabel.getDownBorder();
                              
                // upBorder runs from the bottom-left to the top-right of the view; a null paint
                // leaves the current paint in use.
                if (upBorder != null) {
                    Paint oldPaint = g2.getPaint();  
                    if (upBorder.getPaint() != null) {
                        g2.setPaint(upBorder.getPaint());
                    }
                    g.drawLine(paintViewR.x, paintViewR.y+paintViewR.height-1, paintViewR.x+paintViewR.width-1, paintViewR.y);
                    g2.setPaint(oldPaint);
                } 
                              
                if (downBorder != null) {
                    Paint oldPaint = g2.getPaint();  
                    if (downBorder.getPaint() != null) {
                        g2.setPaint(downBorder.getPaint());
                    }
                    // downBorder runs from the top-left to the bottom-right of the view.
                    g.drawLine(paintViewR.x, paintViewR.y, paintViewR.x+paintViewR.width-1, paintViewR.y+paintViewR.height-1);
                    g2.setPaint(oldPaint); 
                }
                
                if (attributesLabel.getComment() != null) {
                   
                    Color oldColor = g.getColor();
                    g.setColor(COMMENT_COLOR);
                    final int width = 5;
                    // The marker uses the full component width, so it sits in the top-right corner
                    // regardless of insets.
                    int x0 = c.getWidth()-width;                 
                    int y0 = 0;
                    g.translate(x0, y0);
                    for (int i=0;i<width;i++) {
                        // Row i spans x from i to 5, giving a triangle 6 pixels wide at the top
                        // and 2 pixels wide on the last row.
                        g.drawLine(i,i,width,i);
                    }
                    g.translate(-x0, -y0);
                    g.setColor(oldColor);
                }        
                if (attributesLabel.getValue() instanceof Exception) {
                    Color oldColor = g.getColor();
                    g.setColor(ERROR_COLOR);
                    final int width = 5;
                    int x0 = 0;                 
                    int y0 = 0;
                    g.translate(x0, y0);
                    for (int i=0;i<width;i++) {
                        // Row i spans x from 0 to 4-i, a triangle in the top-left corner that
                        // narrows from 5 pixels to 1.
                        g.drawLine(0,i,width-i-1,i);
                    }
                    g.translate(-x0, -y0);
                    g.setColor(oldColor);
                }    
            }
        }    
    }
}

    
    private static final Color COMMENT_COLOR=Color.RED;
    private static final Color ERROR_COLOR=new Color(0,128,0);
    
    public AttributesLabel() {
        
    } 
      
    
    public void setBackgroundImage(URL url) {        
        // A null URL clears the background image, so getBackgroundImage then returns null.
        if (url != null) {
            icon = new ImageIcon(url);
        } else {
            icon = null;
        }
    }
    
    public Image getBackgroundImage() {     
        if (icon != null) {
            return icon.getImage();
        } else {
            return null;
        }
    }
    
    public void setBackgroundStyle(String style) {
        this.style = style;
    }
    
    public String getBackgroundStyle() {
        return style;
    }
    
    public void setUnderline(boolean b) {
        this.underline = b;
    }
    
    public boolean isUnderline() {
        return underline;
    }
    
    public void setStrikeThrough(boolean b) {
        this.strikeThrough = b;
    }
    
    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void updateUI() {
    	// Installs the shared AttributesLabelUI in place of the look-and-feel label UI, so a
    	// look-and-feel update keeps this painter.
    	setUI(AttributesLabelUI.createUI(this));
    }





	public CellStyle.UnderlineStyle getUnderlineStyle() {
		return underlineStyle;
	}





	public void setUnderlineStyle(CellStyle.UnderlineStyle underlineStyle) {
		this.underlineStyle = underlineStyle;
	}





	public CellStyle.Border getUpBorder() {
		return upBorder;
	}





	public void setUpBorder(CellStyle.Border upBorder) {
		this.upBorder = upBorder;
	}





	public CellStyle.Border getDownBorder() {
		return downBorder;
	}





	public void setDownBorder(CellStyle.Border downBorder) {
		this.downBorder = downBorder;
	}





	public int getTextRotate() {
		return textRotate;
	}





	public void setTextRotate(int textRotate) {
		this.textRotate = textRotate;
	}





	public CellStyle.Comment getComment() {
		return comment;
	}





	public void setComment(CellStyle.Comment comment) {
		this.comment = comment;
	}





	public Object getValue() {
		return this.value;
	}





	/**
	 * Paint reads this only to decide whether to draw the Exception marker.
	 */
	public void setValue(Object value) {
		 this.value=value;
	}    
   
    

        
}
