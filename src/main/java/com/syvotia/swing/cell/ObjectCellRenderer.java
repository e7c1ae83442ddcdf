/*
 * Renders a cell value on one JLabel, by default an AttributesLabel. setValue asks the cell
 * provider for display text, tooltip, small icon and an attribute set. setAttributes then turns
 * those attributes into font, colours and alignment, plus the extra decorations only
 * AttributesLabel supports, such as underline style, borders, rotation and comments. The same
 * label is reused for every cell, so each call must overwrite or reset whatever the previous cell
 * set.
 */
package com.syvotia.swing.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class ObjectCellRenderer extends AbstractCellRenderer {

    /**
     * Created once in the constructor by the overridable createLabel. A subclass may return a
     * plain JLabel, which is why each AttributesLabel feature is guarded by instanceof.
     */
    protected JLabel label;

    protected int defaultHorizontalAlignment = SwingConstants.LEADING;

    /**
     * Used whenever the attributes give no usable vertical alignment.
     */
    protected int defaultVerticalAlignment = SwingConstants.CENTER;

    public ObjectCellRenderer() {
        label = createLabel();
    }

    public void setDefaultHorizontalAlignment(int alignment) {
        // Only the five horizontal SwingConstants values are accepted. Anything else throws before
        // the field changes.
        if (!(alignment == SwingConstants.LEFT ||
                alignment == SwingConstants.CENTER ||
                alignment == SwingConstants.RIGHT ||
                alignment == SwingConstants.LEADING ||
                alignment == SwingConstants.TRAILING)) {
            throw new IllegalArgumentException(
                    "alignment must be one of: " +
                    "SwingConstants.LEFT, " +
                    "SwingConstants.CENTER, " +
                    "SwingConstants.RIGHT, " +
                    "SwingConstants.LEADING, " +
                    "SwingConstants.TRAILING");
        }
        defaultHorizontalAlignment = alignment;
    }

    public int getDefaultHorizontalAlignment() {
        return defaultHorizontalAlignment;
    }

    public void setDefaultVerticalAlignment(int alignment) {
        // Only TOP, CENTER and BOTTOM are accepted; any other value throws.
        if (!(alignment == SwingConstants.TOP ||
                alignment == SwingConstants.CENTER ||
                alignment == SwingConstants.BOTTOM)) {
            throw new IllegalArgumentException(
                    "alignment must be one of: " +
                    "SwingConstants.TOP, " +
                    "SwingConstants.CENTER, " +
                    "SwingConstants.BOTTOM");
        }
        defaultVerticalAlignment = alignment;
    }

    public int getDefaultVerticalAlignment() {
        return defaultVerticalAlignment;
    }

    protected JLabel createLabel() {
        return new AttributesLabel();
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent() {
        return label;
    }

    /** {@inheritDoc} */
    @Override
    protected void setValue(Object value) {
        CellProvider2 provider = getCellProvider2();
        // Text and tooltip come from the same provider but in different TextModes, so they may
        // differ for one value.
        String text = provider.getText(value, TextMode.DEFAULT, getCellArgs());
        String toolTipText = provider.getText(value, TextMode.TOOLTIP, getCellArgs());
        label.setText(text);
        label.setToolTipText(toolTipText);
        // Provider获取的是小图标
        Icon icon = provider.getIcon(value, IconMode.SMALL, getCellArgs());
        // Set before setAttributes, which may then replace both the icon and the tooltip for
        // styled cells.
        label.setIcon(icon);
        AttributeSet attributes = provider.getAttributes(value, getCellArgs());
        setAttributes(label, attributes);
        if (label instanceof AttributesLabel) {
            AttributesLabel attributesLabel = (AttributesLabel) label;
            attributesLabel.setValue(value);
        }
    }

    private void setAttributes(JLabel label, AttributeSet attributes) {
        // Without attributes, both alignments and every AttributesLabel decoration go back to
        // their defaults, so the previous cell's underline, borders or comment do not carry over.
        // Font and colours are not touched in this branch.
        if (attributes == null) {
            label.setHorizontalAlignment(defaultHorizontalAlignment);
            label.setVerticalAlignment(defaultVerticalAlignment);
            if (label instanceof AttributesLabel) {
                AttributesLabel attributesLabel = (AttributesLabel) label;
                attributesLabel.setUnderline(false);
                attributesLabel.setStrikeThrough(false);
                attributesLabel.setBackgroundImage((URL) null);
                attributesLabel.setUnderlineStyle(null);
                attributesLabel.setUpBorder(null);
                attributesLabel.setDownBorder(null);
                attributesLabel.setTextRotate(0);
                attributesLabel.setComment(null);
            }
            return;
        }
        String family = (String) attributes.getAttribute(StyleConstants.FontFamily);
        Integer size = (Integer) attributes.getAttribute(StyleConstants.FontSize);
        Boolean bold = (Boolean) attributes.getAttribute(StyleConstants.Bold);
        Boolean italic = (Boolean) attributes.getAttribute(StyleConstants.Italic);
        Font font = label.getFont();
        // The font is rebuilt only when at least one of family, size, bold or italic is given. A
        // missing bold or italic flag counts as off.
        if ((family != null || size != null || bold != null || italic != null) && font != null) {
            int style = Font.PLAIN;
            if (Boolean.TRUE.equals(bold)) {
                style |= Font.BOLD;
            }
            if (Boolean.TRUE.equals(italic)) {
                style |= Font.ITALIC;
            }
            int intSize = size != null ? size : font.getSize();
            // Sub- and superscript text is made two points smaller, but only for sizes above 2: 12
            // becomes 10, 3 becomes 1, and 2 stays 2. This runs only inside the font block, so it
            // also needs at least one font attribute.
            if (StyleConstants.isSubscript(attributes) || StyleConstants.isSuperscript(attributes)) {
                if (intSize > 2) {
                    intSize = intSize - 2;
                }
            }
            // A different family needs a new Font. Otherwise deriveFont is called only when style
            // or size actually change.
            if (family != null && !font.getFamily().equals(family)) {
                font = new Font(family, style, intSize);
                label.setFont(font);
            } else if (style != font.getStyle() || intSize != font.getSize()) {
                font = font.deriveFont(style, intSize);
                label.setFont(font);
            }
        }
        Object icon = attributes.getAttribute(StyleConstants.IconAttribute);
        // An icon attribute overrides the provider's icon set in setValue. Without one, the
        // provider's icon stays.
        if (icon instanceof Icon) {
            label.setIcon((Icon) icon);
        }

        Object fgColor = attributes.getAttribute(StyleConstants.Foreground);
        // Colours are applied only when present; otherwise the label keeps its current ones.
        if (fgColor instanceof Color) {
            label.setForeground((Color) fgColor);
        }

        Object bgColor = attributes.getAttribute(StyleConstants.Background);
        if (bgColor instanceof Color) {
            label.setBackground((Color) bgColor);
        }

        if (label instanceof AttributesLabel) {
            AttributesLabel attributesLabel = (AttributesLabel) label;
            // Underline and strike-through are set on every call from the attributes, and are
            // false when absent. The underline can still be forced on further down for hyperlinks.
            boolean underline = StyleConstants.isUnderline(attributes);
            attributesLabel.setUnderline(underline);
            boolean strike = StyleConstants.isStrikeThrough(attributes);
            attributesLabel.setStrikeThrough(strike);
            Object img = attributes.getAttribute("background-image");
            // Only a URL value is used; anything else clears the background image.
            if (img instanceof URL) {
                attributesLabel.setBackgroundImage((URL) img);
            } else {
                attributesLabel.setBackgroundImage((URL) null);
            }
        }
        Object alignment = attributes.getAttribute(StyleConstants.Alignment);
        // Justified is drawn centred. An unrecognised Integer leaves the current alignment, and a
        // missing or non-Integer value resets it to the default.
        if (alignment instanceof Integer) {
            int align = (Integer) alignment;
            if (align == StyleConstants.ALIGN_LEFT) {
                label.setHorizontalAlignment(SwingConstants.LEFT);
            } else if (align == StyleConstants.ALIGN_CENTER) {
                label.setHorizontalAlignment(SwingConstants.CENTER);
            } else if (align == StyleConstants.ALIGN_RIGHT) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (align == StyleConstants.ALIGN_JUSTIFIED) {
                label.setHorizontalAlignment(SwingConstants.CENTER);
            }
        } else {
            label.setHorizontalAlignment(defaultHorizontalAlignment);
        }
        // 垂直对齐：0为顶端，1为居中，2为底端，3为两端对齐（按居中处理）
        Object verticalAlignment = attributes.getAttribute(CellStyle.VERTICAL_ALIGNMENT);
        // Unlike the horizontal case, an unrecognised Integer here falls back to the default.
        if (verticalAlignment instanceof Integer) {
            int valign = (Integer) verticalAlignment;
            if (valign == CellStyle.ALIGN_TOP) {
                label.setVerticalAlignment(SwingConstants.TOP);
            } else if (valign == CellStyle.ALIGN_CENTER) {
                label.setVerticalAlignment(SwingConstants.CENTER);
            } else if (valign == CellStyle.ALIGN_BOTTOM) {
                label.setVerticalAlignment(SwingConstants.BOTTOM);
            } else if (valign == CellStyle.ALIGN_JUSTIFIED) {
                label.setVerticalAlignment(SwingConstants.CENTER);
            } else {
                label.setVerticalAlignment(defaultVerticalAlignment);
            }
        } else {
            label.setVerticalAlignment(defaultVerticalAlignment);
        }
        Object linkObject = attributes.getAttribute(CellStyle.HYPERLINK);
        // A hyperlink overrides the styling above. It forces underline and blue text whatever the
        // Foreground attribute says, and its description, or else its URL, replaces the provider's
        // tooltip.
        if (linkObject instanceof CellStyle.Hyperlink) {
            CellStyle.Hyperlink link = (CellStyle.Hyperlink) linkObject;
            if (label instanceof AttributesLabel) {
                AttributesLabel attributesLabel = (AttributesLabel) label;
                attributesLabel.setUnderline(true);
            }
            label.setForeground(Color.blue);
            String toolTipText = link.getDescription();
            if (toolTipText == null) {
                toolTipText = link.getLinkURL().toExternalForm();
            }
            label.setToolTipText(toolTipText);
        }
        // Underline style, borders, rotation and comment are written on every call, so the label
        // never keeps the previous cell's values for them.
        CellStyle.UnderlineStyle underlineStyle = CellStyle.getUnderlineStyle(attributes);
        if (label instanceof AttributesLabel) {
            AttributesLabel attributesLabel = (AttributesLabel) label;
            attributesLabel.setUnderlineStyle(underlineStyle);
        }
        CellStyle.Border upBorder = CellStyle.getUpBorder(attributes);
        CellStyle.Border downBorder = CellStyle.getDownBorder(attributes);
        if (label instanceof AttributesLabel) {
            AttributesLabel attributesLabel = (AttributesLabel) label;
            attributesLabel.setUpBorder(upBorder);
            attributesLabel.setDownBorder(downBorder);
        }

        int textRotate = CellStyle.getTextRotate(attributes);
        if (label instanceof AttributesLabel) {
            AttributesLabel attributesLabel = (AttributesLabel) label;
            attributesLabel.setTextRotate(textRotate);
        }

        CellStyle.Comment comment = CellStyle.getComment(attributes);
        if (label instanceof AttributesLabel) {
            AttributesLabel attributesLabel = (AttributesLabel) label;
            attributesLabel.setComment(comment);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void updateUI() {
        // The label is the only component to refresh.
        if (label != null) {
            label.updateUI();
        }
    }

    @Override
    public void setOpaque(boolean opaque) {
        if (label != null) {
            label.setOpaque(opaque);
        }
    }
}
