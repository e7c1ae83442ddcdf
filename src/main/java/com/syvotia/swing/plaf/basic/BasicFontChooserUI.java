/*
 * Builds and runs the Swing look of a font chooser: a row of family, style and size lists, each
 * with a text field above it, then an effects box with colour and locale combos, then a preview
 * text component. Clicks in the lists flow through the shared Handler into setSelectedFont, which
 * builds a Font and hands it to the chooser. Property changes fired by the chooser come back
 * through Handler.propertyChange and are mirrored into the lists, checkboxes, combos and preview.
 * The decoded contentType chooses the size list, the default effects and the preview component.
 * installUI must run defaults, then components, then listeners, because the panels read the
 * strings and the chooser field.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.JFontChooser;
import com.syvotia.swing.JGridPane;
import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.cell.ColorCellRenderer;
import com.syvotia.swing.plaf.FontChooserUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

public class BasicFontChooserUI extends FontChooserUI {
	/**
	 * Client property key, read when the UI is installed. Its name is also matched as a
	 * property-change name so the panels can be rebuilt for a new content type.
	 */
	private static final String CONTENT_TYPE = "JFontChooser.forContentType";
	/**
	 * Client property key. When it holds Boolean.TRUE, the effect checkboxes come from the
	 * built-in set for the content type rather than from the chooser's own effect set.
	 */
	private static final String DEFAULT_EFFECT_ENABLED = "JFontChooser.defaultEffectEnabled";
	
	/**
	 * Content type strings; decodeContentType matches them ignoring case.
	 */
	private static final String PLAIN_TYPE_STRING = "text/plain";
	private static final String RTF_TYPE_STRING = "text/rtf";
	private static final String HTML_TYPE_STRING = "text/html";
	
	/**
	 * Internal codes that pick the size list, the effect set and the preview component.
	 */
	private static final int PLAIN_TYPE = 0;
	private static final int RTF_TYPE = 1;
	private static final int HTML_TYPE = 2;
	
	/**
	 * Set by decodeContentType before any panel is built, and set again on each content-type
	 * change.
	 */
	private int contentType;
	
	/**
	 * Localized UI strings read from UIManager; each is null if the look and feel has no such key,
	 * and all are cleared on uninstall.
	 */
	private String plainStyleText;
	private String boldStyleText;
	private String italicStyleText;
	private String bolditalicStyleText;
	private String familyText;
	private String styleText;
	private String sizeText;
	private String effectText;
	private String effectTitleText;
	private String previewText;
	private String previewTitleText;
	private String colorText;
	private String localeText;
	/**
	 * Key codes taken from the first character of a UIManager string, or 0 when the key is missing
	 * or empty.
	 */
	private int familyMnemonic;
	private int styleMnemonic;
	private int sizeMnemonic;
	private int colorMnemonic;
	private int localeMnemonic;
	
	private JFontChooser fontChooser;
	private JPanel fontPanel;
	private JPanel comboPanel;
	private JPanel previewPanel;
	
	private JList familyList;
	private JList styleList;
	private JList sizeList;
	private JTextComponent preview;
	private JComboBox colorComboBox;
	private JComboBox localeComboBox;
	
	private JTextField familyTextField;
	private JTextField styleTextField;
	private JTextField sizeTextField;
	
	/**
	 * One listener object serves as the property, list-selection, focus and action listener. It is
	 * made lazily by getHandler, and its identity matters because several methods remove and
	 * re-add this same instance.
	 */
	private Handler handler;
	
	
	/**
	 * A new delegate is made for each component, so all the fields below belong to one chooser.
	 */
	public static ComponentUI createUI(JComponent c) {
		XBasicLookAndFeel.getInstance();
		return new BasicFontChooserUI();
	}
	
	/**
	 * The chooser field is set first because createPreviewComponent and buildEffectPanel read the
	 * field, not a parameter. Defaults come before components because the labels and borders use
	 * the loaded text and mnemonics.
	 */
	public void installUI(JComponent c) {
		fontChooser = (JFontChooser) c;
		
		installDefaults(fontChooser);
		installComponents(fontChooser);		
		installListeners(fontChooser);
	}
	
	/**
	 * Runs in reverse install order so the property listener is gone before the panels it updates
	 * are dropped.
	 */
	public void uninstallUI(JComponent c) {
		uninstallListeners(fontChooser);
		uninstallComponents(fontChooser);
		uninstallDefaults(fontChooser);
		
		fontChooser = null;	
	}
	
	protected void installDefaults(JFontChooser fontChooser) {
		plainStyleText = UIManager.getString("FontChooser.plainStyleText");
		boldStyleText = UIManager.getString("FontChooser.boldStyleText");
		italicStyleText = UIManager.getString("FontChooser.italicStyleText");
		bolditalicStyleText = UIManager.getString("FontChooser.bolditalicStyleText");
		
		familyText = UIManager.getString("FontChooser.familyText");
		styleText = UIManager.getString("FontChooser.styleText");
		sizeText = UIManager.getString("FontChooser.sizeText");
		effectText = UIManager.getString("FontChooser.effectText");
		effectTitleText = UIManager.getString("FontChooser.effectTitleText");
		previewText = UIManager.getString("FontChooser.previewText");
		previewTitleText = UIManager.getString("FontChooser.previewTitleText");
		colorText = UIManager.getString("FontChooser.colorText");
		localeText = UIManager.getString("FontChooser.localeText");
		
		familyMnemonic = getMnemonic("FontChooser.familyMnemonic");
		styleMnemonic = getMnemonic("FontChooser.styleMnemonic");
		sizeMnemonic = getMnemonic("FontChooser.sizeMnemonic");
		colorMnemonic = getMnemonic("FontChooser.colorMnemonic");
		localeMnemonic = getMnemonic("FontChooser.localeMnemonic");
	}
	
	/**
	 * For a key that maps to "F", this returns 70, the char code of 'F', and the label shows that
	 * mnemonic. A null or empty value returns 0, so no mnemonic is shown.
	 */
	private int getMnemonic(String name) {
		String text = UIManager.getString(name);
		if (text != null && text.length() > 0) {
			return (int)text.charAt(0);
		}
		return 0;
	}
	
	protected void uninstallDefaults(JFontChooser fontChooser) {
		plainStyleText = null;
		boldStyleText = null;
		italicStyleText = null;
		bolditalicStyleText = null;
		familyText = null;
		styleText = null;
		sizeText = null;
		effectText = null;
		effectTitleText = null;
		previewText = null;
		previewTitleText = null;
		colorText = null;
		localeText = null;
	}
	
	/**
	 * contentType has to be decoded first, because the size list, the default effects and the
	 * preview all depend on it. configureFontPanel runs last, since it needs the lists, the text
	 * fields and the preview to exist.
	 */
	protected void installComponents(JFontChooser fontChooser) {
		decodeContentType(fontChooser.getClientProperty(CONTENT_TYPE));
		
		fontPanel = createFontPanel(fontChooser);
		comboPanel = createComboPanel(fontChooser);
		previewPanel = createPreviewPanel(fontChooser);
				
		fontChooser.setLayout(new BorderLayout());
		
		fontChooser.add(fontPanel, BorderLayout.NORTH);
		fontChooser.add(comboPanel, BorderLayout.CENTER);
		fontChooser.add(previewPanel, BorderLayout.SOUTH);
		
		configureFontPanel(fontChooser.getSelectedFont());
	}
	
	/**
	 * removeAll drops the three panels, and with them every child component and the listeners
	 * attached to those children. The chooser's own property listener is removed separately in
	 * uninstallListeners.
	 */
	protected void uninstallComponents(JFontChooser fontChooser) {
		fontChooser.removeAll();
		fontChooser.setLayout(null);
		
		fontPanel = null;
		comboPanel = null;
		previewPanel = null;
		
		familyList = null;
		styleList = null;
		sizeList = null;
		preview = null;
		colorComboBox = null;
		localeComboBox = null;
		
		familyTextField = null;
		styleTextField = null;
		sizeTextField = null;		
	}
	
	// ~ Font panel
	private JPanel createFontPanel(JFontChooser fontChooser) {
		// Lays out three columns (family, style and size) side by side, with 5-pixel struts
		// between them.
		JPanel panel = new JPanel(null);
	    panel.setLayout(new com.syvotia.swing.BoxLayout2(panel, 0, false, true));

	    // font family
		JPanel familyPanel = new JPanel(null);
		familyPanel.setLayout(new BoxLayout2(familyPanel, 1, true, false));

		JLabel familyLabel = new JLabel(familyText);
		familyLabel.setDisplayedMnemonic(familyMnemonic);

		// The text field widths of 9, 5 and 3 columns follow the widths of the lists below them.
		familyTextField = new JTextField(9);
		familyLabel.setLabelFor(familyTextField);
		
		familyList = new JList(createFamilyListModel(fontChooser));
		// A prototype value fixes the cell size from one string instead of measuring every family
		// name.
		familyList.setPrototypeCellValue("Times New Roman   ");
		JScrollPane familyScrollPane = new JScrollPane(familyList);
		// With the vertical scrollbar always shown, the column width does not change with whether
		// the list overflows.
		familyScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		addPanel(familyPanel, familyLabel);
		addPanel(familyPanel, familyTextField);
		addPanel(familyPanel, familyScrollPane);
		
		panel.add(familyPanel);
		panel.add(Box.createHorizontalStrut(5));
		
		// font style
		JPanel stylePanel = new JPanel(null);
		stylePanel.setLayout(new BoxLayout2(stylePanel, 1, true, false));

		JLabel styleLabel = new JLabel(styleText);
		styleLabel.setDisplayedMnemonic(styleMnemonic);
		
		styleTextField = new JTextField(5);
		styleLabel.setLabelFor(styleTextField);
		
		styleList = new JList(createStyleListModel());
		styleList.setCellRenderer(new StyleListCellRenderer());
		// The combined style name serves as the prototype, so every style name fits in the list
		// width.
		styleList.setPrototypeCellValue(bolditalicStyleText);
		JScrollPane styleScrollPane = new JScrollPane(styleList);
		styleScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			
		addPanel(stylePanel, styleLabel);
		addPanel(stylePanel, styleTextField);
		addPanel(stylePanel, styleScrollPane);
		
		panel.add(stylePanel);
		panel.add(Box.createHorizontalStrut(5));
		
		// font size
		JPanel sizePanel = new JPanel(null);
		sizePanel.setLayout(new BoxLayout2(sizePanel, 1, true, false));

		JLabel sizeLabel = new JLabel(sizeText);
		sizeLabel.setDisplayedMnemonic(sizeMnemonic);
		
		sizeTextField = new JTextField(3);
		sizeLabel.setLabelFor(sizeTextField);
		
		sizeList = new JList(createSizeListModel(contentType));
		// Sized for two-digit entries such as the largest plain size, 72.
		sizeList.setPrototypeCellValue("72 ");;		
		JScrollPane sizeScrollPane = new JScrollPane(sizeList);
		sizeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		addPanel(sizePanel, sizeLabel);
		addPanel(sizePanel, sizeTextField);
		addPanel(sizePanel, sizeScrollPane);

		panel.add(sizePanel);
		
		// Focus events from the text fields only select their text; list selections are what build
		// a new font.
		Handler handler = getHandler();
		
		familyTextField.addFocusListener(handler);
		styleTextField.addFocusListener(handler);
		sizeTextField.addFocusListener(handler);
		
		familyList.addListSelectionListener(handler);
		styleList.addListSelectionListener(handler);
		sizeList.addListSelectionListener(handler);
		
		return panel;
	}
	
	/**
	 * Mirrors a font into the lists, text fields and preview. For example, Serif bold 14 gives
	 * family "Serif", style Integer 1 (Font.BOLD) shown as boldStyleText, and size Integer 14
	 * shown as "14". setSelectedValue matches by equals, so the style and size lists must hold
	 * Integer elements.
	 */
	private void configureFontPanel(Font selectedFont) {
		if (selectedFont != null) {			
			String family = selectedFont.getFamily();
			Integer style = new Integer(selectedFont.getStyle());
			Integer size = new Integer(selectedFont.getSize());
			
			// The lists are detached while selecting, so a partly updated selection is not pushed
			// back into the chooser as a mixed font.
			familyList.removeListSelectionListener(handler);
			styleList.removeListSelectionListener(handler);
			sizeList.removeListSelectionListener(handler);
			familyList.setSelectedValue(family, true);
			styleList.setSelectedValue(style, true);
			sizeList.setSelectedValue(size, true);
			familyList.addListSelectionListener(handler);
			styleList.addListSelectionListener(handler);
			sizeList.addListSelectionListener(handler);
			
			// The text fields show the font's own values even when a list has no matching entry.
			familyTextField.setText(family);
			styleTextField.setText(getStyleName(style.intValue()));
			sizeTextField.setText(size.toString());
			
			preview.setFont(selectedFont);
		}
		else {
			// This branch runs for a null font. Each clearSelection fires valueChanged, but
			// setSelectedFont returns at once because at least one list is now empty, so no font
			// is pushed back. Checking isSelectionEmpty first skips clearing lists that have
			// nothing selected.
			if (!familyList.isSelectionEmpty()) {
				familyList.clearSelection();			
			}
			if (!styleList.isSelectionEmpty()) {
				styleList.clearSelection();			
			}
			if (!sizeList.isSelectionEmpty()) {
				sizeList.clearSelection();			
			}
			preview.setFont(null);
		}
	}
	
	/**
	 * A font is built only when all three lists have a selection. If the chooser reports the
	 * change as a selectedFont event, it comes back through configureFontPanel with the list
	 * listeners detached, so the update does not loop.
	 */
	private void setSelectedFont() {
		if ((!familyList.isSelectionEmpty()) && (!styleList.isSelectionEmpty()) && (!sizeList.isSelectionEmpty())) {
			String family = (String) familyList.getSelectedValue();
			Integer style = (Integer) styleList.getSelectedValue();
			Integer size = (Integer) sizeList.getSelectedValue();
			
			familyTextField.setText(family);
			styleTextField.setText(getStyleName(style.intValue()));
			sizeTextField.setText(size.toString());
			
			fontChooser.setSelectedFont(new Font(family, style.intValue(), size.intValue()));
		}		
	}
	
	/**
	 * Font.BOLD | Font.ITALIC is 3; any style outside 0 to 3 gets an empty name.
	 */
	private String getStyleName(int style) {
		if (style == Font.PLAIN) {
			return plainStyleText;
		}
		else if (style == Font.BOLD) {
			return boldStyleText;
		}
		else if (style == Font.ITALIC) {
			return italicStyleText;
		}
		else if (style == (Font.BOLD | Font.ITALIC)) {
			return bolditalicStyleText;			
		}
		else {
			return "";	    	
		}
	}
	
	/**
	 * Family names come from the local graphics environment, and are localized for the chooser's
	 * font locale when one is set.
	 */
	private ListModel createFamilyListModel(JFontChooser fontChooser) {
		Locale locale = fontChooser.getFontLocale();
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] familyNames = null;
		if (locale == null) {
		    familyNames = env.getAvailableFontFamilyNames();
		}
		else {
			familyNames = env.getAvailableFontFamilyNames(locale);
		}
		return ModelFactory.createListModelByReference(familyNames); 
	}
	
	/**
	 * The list order is plain, bold, italic, bold-italic, that is 0, 1, 2, 3. These are the
	 * Integer values that setSelectedFont casts back.
	 */
	private static final int[] styles = {Font.PLAIN, Font.BOLD, Font.ITALIC, (Font.BOLD | Font.ITALIC)};
	private ListModel createStyleListModel() {
	    return ModelFactory.createListModel(styles); 
	}
	    
	/**
	 * Sixteen plain sizes, nine RTF sizes and seven HTML sizes; createSizeListModel picks one set
	 * by contentType.
	 */
	private static final int[] plainSize = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
	private static final int[] rtfSize = {8, 10, 12, 14, 16, 18, 24, 36, 48};
	private static final int[] htmlSize = {8, 10, 12, 14, 18, 24, 36};
	private ListModel createSizeListModel(int contentType) {
		if (contentType == PLAIN_TYPE) {
			return ModelFactory.createListModel(plainSize);
		}
		else if (contentType == RTF_TYPE) {
			return ModelFactory.createListModel(rtfSize);
		}
		else if (contentType == HTML_TYPE) {
			return ModelFactory.createListModel(htmlSize);
		}
	    return null;
	}
	
	/**
	 * A null set means plain text gets no effect checkboxes. The RTF and HTML sets hold the same
	 * four StyleConstants keys, and each key's toString becomes its checkbox label.
	 */
	private static final Object[] plainEffectSet = null;
	private static final Object[] rtfEffectSet = {
		StyleConstants.Underline,
		StyleConstants.StrikeThrough,
		StyleConstants.Superscript, 
		StyleConstants.Subscript,
	};
	private static final Object[] htmlEffectSet = {
		StyleConstants.Underline,
		StyleConstants.StrikeThrough,
		StyleConstants.Superscript, 
		StyleConstants.Subscript,
	};
	
	/**
	 * Returns the shared static array itself; doDefaultEffectEnabledChanged passes it straight to
	 * the chooser.
	 */
	private Object[] createEffectSet(int contentType) {
		if (contentType == PLAIN_TYPE) {
			return plainEffectSet;
		}
		else if (contentType == RTF_TYPE) {
			return rtfEffectSet;
		}
		else if (contentType == HTML_TYPE) {
			return htmlEffectSet;
		}
		return null;
	}
	
	/**
	 * Every child of the stacked columns gets left X alignment, so a layout that honours
	 * alignmentX lines them up on the left.
	 */
	private static void addPanel(Container panel, JComponent comp) {
	    comp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	    panel.add(comp);
	}

	// ~ Combo panel
	private class StyleListCellRenderer extends DefaultListCellRenderer {
	    /**
	     * The superclass call sets the colours, font and border for the cell. An Integer value
	     * then gets its localized style name, and any other value keeps its default text.
	     */
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    	if (value instanceof Integer) {
	    		int style = ((Integer)value).intValue();
	    		setText(getStyleName(style));
	    	}
	    	return this;
	    } 
	}

	/**
	 * The effects box fills the centre, and a column with the colour and locale combos sits on the
	 * east side.
	 */
	private JPanel createComboPanel(JFontChooser fontChooser) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createEffectPanel(fontChooser), BorderLayout.CENTER);

		JPanel eastPanel = new JPanel(null);
		eastPanel.setLayout(new BoxLayout2(eastPanel, BoxLayout2.Y_AXIS));
		eastPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

		// font color
		JLabel colorLabel = new JLabel(colorText);
		colorLabel.setDisplayedMnemonic(colorMnemonic);

		Color[] colors = {Color.black, Color.white, Color.red, Color.green, Color.lightGray, Color.gray, Color.darkGray, 
		    Color.pink, Color.orange, Color.yellow, Color.magenta, Color.cyan, Color.blue};
		colorComboBox = new JComboBox(colors);
		// Handler.actionPerformed tells the two combos apart by these command strings.
		colorComboBox.setActionCommand("fontColor");
		
		colorComboBox.addActionListener(getHandler());
		colorComboBox.setRenderer(new ColorCellRenderer());
		Color fontColor = fontChooser.getFontColor();
		if (fontColor != null) {
			colorComboBox.setSelectedItem(fontColor);
		}
		
		colorLabel.setLabelFor(colorComboBox);
		addPanel(eastPanel, colorLabel);
		addPanel(eastPanel, colorComboBox);

		JLabel localeLabel = new JLabel(localeText);
		localeLabel.setDisplayedMnemonic(localeMnemonic);

		// The default locale is the only entry offered.
		Locale[] locales = {Locale.getDefault()};
		localeComboBox = new JComboBox(locales);
		localeComboBox.setActionCommand("fontLocale");
		
		localeComboBox.addActionListener(getHandler());
		Locale fontLocale = fontChooser.getFontLocale();
		if (fontLocale != null) {
			localeComboBox.setSelectedItem(fontLocale);
		}
		
		localeLabel.setLabelFor(localeComboBox);
		addPanel(eastPanel, localeLabel);
		addPanel(eastPanel, localeComboBox);

		panel.add(eastPanel, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Maps each effect key to its checkbox. It is cleared and refilled together with the effect
	 * panel, and setSelectedEffects and configureEffectPanel walk it.
	 */
	private JGridPane effectPanel;
	private Map checkBoxToEffect;
	
	private JPanel createEffectPanel(JFontChooser fontChooser) {
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(new TitledBorder(effectTitleText));
		
		// This subclass reports a fixed preferred viewport size to the enclosing scroll pane.
		JGridPane effectPanel = new JGridPane(0, 1) {
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(0,66);
			}
		};
		// The built-in set for the content type is used only when the default-effect property is
		// TRUE; otherwise the chooser's own effect set is used.
		Object[] effectSet = null;
		if (isDefaultEffectEnabled(fontChooser)) {
			effectSet = createEffectSet(contentType);
			
		}
		else {
			effectSet = fontChooser.getEffectSet();
		}
		
		centerPanel.add(new JScrollPane(effectPanel), BorderLayout.CENTER);
		// Assigned before buildEffectPanel, because that method adds checkboxes to this field, not
		// to the local variable.
		this.effectPanel = effectPanel;
		buildEffectPanel(effectSet);
		
		return centerPanel;
	}

	/**
	 * Only Boolean.TRUE counts as enabled; a null, FALSE or non-Boolean value does not.
	 */
	private boolean isDefaultEffectEnabled(JFontChooser fontChooser) {
		Object o = fontChooser.getClientProperty(DEFAULT_EFFECT_ENABLED);
		if (o instanceof Boolean) {
			if (((Boolean)o).equals(Boolean.TRUE)) {
				return true;
			}	
		}
		return false;
	}

	/**
	 * The map is created even for a null set, so rebuildEffectPanel and setSelectedEffects can
	 * always use it. Each checkbox starts checked when the chooser's selected effects contain an
	 * equal key. A duplicated key gets two checkboxes, but only the later one stays in the map.
	 */
	private void buildEffectPanel(Object[] effectSet) {
		if (checkBoxToEffect == null) {
			checkBoxToEffect = new HashMap();
		}
		// The plain text content type has no effects
		if (effectSet == null) {
			return;
		}
	    Object[] selectedEffects = fontChooser.getSelectedEffects();
	    List l = null;
	    if (selectedEffects != null) {
	    	l = Arrays.asList(selectedEffects);
	    }
	    int n = effectSet.length;
	    for (int i=0; i<n; i++) {
	    	ActionListener checkBoxActionListener = getHandler();
	    	JCheckBox checkBox = new JCheckBox(effectSet[i].toString());
	    	checkBox.setSelected(l != null && l.contains(effectSet[i]));
	    	checkBox.addActionListener(checkBoxActionListener);
	    	checkBoxToEffect.put(effectSet[i], checkBox);
	    	effectPanel.add(checkBox);
	    }
	}
	
	/**
	 * Gathers the keys of the checked boxes in HashMap order, not effect-set order, and passes
	 * null rather than an empty array when nothing is checked.
	 */
	private void setSelectedEffects() {
		List l = null;
		Iterator i = checkBoxToEffect.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			Object effect = entry.getKey();
			JCheckBox checkBox = (JCheckBox)entry.getValue();
			if (checkBox.isSelected()) {
				if (l == null) {
					l = new ArrayList();
				}
				l.add(effect);
			}	
		}
		
		if (l == null) {
			fontChooser.setSelectedEffects(null);
		}
		else {
            fontChooser.setSelectedEffects(l.toArray());
		}
	}
	// Clear the effect panel, then rebuild it
	private void rebuildEffectPanel(Object[] effectSet) {
		// The panel is already on screen, so after it is refilled it needs revalidate and repaint
		// to lay out and draw the new checkboxes.
		effectPanel.removeAll();
		checkBoxToEffect.clear();
		buildEffectPanel(effectSet);
		effectPanel.revalidate();
		effectPanel.repaint();
	}
	/**
	 * Sets each checkbox to match the chooser. setSelected fires no ActionEvent, so this does not
	 * call setSelectedEffects again.
	 */
	private void configureEffectPanel(Object[] selectedEffects) {
		List l = null;
		if (selectedEffects != null) {
			l = Arrays.asList(selectedEffects);
		}
		
		Iterator i = checkBoxToEffect.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			Object effect = entry.getKey();
			JCheckBox checkBox = (JCheckBox)entry.getValue();
			if (l != null && l.contains(effect)) {
				checkBox.setSelected(true);
			}
			else {
				checkBox.setSelected(false);
			}	
		}
	}

	// ~ Preview panel
	private JPanel createPreviewPanel(JFontChooser fontChooser) {
	    JPanel panel = new JPanel(new BorderLayout());
	    panel.setBorder(new TitledBorder(previewTitleText));

	    preview = createPreviewComponent(contentType);
	    
	    panel.add(preview, BorderLayout.CENTER);

	    return panel;
	}
	/**
	 * Plain text gets a centred JTextField, RTF a JTextPane and HTML a JEditorPane; the last two
	 * are made by name through newInstance. Every preview is read-only, 350 by 70 preferred, and
	 * coloured with the chooser's font colour.
	 */
	private JTextComponent createPreviewComponent(int contentType) {
		JTextComponent textComponent = null;
		if (contentType == PLAIN_TYPE) {
			JTextField textField = new JTextField();
			textField.setHorizontalAlignment(JTextField.CENTER);
			textComponent = textField; 
		}
		else if (contentType == RTF_TYPE) {
			textComponent = newInstance("javax.swing.JTextPane");	
		}
		else if (contentType == HTML_TYPE) {
			textComponent = newInstance("javax.swing.JEditorPane");	
		}
		
		textComponent.setPreferredSize(new Dimension(350, 70));
		textComponent.setEditable(false);
		textComponent.setForeground(fontChooser.getFontColor());
	    textComponent.setText(previewText);
	    
	    return textComponent;
	}
	/**
	 * Loads the class by name and calls its no-argument constructor. Any failure is printed and
	 * gives null.
	 */
	private static JTextComponent newInstance(String className) {
		try {
			Class c = Class.forName(className);
			return (JTextComponent)c.newInstance();
    	}
		catch (Exception e) {
			e.printStackTrace();
			return null;
    	}
	}
	/**
	 * The new component gets no font here; doContentTypeChanged calls configureFontPanel
	 * afterwards to apply the selected font.
	 */
	private void configurePreviewPanel(int contentType) {
		JTextComponent textComponent = createPreviewComponent(contentType);
		// Replace the old preview component
		previewPanel.remove(preview);
		preview = textComponent;
	    previewPanel.add(textComponent, BorderLayout.CENTER);
	    previewPanel.revalidate();
	}
	
	// ~ Listeners
	protected void installListeners(JFontChooser fontChooser) {
		// The chooser's property events all go to the one handler, which picks a do...Changed
		// method by property name.
		fontChooser.addPropertyChangeListener(getHandler());	
	}
	
	protected void uninstallListeners(JFontChooser fontChooser) {
		// The field is used instead of getHandler, so no new handler is made just to be removed.
		// Clearing it lets the next install create a fresh one.
		fontChooser.removePropertyChangeListener(handler);
		handler = null;
	}

	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	private PropertyChangeListener createPropertyChangeListener() {
		return getHandler();
	}
	
	private void doSelectedFontChanged(PropertyChangeEvent e) {
		// A null new value clears the list selections in configureFontPanel.
		Font selectedFont = (Font)e.getNewValue();
		configureFontPanel(selectedFont);
	}
	private void doEffectSetChanged(PropertyChangeEvent e) {
		// The checkboxes are rebuilt from the new set, and their checked state comes from the
		// chooser's current selected effects.
		Object[] effectSet = (Object[])e.getNewValue();
		rebuildEffectPanel(effectSet);
	}
	private void doSelectedEffectsChanged(PropertyChangeEvent e) {
        Object[] selectedEffects = (Object[])e.getNewValue();
        configureEffectPanel(selectedEffects);
	}
	private void doFontColorChanged(PropertyChangeEvent e) {
		Color fontColor = (Color)e.getNewValue();
		
		// The action listener is detached so that showing the chooser's colour in the combo does
		// not fire actionPerformed and call setFontColor again.
		colorComboBox.removeActionListener(handler);
		colorComboBox.setSelectedItem(fontColor);
		colorComboBox.addActionListener(handler);
		preview.setForeground(fontColor);
	}
	private void doFontLocaleChanged(PropertyChangeEvent e) {
		Locale fontLocale = (Locale)e.getNewValue();
		
		// The combo is updated with the listener detached, as in doFontColorChanged. The family
		// list then gets a new model whose names are localized for the new locale.
		localeComboBox.removeActionListener(handler);
		localeComboBox.setSelectedItem(fontLocale);
		localeComboBox.addActionListener(handler);
		
		familyList.setModel(createFamilyListModel(fontChooser));
	}
	/**
	 * A null value, a non-String value or an unknown string all give PLAIN_TYPE. For example,
	 * "TEXT/HTML" gives HTML_TYPE because the match ignores case.
	 */
	private void decodeContentType(Object value) {
		if ((value != null) && (value instanceof String)) {
			String type = (String)value;
			if (PLAIN_TYPE_STRING.equalsIgnoreCase(type)) {
				contentType = PLAIN_TYPE;
			}
			else if (RTF_TYPE_STRING.equalsIgnoreCase(type)) {
				contentType = RTF_TYPE;
			}
			else if (HTML_TYPE_STRING.equalsIgnoreCase(type)) {
				contentType = HTML_TYPE;
			}
			else { // default is text/plain
				contentType = PLAIN_TYPE;
			}
		}
		else {
			contentType = PLAIN_TYPE;
		}
	}	
	// Reset component for latest content type
	private void doContentTypeChanged(PropertyChangeEvent e) {
		Object value = e.getNewValue();
		decodeContentType(value);
		
		// The effects, the size list and the preview are rebuilt before configureFontPanel, so the
		// current font is selected in the new size list and applied to the new preview.
		int type = contentType;
		// Reset effect panel
		rebuildEffectPanel(isDefaultEffectEnabled(fontChooser) ? createEffectSet(type) : fontChooser.getEffectSet());
		// Reset size list
		sizeList.setModel(createSizeListModel(type));   
		// Reset the preview panel
		configurePreviewPanel(type);
        // Reselect the current font in the new lists
        configureFontPanel(fontChooser.getSelectedFont());
	}
	/**
	 * Only a TRUE value does anything. It replaces the chooser's effect set with the built-in one
	 * and clears the selected effects; a FALSE value leaves the current checkboxes in place.
	 */
	private void doDefaultEffectEnabledChanged(PropertyChangeEvent e) {
		Object value = e.getNewValue();
		if (value instanceof Boolean) {
			if (((Boolean)value).equals(Boolean.TRUE)) {
                // Reset effect set & selected effects
				fontChooser.setEffectSet(createEffectSet(contentType));
				fontChooser.setSelectedEffects(null);
			}
		}
	}
	
	/**
	 * One object implements every listener interface the UI needs, so one reference can be removed
	 * and re-added around programmatic updates.
	 */
	private class Handler 
		implements ListSelectionListener,
					PropertyChangeListener,
					FocusListener,
					ActionListener,
					DocumentListener {
	
		// ~ PropertyChangeListener
		public void propertyChange(PropertyChangeEvent e) {
			// Names are compared by reference, so a name matches only when the firing code passes
			// the same interned string, as string literals and constants such as CONTENT_TYPE are.
			String property = e.getPropertyName();
			if (property == "selectedFont") {
				doSelectedFontChanged(e);
			}
			else if (property == "effectSet") {
				doEffectSetChanged(e);
			}
			else if (property == "selectedEffects") {
				doSelectedEffectsChanged(e);
			}
			else if (property == "fontColor") {
				doFontColorChanged(e);
			}
			else if (property == "fontLocale") {
				doFontLocaleChanged(e);
			}
			else if (property == CONTENT_TYPE) {
				doContentTypeChanged(e);
			}
			else if (property == DEFAULT_EFFECT_ENABLED) {
				doDefaultEffectEnabledChanged(e);
			}
		}
		
		// ~ ListSelectionListener
		public void valueChanged(ListSelectionEvent e) {
			// Events fired while a selection is still being dragged are ignored; only the settled
			// selection builds a font.
			if (!e.getValueIsAdjusting()) {
				setSelectedFont();
			}
		}
		
		// ~ FocusListener
		public void focusGained(FocusEvent e) {
			// Selecting all the text on focus lets typing replace the whole value.
			JTextField tf = (JTextField)e.getSource();
			tf.selectAll();
		}
		public void focusLost(FocusEvent e) {
		}
		
		// ~ ActionListener
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// Checkboxes are recognised by source type, because their action command is just their
			// label.
			if (e.getSource() instanceof JCheckBox) {
				setSelectedEffects();
			}
			else if (command == "fontColor") {
				// Reads the combo's current item and sends it to the chooser, which may answer
				// with a fontColor event handled by doFontColorChanged.
				Color color = (Color)colorComboBox.getSelectedItem();
				fontChooser.setFontColor(color);
			}
			else if (command == "fontLocale") {
				Locale locale = (Locale)localeComboBox.getSelectedItem();
				fontChooser.setFontLocale(locale);
			}
		}
		
		// ~ DocumentListener
		public void insertUpdate(DocumentEvent e) {
			update(e);
		}
		public void removeUpdate(DocumentEvent e) {
			update(e);
		}
		public void changedUpdate(DocumentEvent e) {
			update(e);
		}
		private void update(DocumentEvent e) {
			Document doc = e.getDocument();
			if ((doc == familyTextField.getDocument()) ||
				(doc == styleTextField.getDocument()) ||
				(doc == sizeTextField.getDocument())) {
			}
		}
		
	}
	
}
