/*
 * Builds a tabbed panel for editing the style attributes of the grid's selected cell or range:
 * format, alignment and rotation, font and effects, borders, background and protection. showDialog
 * fills a map of dialog settings, puts this panel into it and hands the map to JCommonPane. The
 * constructor takes one snapshot of the grid's cell attributes and selected cell, and every tab
 * loads from that snapshot. Tabs that implement Managable load when first selected, except the
 * format tab, which loads at once. On OK each tab writes into one lazily created
 * MutableAttributeSet, then the font chooser adds its choice and the whole set goes to the grid.
 * During OK the border tab also writes to the model for the selection's first cell and its
 * neighbours, and the format tab can change the class of every selected cell.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.EmptyIcon;
import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.JFontChooser;
import com.syvotia.swing.ResourceManager;
import com.syvotia.swing.XSeparator;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.ColorCellRenderer;
import com.syvotia.swing.cell.FormatStyle;
import com.syvotia.swing.cell.StrokeCellRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class CellAttributesPanel extends JPanel {

	private static final Logger log = Logger.getLogger(CellAttributesPanel.class
			.getName());
	/**
	 * Assigned only by the dialog constructor; the map constructor passes null here.
	 */
	private JDialog dialog;

	private JDataGrid dataGrid;

	private JTabbedPane tabbedPane;

	/**
	 * Settings map built by showDialog, holding title, minimum size, header, this panel and its
	 * default button; it is stored after the tabs are built.
	 */
	private Map map;

	private ResourceManager manager;

	/**
	 * Snapshot of the grid's cell attributes taken once in the constructor; it may be null, and
	 * the tabs only read it, comparing against it to decide which defaults must still be written.
	 */
	private AttributeSet attributes;

	/**
	 * Selected cell or range captured at construction; FormatPanel.init asks the grid again
	 * instead of using this field.
	 */
	private Cell cell;

	/**
	 * Collects the edits of every tab during OK; it stays null until something calls
	 * getMutableCellAttributes.
	 */
	private MutableAttributeSet mutableAttributes;

	private FormatPanel formatPanel;

	private TextPanel textPanel;

	private BorderPanel borderPanel;

	private BackgroundPanel backgroundPanel;

	private ProtectedPanel protectedPanel;

	private JFontChooser fontChooser;

	private String getString(String key) {
		return manager.getString(key);
	}

	private Icon getIcon(String key) {
		return manager.getIcon(key);
	}

	private JDialog getDialog() {
		// The dialog field is null when the panel is built through the map constructor, so the
		// enclosing dialog is looked up from the component hierarchy by JCommonPane.
		return JCommonPane.getDialog(this);
	}

	private Map getReturnMap() {
		// Reads the return-map entry of the settings map; HashMap.get yields null when showDialog
		// has put no such entry.
		return (Map) map.get("return-map");
	}

	private AttributeSet getCellAttributes() {
		return attributes;
	}

	private Cell getSelectedCell() {
		return cell;
	}

	private MutableAttributeSet getMutableCellAttributes() {
		// Lazy creation lets every tab's apply add to the same instance; callers must use this
		// accessor, since the field may still be null.
		if (mutableAttributes == null) {
			mutableAttributes = new SimpleAttributeSet();
		}
		return mutableAttributes;
	}

	private CellAttributesPanel(Map map, JDataGrid dataGrid,
			ResourceManager manager) {
		// Delegates to the dialog constructor, which builds all tabs, and only afterwards stores
		// the map; nothing during construction reads map, so the late assignment does not affect
		// the tabs.
		this((JDialog) null, dataGrid, manager);
		this.map = map;
	}

	private CellAttributesPanel(JDialog dialog, JDataGrid dataGrid,
			ResourceManager manager) {
		this.dialog = dialog;
		this.dataGrid = dataGrid;
		this.manager = manager;
		// manager, attributes and cell must be set before createTabbedPane, because the tab
		// constructors call getString and createFontChooser reads attributes.
		attributes = dataGrid.getCellAttributes();
		cell = dataGrid.getSelectedCell();
		setLayout(new BorderLayout());

		tabbedPane = createTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);

		JPanel buttonPanel = createButtonPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(12, 12, 11, 11));
	}

	private JTabbedPane createTabbedPane() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		formatPanel = new FormatPanel();
		// Format is the first tab and so is visible first; the change listener is added only after
		// all tabs exist, so no stateChanged arrives for it and it is loaded here instead of
		// lazily.
		formatPanel.init();
		textPanel = new TextPanel();
		borderPanel = new BorderPanel();
		backgroundPanel = new BackgroundPanel();
		protectedPanel = new ProtectedPanel();
		// The font chooser is not Managable: createFontChooser loads it at once and applyFont
		// writes it, outside the tab loop.
		fontChooser = createFontChooser();

		tabbedPane.addTab(getString("cellFormatTabTitle"), formatPanel);
		tabbedPane.addTab(getString("cellTextTabTitle"), textPanel);
		tabbedPane.addTab(getString("cellFontTabTitle"), fontChooser);
		tabbedPane.addTab(getString("cellBorderTabTitle"), borderPanel);
		tabbedPane
				.addTab(getString("cellBackgroundTabTitle"), backgroundPanel);
		tabbedPane.addTab(getString("cellProtectedTabTitle"), protectedPanel);

		// Selecting another tab calls its init, which loads that tab from the attribute snapshot
		// once.
		tabbedPane.addChangeListener(getHandler());
		return tabbedPane;
	}

	/**
	 * Effect names used by the chooser, createFontChooser and applyFont; the strings must match in
	 * all three places or effects are lost.
	 */
	private Object[] EFFECT_SET = new Object[] { "underline", "strikethrough",
			"superscript", "subscript" };
	/**
	 * Taken after the chooser is loaded, so they hold the cell's starting font and effects, or the
	 * chooser's own defaults when attributes is null.
	 */
	private Font oldFont;

	private Object[] oldSelectedEffects;

	/**
	 * Builds the chooser, loads family, size, bold and italic into a Font and the four effect
	 * flags into a set, then records the starting state; with null attributes the chooser keeps
	 * its defaults.
	 */
	private JFontChooser createFontChooser() {
		JFontChooser jfc = new JFontChooser();
		jfc.setEffectSet(EFFECT_SET);
		if (attributes != null) {
			String family = StyleConstants.getFontFamily(attributes);
			int fontSize = StyleConstants.getFontSize(attributes);
			boolean bold = StyleConstants.isBold(attributes);
			boolean italic = StyleConstants.isItalic(attributes);
			// Example: bold and italic give Font.BOLD | Font.ITALIC, which is 1 | 2 = 3; bold
			// alone gives 1, neither gives 0.
			int style = Font.PLAIN;
			if (bold && italic) {
				style = Font.BOLD | Font.ITALIC;
			} else if (bold) {
				style = Font.BOLD;
			} else if (italic) {
				style = Font.ITALIC;
			} else {
				style = Font.PLAIN;
			}

			Font font = new Font(family, style, fontSize);
			jfc.setSelectedFont(font);

			boolean superscript = StyleConstants.isSuperscript(attributes);
			boolean subscript = StyleConstants.isSubscript(attributes);
			boolean underline = StyleConstants.isUnderline(attributes);
			boolean strikethrough = StyleConstants.isStrikeThrough(attributes);
			// Only flags that are on are added, so a cell with no effects passes an empty array
			// and the chooser shows none selected.
			Set<String> set = new HashSet<String>();
			if (underline) {
				set.add("underline");
			}
			if (strikethrough) {
				set.add("strikethrough");
			}
			if (superscript) {
				set.add("superscript");
			}
			if (subscript) {
				set.add("subscript");
			}
			jfc.setSelectedEffects(set.toArray());
		}
		oldFont = jfc.getSelectedFont();
		oldSelectedEffects = jfc.getSelectedEffects();
		return jfc;
	}

	/**
	 * Always writes family, size, bold and italic, so after this call the set holds at least those
	 * four. Each effect is written as true or false, so an effect that is not selected is cleared;
	 * a false script flag only where the cell had that flag.
	 */
	private void applyFont() {
		Font font = fontChooser.getSelectedFont();
		Object[] selectedEffects = fontChooser.getSelectedEffects();
		MutableAttributeSet a = getMutableCellAttributes();
		StyleConstants.setFontFamily(a, font.getFamily());
		StyleConstants.setFontSize(a, font.getSize());
		StyleConstants.setBold(a, font.isBold());
		StyleConstants.setItalic(a, font.isItalic());

		// A set makes the membership tests below independent of the order the chooser returns
		// effects in.
		Set<String> effects = new HashSet<String>();
		for (Object o : selectedEffects) {
			String effect = (String) o;
			effects.add(effect);
		}
		StyleConstants.setUnderline(a, effects.contains("underline"));
		StyleConstants.setStrikeThrough(a, effects.contains("strikethrough"));
		// JXLWorkBookWriter turns a defined false subscript into normal script, so a false script
		// flag is written only to clear one the cell had.
		AttributeSet old = getCellAttributes();
		boolean superscript = effects.contains("superscript");
		boolean subscript = effects.contains("subscript");
		if (superscript || (old != null && StyleConstants.isSuperscript(old))) {
			StyleConstants.setSuperscript(a, superscript);
		}
		if (subscript || (old != null && StyleConstants.isSubscript(old))) {
			StyleConstants.setSubscript(a, subscript);
		}
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout2(buttonPanel, BoxLayout2.X_AXIS));
		// Eleven pixels of space above the buttons separates them from the tabs.
		buttonPanel.setBorder(new EmptyBorder(11, 0, 0, 0));

		JButton okButton = new JButton(
				getString("CellAttributesDialog.okText"));
		JButton cancelButton = new JButton(getString("CellAttributesDialog.cancelText"));

		// Glue pushes OK and Cancel to the right edge with a DEFAULT_GAP strut, 5 pixels, between
		// them.
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalStrut(DEFAULT_GAP));
		buttonPanel.add(cancelButton);

		// Both buttons share the one Handler and are told apart by their action command strings.
		okButton.addActionListener(getHandler());
		okButton.setActionCommand("Ok");

		cancelButton.addActionListener(getHandler());
		cancelButton.setActionCommand("Cancel");

		// Kept so showDialog can give the OK button to JCommonPane as the dialog's default button.
		defaultButton = okButton;
		return buttonPanel;
	}

	private JButton defaultButton;

	private JButton getDefaultButton() {
		return defaultButton;
	}

	private Handler handler;

	private Handler getHandler() {
		// One Handler serves the OK and Cancel buttons and the tab change events, so it is created
		// once and reused.
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Routes button clicks to doOk or plain closing, and tab switches to lazy loading of the
	 * selected tab.
	 */
	class Handler implements ActionListener, ChangeListener {

		public void actionPerformed(ActionEvent e) {
			// Both commands close and dispose the dialog; only Ok writes anything, through doOk
			// before closing, so Cancel leaves the grid as it was.
			JDialog dialog = getDialog();
			String command = e.getActionCommand();
			if ("Ok".equals(command)) {
				doOk();
				dialog.setVisible(false);
				dialog.dispose();
			} else if ("Cancel".equals(command)) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}

		public void stateChanged(ChangeEvent e) {
			JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
			// A tab that is not Managable, such as the font chooser, is ignored here; init guards
			// make a repeat selection do nothing.
			if (tabbedPane.getSelectedComponent() instanceof Managable) {
				Managable m = (Managable) tabbedPane.getSelectedComponent();
				m.init();
			}
		}
	}

	/**
	 * apply runs on every Managable tab; tabs that were never shown and so never initialised
	 * write nothing. The others write to the one shared set in tab order. The font chooser is not
	 * Managable, so it is applied separately after the loop.
	 */
	private void doOk() {
		int n = tabbedPane.getTabCount();
		for (int i = 0; i < n; i++) {
			Component c = tabbedPane.getComponentAt(i);
			if (c instanceof Managable) {
				Managable m = (Managable) c;
				m.apply();
			}
		}
		// Runs after every tab, so font attributes are added last to the shared set.
		applyFont();
		if (mutableAttributes == null || mutableAttributes.getAttributeCount() == 0) {
			return;
		}
		// The grid receives only the accumulated set, that is, the attributes the tabs and
		// applyFont wrote.
		dataGrid.setCellAttributes(getMutableCellAttributes());
		// The level check avoids building the log string when FINER logging is off.
		if (log.isLoggable(Level.FINER)) {
			log.log(Level.FINER, "mutableAttributes=" + mutableAttributes);
		}
	}

	public static void showDialog(JDataGridBean bean) {
		// The bean serves both as parent component and as source of the grid and resource manager.
		showDialog(bean, bean.getDataGrid(), bean.getResourceManager());
	}

	private static void showDialog(Component parent,
			JDataGrid dataGrid, ResourceManager manager) {
		Cell c = dataGrid.getSelectedCell();
		dataGrid.getSelectionModel().getLeadSelectionIndex();
		dataGrid.getColumnModel().getSelectionModel()
				.getLeadSelectionIndex();
		DataGridModel model = dataGrid.getDataGridModel();
		// Without a selected cell or a model there is nothing to edit, so no dialog is shown.
		if (c == null || model == null) {
			return;
		}

		Map map = new HashMap(5);

		String title = manager.getString("cellAttributesDialogTitle");
		String header = manager.getString("cellAttributesDialogHeader");

		Dimension size = JCommonPane.getDefaultNormalSize();
		// The minimum size is the common default size with 100 extra pixels of height for the
		// tabs.
		size.height += 100;
		map.put("dialog-title", title);
		map.put("minimum-size", size);
		map.put("header", header);

		// Panel and map refer to each other: the panel keeps the map, and the map holds the panel
		// as its center-panel entry.
		CellAttributesPanel panel = new CellAttributesPanel(map, dataGrid,
				manager);
		map.put("center-panel", panel);
		JButton defaultButton = panel.getDefaultButton();
		map.put("default-button", defaultButton);

		// JCommonPane builds and shows the dialog from the map entries.
		JCommonPane.showDialog(parent, map);
	}

	private static final int DEFAULT_GAP = 5;

	/**
	 * Format tab: a list of seven categories on the left and, on the right, a detail panel for the
	 * chosen category, created lazily and cached by list index.
	 */
	class FormatPanel extends JPanel implements ListSelectionListener,
			Managable {

		/**
		 * Cell class for each list entry, in list order; null for General stands for no class.
		 */
		private final Class[] TYPE = new Class[] {
				null, // general format
				Number.class,
				Number.class,
				Date.class, // date
				Date.class, // time
				Number.class, // percentage
				String.class, // string
		};

		/**
		 * Format style for each list entry, parallel to TYPE; General and String carry none, so
		 * they write no style.
		 */
		private final FormatStyle[] STYLE = new FormatStyle[] {
				null, // general format
				FormatStyle.DEFAULT_NUMBER, // number
				FormatStyle.CURRENCY_NUMBER, // currency
				FormatStyle.DEFAULT_DATE, // date
				FormatStyle.DEFAULT_TIME, // time
				FormatStyle.PERCENT_NUMBER, // percentage
				null, // string
		};

		private JList list;

		private JPanel panel;

		private Format format;

		/**
		 * Guards init so the cell's format is loaded into the list only once, however often the
		 * tab is selected.
		 */
		private boolean init;

		private FormatStyle formatStyle;

		private Class type;

		/**
		 * Reads format and style from the snapshot and the class of a single selected cell, then
		 * picks the list entry. Example: an Integer cell with CURRENCY_NUMBER style gives index 2;
		 * a Date cell with no style gives 3; a String cell gives 6.
		 */
		public void init() {
			if (init) {
				return;
			}
			AttributeSet a = getCellAttributes();
			if (a != null) {
				format = CellStyle.getFormat(a);
				formatStyle = CellStyle.getFormatStyle(a);
			}
			Class cc = null;
			Cell c = dataGrid.getSelectedCell();
			// Only a single cell has one class to read; for a range cc stays null, so type is null
			// and no entry is chosen here.
			if (c != null && c.isSingleCell()) {
				cc = dataGrid.getCellClass(c.getFirstRow(), c
						.getFirstColumn());
			}
			type = cc;

			int index = -1;
			// A class outside String, Number and Date, such as Boolean, leaves index at -1.
			if (cc != null) {
				if (cc == String.class) {
					index = 6;
				} else if (Number.class.isAssignableFrom(cc)) {
					if (formatStyle == FormatStyle.CURRENCY_NUMBER) {
						index = 2;
					} else if (formatStyle == FormatStyle.PERCENT_NUMBER) {
						index = 5;
					} else { // for FormatStyle.DEFAULT_NUMBER
						index = 1;
					}
				} else if (Date.class.isAssignableFrom(cc)) {
					if (formatStyle instanceof FormatStyle.DateFormatStyle) {
						index = 3;
					} else if (formatStyle instanceof FormatStyle.TimeFormatStyle) {
						index = 4;
					} else { // for FormatStyle.DEFAULT_DATE
						index = 3;
					}
				}
			}
			// When nothing matched, the list keeps the General selection made by the constructor.
			if (index != -1) {
				list.setSelectedIndex(index);
				// The stored format is pushed only into the detail panel of the chosen entry, and
				// only if that panel implements Formatable.
				if (format != null) {
					JPanel panel = getPanel(index);
					if (panel instanceof Formatable) {
						((Formatable) panel).setFormat(format);
					}
				}
			}
			
			init = true;
		}

		/**
		 * Reads the list at OK time. A format is written only when the chosen panel is Formatable
		 * and returns one; the plain panels for General and String are not, so those entries write
		 * neither format nor style.
		 */
		public void apply() {
			int index = list.getSelectedIndex();
			Class c = TYPE[index];
			JPanel p = getPanel(index);
			Format format = null;
			if (p instanceof Formatable) {
				format = ((Formatable) p).getFormat();
			}
			FormatStyle style = STYLE[index];
			MutableAttributeSet a = getMutableCellAttributes();
			if (format != null) {
				CellStyle.setFormat(a, format);
			}
			if (style != null) {
				CellStyle.setFormatStyle(a, style);
			}
			// The cell class changes only when the chosen type differs from the one read at init
			// and does not already hold it, so an Integer cell stays Integer under Number.
			// For a range, type is null, so any choice other than General rewrites the class of
			// every selected cell.
			if (c != type && (c == null || type == null || !c.isAssignableFrom(type))) {
				// Example: on an Integer cell choosing Date gives Date.class, which differs and
				// cannot hold Integer, so every selected cell becomes Date; choosing General sets
				// the class to null.
				Cell[] selectedCells = dataGrid.getSelectedCells();
				for (int i = 0; i < selectedCells.length; i++) {
					Cell cell = selectedCells[i];
					DataGridModel m = dataGrid.getDataGridModel();
					// Only an AbstractDataGridModel gets its cell class changed here; other models
					// keep theirs.
					if (m instanceof AbstractDataGridModel) {
						AbstractDataGridModel am = (AbstractDataGridModel) m;
						boolean oldValue = am.getAutoSetsCellClass();
						try {
							// Automatic class setting is switched off around setCellClass, and the
							// finally block restores the previous flag even when setCellClass
							// throws.
							am.setAutoSetsCellClass(false);
							am.setCellClass(c, cell);
						} finally {
							// restore old value
							am.setAutoSetsCellClass(oldValue);
						}
					}
				}

			}
		}

		public FormatPanel() {
			setLayout(new BorderLayout());

			list = createList();
			// Registering the listener before panel exists is fine, since the first selection
			// happens only at the end of the constructor.
			list.addListSelectionListener(this);

			JPanel listPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(list);
			listPanel.add(scrollPane, BorderLayout.NORTH);

			// Holder for the detail panel of the current category; valueChanged replaces its
			// content.
			panel = new JPanel(new BorderLayout());

			Border border = new CompoundBorder(new TitledBorder(
					getString("formatPanelSetupTitle")), new EmptyBorder(0,
					DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP));
			panel.setBorder(border);

			XSeparator separator = new XSeparator();
			separator.setTitle(getString("formatPanelCategoryText"));
			JPanel p = new JPanel(new BorderLayout());
			p.setBorder(new EmptyBorder(0, 0, 0, 6));
			p.add(listPanel, BorderLayout.CENTER);
			p.add(separator, BorderLayout.NORTH);
			setBorder(new EmptyBorder(6, 6, 6, 6));
			add(p, BorderLayout.WEST);
			add(panel, BorderLayout.CENTER);
			// This selection fires valueChanged, which needs panel and the cache; field
			// initialisers run before the constructor body, so the cache already exists.
			list.setSelectedIndex(0);
		}

		private JList createList() {
			final String[] a = new String[] {
					getString("GeneralFormatText"),
					getString("NumberFormatText"),
					getString("CurrencyFormatText"),
					getString("DateFormatText"),
					getString("TimeFormatText"),
					getString("PercentageFormatText"),
					getString("StringFormatText") };
			JList list = new JList(a);
			// The prototype value sets the list's cell width instead of measuring every entry.
			list.setPrototypeCellValue("Percentage123");
			return list;
		}

		/**
		 * Returns the cached detail panel for an index or creates and caches it; an index outside
		 * 0 to 6, such as -1, returns null and caches nothing.
		 */
		private JPanel getPanel(int i) {
			Integer key = new Integer(i);
			if (map.containsKey(key)) {
				return (JPanel) map.get(key);
			}

			JPanel p = null;
			if (i == 0) {
				p = new JPanel();
			} else if (i == 1) {
				p = createNumberFormatPanel(0);
			} else if (i == 2) {
				p = createNumberFormatPanel(1);
			} else if (i == 3) {
				p = createDateFormatPanel(0);
			} else if (i == 4) {
				p = createDateFormatPanel(1);
			} else if (i == 5) {
				p = createNumberFormatPanel(2);
			} else if (i == 6) {
				p = new JPanel();
			}

			if (p != null) {
				map.put(key, p);
			}

			return p;
		}

		/**
		 * Cache of detail panels keyed by list index; inside this class it hides the outer map
		 * field.
		 */
		private Map map = new HashMap();

		private JPanel createNumberFormatPanel(int style) {
			// getPanel passes 0 for number, 1 for currency and 2 for percentage.
			NumberFormatPanel p = new NumberFormatPanel(manager);
			p.setFormatStyle(style);
			return p;
		}

		private JPanel createDateFormatPanel(int type) {
			// getPanel passes 0 for date and 1 for time.
			DateFormatPanel p = new DateFormatPanel(manager);
			p.setFormatType(type);
			return p;
		}

		public void valueChanged(ListSelectionEvent e) {
			int index = list.getSelectedIndex();
			// After removeAll and add the holder must be revalidated and repainted, or the old
			// panel stays drawn.
			panel.removeAll();
			panel.add(getPanel(index));
			panel.revalidate();
			panel.repaint();

		}
	}

	/**
	 * init loads a tab from the snapshot and is guarded to run once; apply writes the tab's edits
	 * into the shared set during OK.
	 */
	interface Managable {
		void init();

		void apply();
	}

	/**
	 * Implemented by detail panels that hold a java.text.Format; FormatPanel moves the cell's
	 * format into one at init and reads it back at apply.
	 */
	interface Formatable {
		Format getFormat();

		void setFormat(Format format);
	}

	/**
	 * Text tab: horizontal and vertical alignment combos plus a rotation spinner; defaults are
	 * written only when the cell already had the attribute.
	 */
	class TextPanel extends JPanel implements Managable {

		private boolean init;
		private JComboBox hComboBox;
		private JComboBox vComboBox;
		private JSpinner angleSpinner;

		/**
		 * Maps the snapshot's alignment constants to combo indexes and loads the rotation; with
		 * null attributes the constructor's defaults, left and centre, remain.
		 */
		public void init() {
			if (init) {
				return;
			}
			if (getCellAttributes() != null) {
				AttributeSet a = getCellAttributes();
				int halign = StyleConstants
						.getAlignment(getCellAttributes());
				int valign = CellStyle
						.getVerticalAlignment(getCellAttributes());
				// Any alignment value other than the four constants leaves index 0, left.
				int hindex = 0;
				if (halign == StyleConstants.ALIGN_LEFT) {
					hindex = 0;
				} else if (halign == StyleConstants.ALIGN_CENTER) {
					hindex = 1;
				} else if (halign == StyleConstants.ALIGN_RIGHT) {
					hindex = 2;
				} else if (halign == StyleConstants.ALIGN_JUSTIFIED) {
					hindex = 3;
				}
				hComboBox.setSelectedIndex(hindex);

				int vindex = 0;
				if (valign == CellStyle.ALIGN_TOP) {
					vindex = 0;
				} else if (valign == CellStyle.ALIGN_CENTER) {
					vindex = 1;
				} else if (valign == CellStyle.ALIGN_BOTTOM) {
					vindex = 2;
				} else if (valign == CellStyle.ALIGN_JUSTIFIED) {
					vindex = 3;
				}
				vComboBox.setSelectedIndex(vindex);

				int textRotate = CellStyle.getTextRotate(a);
				angleSpinner.setValue(new Integer(textRotate));
			}
			init = true;
		}

		public void apply() {
			// A tab never selected was never loaded, so it writes nothing and the cell keeps its
			// values.
			if (!init) {
				return;
			}
			int hindex = hComboBox.getSelectedIndex();
			int vindex = vComboBox.getSelectedIndex();

			int halign = StyleConstants.ALIGN_LEFT;
			// 1 is the centre entry, the default preselected in the constructor; apply writes the
			// combo index itself as the vertical alignment value.
			int valign = 1;

			if (hindex == 0) {
				halign = StyleConstants.ALIGN_LEFT;
			} else if (hindex == 1) {
				halign = StyleConstants.ALIGN_CENTER;
			} else if (hindex == 2) {
				halign = StyleConstants.ALIGN_RIGHT;
			} else if (hindex == 3) {
				halign = StyleConstants.ALIGN_JUSTIFIED;
			}

			if (vindex == 0) {
				valign = 0;
			} else if (vindex == 1) {
				valign = 1;
			} else if (vindex == 2) {
				valign = 2;
			} else if (vindex == 3) {
				valign = 3;
			}
			// Example: a cell with no attributes left at left and centre gets no alignment
			// written; a cell that already defined right alignment and is set back to left gets
			// left written, replacing the old value.
			AttributeSet oldAttributes = getCellAttributes();
			MutableAttributeSet a = getMutableCellAttributes();
			if (oldAttributes != null) {
				if (oldAttributes.isDefined(StyleConstants.Alignment)
						|| halign != StyleConstants.ALIGN_LEFT) {
					StyleConstants.setAlignment(a, halign);
				}
				if (oldAttributes.isDefined(CellStyle.VERTICAL_ALIGNMENT)
						|| valign != 1) {
					CellStyle.setVerticalAlignment(a, valign);
				}
			} else {
				if (halign != StyleConstants.ALIGN_LEFT) {
					StyleConstants.setAlignment(a, halign);
				}

				if (valign != 1) {
					CellStyle.setVerticalAlignment(a, valign);
				}
			}

			// The spinner model yields a Number between -90 and 90.
			int textRotate = ((Number) angleSpinner.getValue()).intValue();
			// A zero angle is written only to clear an earlier one.
			if (textRotate != 0 || (oldAttributes != null && CellStyle.getTextRotate(oldAttributes) != 0)) {
				CellStyle.setTextRotate(a, textRotate);
			}
		}

		public TextPanel() {
			setBorder(new EmptyBorder(6, 6, 6, 6));

			XSeparator separator = new XSeparator();
			separator.setTitle(getString("textAlignmentTitle"));
			separator.setAlignmentX(LEFT_ALIGNMENT);

			String[] ha = new String[] { getString("leftAlignText"),
					getString("centerAlignText"),
					getString("rightAlignText"),
					getString("justifiedText") };
			String[] va = new String[] { getString("topAlignText"),
					getString("centerAlignText"),
					getString("bottomAlignText"),
					getString("justifiedText") };
			JLabel hLabel = new JLabel(getString("horizontalAlignmentLabel"));
			hComboBox = new JComboBox(ha);
			hComboBox
					.setMaximumSize(hComboBox.getPreferredSize());
			hComboBox.setAlignmentX(LEFT_ALIGNMENT);
			JLabel vLabel = new JLabel(getString("verticalAlignmentLabel"));
			vComboBox = new JComboBox(va);
			// Centre is the default vertical choice, the same value apply treats as default.
			vComboBox.setSelectedIndex(1);
			vComboBox
					.setMaximumSize(vComboBox.getPreferredSize());
			vComboBox.setAlignmentX(LEFT_ALIGNMENT);

			JPanel p = new JPanel(null);
			// Left indent is DEFAULT_GAP * 2 + 2 = 12 pixels.
			p.setBorder(new EmptyBorder(0, DEFAULT_GAP * 2 + 2, 0, 0));
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.add(hLabel);
			p.add(hComboBox);
			p.add(Box.createVerticalStrut(DEFAULT_GAP));
			p.add(vLabel);
			p.add(vComboBox);

			JPanel centerPanel = new JPanel();
			centerPanel
					.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			centerPanel.add(separator);
			centerPanel.add(p);

			setLayout(new BorderLayout());

			add(centerPanel, BorderLayout.CENTER);

			add(createAnglePanel(), BorderLayout.EAST);
		}

		private JPanel createAnglePanel() {
			JPanel panel = new JPanel();
			Border border = new CompoundBorder(new TitledBorder(
					getString("anglePanelTitle")), new EmptyBorder(0,
					DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP));
			panel.setBorder(border);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			angleSpinner = new JSpinner();
			// Starts at 0, limited to -90 through 90, in steps of 1.
			angleSpinner.setModel(new SpinnerNumberModel(0, -90, 90, 1));
			JLabel label = new JLabel(getString("anglePanelAngleText"));
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(angleSpinner);
			p.add(label);
			p.setAlignmentX(LEFT_ALIGNMENT);
			p.setMaximumSize(p.getPreferredSize());

			panel.add(p);

			return panel;
		}

	}

	/**
	 * Border tab: toggle buttons for six cell sides and two inner lines, presets for none, outer
	 * and inner, a live preview, a stroke table and a colour combo.
	 */
	class BorderPanel extends JPanel implements ActionListener, Managable {

		/**
		 * Creates an instance of <code>BorderPanel</code>.
		 * 
		 */
		public BorderPanel() {
			// Six pixels of padding on every side, as on the other tabs.
			setBorder(new EmptyBorder(6, 6, 6, 6));

			XSeparator separator = new XSeparator();
			separator.setTitle(getString("defaultBorderStyleTitle"));

			noBorderButton = new JButton(getIcon("borderEmpty.smallIcon"));
			noBorderButton.setMargin(new Insets(0, 0, 0, 0));
			noBorderButton.addActionListener(this);
			defaultBorderButton = new JButton(
					getIcon("borderOuter.smallIcon"));
			defaultBorderButton.setMargin(new Insets(0, 0, 0, 0));
			defaultBorderButton.addActionListener(this);
			innerBorderButton = new JButton(getIcon(
							"borderInner.smallIcon"));
			innerBorderButton.setMargin(new Insets(0, 0, 0, 0));
			innerBorderButton.addActionListener(this);
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalGlue());
			p.add(noBorderButton);
			p.add(Box.createHorizontalStrut(24));
			p.add(defaultBorderButton);
			p.add(Box.createHorizontalStrut(24));
			p.add(innerBorderButton);
			p.add(Box.createHorizontalGlue());
			p.setMaximumSize(p.getPreferredSize());

			XSeparator separator2 = new XSeparator();
			separator2.setTitle(getString("customBorderStyleTitle"));

			JPanel p2 = new JPanel();
			p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
			p2.add(Box.createHorizontalGlue());
			p2.add(createPanel());
			p2.add(Box.createHorizontalGlue());

			JPanel centerPanel = new JPanel();
			centerPanel
					.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			centerPanel.add(separator);
			centerPanel.add(p);
			centerPanel.add(separator2);
			centerPanel.add(p2);
			centerPanel.add(Box.createVerticalGlue());

			setLayout(new BorderLayout());
			add(centerPanel, BorderLayout.CENTER);

			JPanel strokePanel = createStrokePanel();
			add(strokePanel, BorderLayout.EAST);
		}

		private Icon icon = new EmptyIcon(36, 36);

		private JButton noBorderButton;

		private JButton defaultBorderButton;

		private JButton innerBorderButton;

		/**
		 * Guards init so the borders are loaded from the snapshot only once.
		 */
		private boolean init;

		/**
		 * Selects a side's button when the snapshot defines that border, takes the colour from the
		 * first defined side, then syncs the preview; inner buttons are enabled only for a
		 * multi-cell selection.
		 */
		public void init() {
			if (init) {
				return;
			}
			if (getCellAttributes() != null) {
				AttributeSet a = getCellAttributes();
				Paint color = null;
				CellStyle.Border topBorder = CellStyle.getTopBorder(a);
				topButton.setSelected(topBorder != null);
				CellStyle.Border bottomBorder = CellStyle.getBottomBorder(a);
				bottomButton.setSelected(bottomBorder != null);
				CellStyle.Border leftBorder = CellStyle.getLeftBorder(a);
				leftButton.setSelected(leftBorder != null);
				CellStyle.Border rightBorder = CellStyle.getRightBorder(a);
				rightButton.setSelected(rightBorder != null);
				CellStyle.Border upBorder = CellStyle.getUpBorder(a);
				upButton.setSelected(upBorder != null);
				CellStyle.Border downBorder = CellStyle.getDownBorder(a);
				downButton.setSelected(downBorder != null);

				// Colour priority is top, bottom, left, right, up, down; a cell with only a right
				// border shows the right border's paint.
				if (topBorder != null) {
					color = topBorder.getPaint();
				} else if (bottomBorder != null) {
					color = bottomBorder.getPaint();
				} else if (leftBorder != null) {
					color = leftBorder.getPaint();
				} else if (rightBorder != null) {
					color = rightBorder.getPaint();
				} else if (upBorder != null) {
					color = upBorder.getPaint();
				} else if (downBorder != null) {
					color = downBorder.getPaint();
				}
				// Only a Color can be shown by the combo and preview; any other Paint leaves the
				// combo on its first entry, black.
				if (color instanceof Color) {
					colorComboBox.setSelectedItem((Color) color);
					previewPanel.setBorderColor((Color) color);
				}
				updatePreviewPanel();
			}
			if (getSelectedCell() != null) {
				// A single cell has no inner lines, so the inner preset and the two centre buttons
				// are disabled for it.
				boolean innerEnabled = !getSelectedCell().isSingleCell();
				innerBorderButton.setEnabled(innerEnabled);
				JToggleButton[] a = BorderPanel.this.getInnerButton();
				for (int i = 0; i < a.length; i++) {
					a[i].setEnabled(innerEnabled);
				}
			}

			init = true;
		}

		public void apply() {
			// A tab never selected writes no borders, so the cell's borders stay as they were.
			if (!init) {
				return;
			}
			Cell c = getSelectedCell();
			MutableAttributeSet a = getMutableCellAttributes();
			if (c != null) {
				int row = styleTable.getSelectedRow();
				int column = styleTable.getSelectedColumn();
				Stroke stroke = null;
				// No table selection gives a null stroke; cell (0, 0) of the table also holds
				// null.
				if (row != -1 && column != -1) {
					stroke = (Stroke) styleTable.getValueAt(row, column);
				}
				Color color = (Color) colorComboBox.getSelectedItem();
				// One Border, built from the chosen colour and stroke, is shared by every selected
				// side.
				CellStyle.Border border = new CellStyle.Border(
						color, stroke);
				if (topButton.isSelected()) {
					CellStyle.setTopBorder(a, border);
				} else {
					CellStyle.setTopBorder(a, null);
				}
				if (bottomButton.isSelected()) {
					CellStyle.setBottomBorder(a, border);
				} else {
					CellStyle.setBottomBorder(a, null);
				}
				if (leftButton.isSelected()) {
					CellStyle.setLeftBorder(a, border);
				} else {
					CellStyle.setLeftBorder(a, null);
				}
				if (rightButton.isSelected()) {
					CellStyle.setRightBorder(a, border);
				} else {
					CellStyle.setRightBorder(a, null);
				}
				if (upButton.isSelected()) {
					CellStyle.setUpBorder(a, border);
				} else {
					CellStyle.setUpBorder(a, null);
				}
				if (downButton.isSelected()) {
					CellStyle.setDownBorder(a, border);
				} else {
					CellStyle.setDownBorder(a, null);
				}
				DataGridModel model = dataGrid.getDataGridModel();
				// Only the first row and column of the selection are passed, so for a range only
				// its first cell and that cell's neighbours are written here.
				setBorder(model, a, c.getFirstRow(), c
						.getFirstColumn());
			}
		}

		// Sets the cell attributes and mirrors each outer border onto the
		// adjacent side of the neighbouring cell.
		private void setBorder(DataGridModel model, AttributeSet a,
				int row, int column) {
			// The cell receives the whole set a; at this point it holds what format, text and
			// border wrote, while background and font are added later in doOk.
			model.setCellAttributes(a, row, column);
			CellStyle.Border border = null;
			border = CellStyle.getTopBorder(a);
			// Example: for the cell at row 3, column 2, its top border becomes the bottom border
			// of the cell at row 2, column 2; row 0 has no neighbour above.
			if (row > 0) {
				AttributeSet as = model.getCellAttributes(row - 1, column);
				// The neighbour's attributes are copied into a new set so the set returned by the
				// model is not changed in place.
				SimpleAttributeSet s = new SimpleAttributeSet();
				if (as != null) {
					s.addAttributes(as);
				}
				CellStyle.setBottomBorder(s, border);
				model.setCellAttributes(s, row - 1, column);
			}

			border = CellStyle.getLeftBorder(a);
			if (column > 0) {
				AttributeSet as = model.getCellAttributes(row, column - 1);
				SimpleAttributeSet s = new SimpleAttributeSet();
				if (as != null) {
					s.addAttributes(as);
				}
				CellStyle.setRightBorder(s, border);
				model.setCellAttributes(s, row, column - 1);
			}

			border = CellStyle.getBottomBorder(a);
			// A cell in the last row of a 10 row model, row 9, has no lower neighbour, so nothing
			// below changes.
			if (row < model.getRowCount() - 1) {
				AttributeSet as = model.getCellAttributes(row + 1, column);
				SimpleAttributeSet s = new SimpleAttributeSet();
				if (as != null) {
					s.addAttributes(as);
				}
				CellStyle.setTopBorder(s, border);
				model.setCellAttributes(s, row + 1, column);
			}

			border = CellStyle.getRightBorder(a);
			// Likewise the last column has no right neighbour; a null right border is passed on as
			// a null left border, clearing it.
			if (column < model.getColumnCount() - 1) {
				AttributeSet as = model.getCellAttributes(row, column + 1);
				SimpleAttributeSet s = new SimpleAttributeSet();
				if (as != null) {
					s.addAttributes(as);
				}
				CellStyle.setLeftBorder(s, border);
				model.setCellAttributes(s, row, column + 1);
			}

		}

		private final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

		private Icon icon24 = new EmptyIcon(16, 16);

		private BorderPreviewPanel previewPanel;

		private JToggleButton topButton;

		private JToggleButton hCenterButton;

		private JToggleButton bottomButton;

		private JToggleButton upButton;

		private JToggleButton leftButton;

		private JToggleButton vCenterButton;

		private JToggleButton rightButton;

		private JToggleButton downButton;

		private JComboBox colorComboBox;

		private JPanel createPanel() {
			JPanel p = new JPanel(new BorderLayout());
			JPanel buttonPanel = new JPanel();
			buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 12));
			buttonPanel.setLayout(new BoxLayout(buttonPanel,
					BoxLayout.Y_AXIS));
			topButton = new JToggleButton(getIcon("borderTop.smallIcon"));
			topButton.setMargin(EMPTY_INSETS);
			topButton.addActionListener(this);
			hCenterButton = new JToggleButton(
					getIcon("borderHCenter.smallIcon"));
			hCenterButton.setMargin(EMPTY_INSETS);
			hCenterButton.addActionListener(this);
			bottomButton = new JToggleButton(getIcon(
					"borderBottom.smallIcon"));
			bottomButton.setMargin(EMPTY_INSETS);
			bottomButton.addActionListener(this);
			buttonPanel.add(topButton);
			buttonPanel.add(Box.createVerticalGlue());
			buttonPanel.add(hCenterButton);
			buttonPanel.add(Box.createVerticalGlue());
			buttonPanel.add(bottomButton);
			p.add(buttonPanel, BorderLayout.WEST);
			previewPanel = new BorderPreviewPanel();
			previewPanel.setText(getString("borderPreviewText"));
			previewPanel
					.setHorizontalAlignment(JLabel.CENTER);
			previewPanel.setBorder(new EtchedBorder());
			previewPanel.setBackground(Color.WHITE);
			previewPanel.setPreferredSize(new Dimension(160, 100));
			p.add(previewPanel, BorderLayout.CENTER);
			buttonPanel = new JPanel();
			buttonPanel.setBorder(new EmptyBorder(12, 0, 0, 0));
			buttonPanel.setLayout(new BoxLayout(buttonPanel,
					BoxLayout.X_AXIS));
			upButton = new JToggleButton(getIcon("borderUp.smallIcon"));
			upButton.setMargin(EMPTY_INSETS);
			upButton.addActionListener(this);
			leftButton = new JToggleButton(getIcon("borderLeft.smallIcon"));
			leftButton.setMargin(EMPTY_INSETS);
			leftButton.addActionListener(this);
			vCenterButton = new JToggleButton(
					getIcon("borderVCenter.smallIcon"));
			vCenterButton.setMargin(EMPTY_INSETS);
			vCenterButton.addActionListener(this);
			rightButton = new JToggleButton(getIcon("borderRight.smallIcon"));
			rightButton.setMargin(EMPTY_INSETS);
			rightButton.addActionListener(this);
			downButton = new JToggleButton(getIcon("borderDown.smallIcon"));
			downButton.setMargin(EMPTY_INSETS);
			downButton.addActionListener(this);
			buttonPanel.add(upButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(leftButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(vCenterButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(rightButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(downButton);
			p.add(buttonPanel, BorderLayout.SOUTH);
			p.setMaximumSize(p.getPreferredSize());
			return p;
		}

		/**
		 * Holds the selectable strokes; apply reads the Stroke under the selected table cell.
		 */
		private JTable styleTable;

		private JPanel createStrokePanel() {
			JPanel panel = new JPanel();
			Border border = new CompoundBorder(new TitledBorder(
					getString("strokePanelTitle")), new EmptyBorder(0,
					DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP));
			panel.setBorder(border);
			JLabel styleLabel = new JLabel(getString("strokePanelStyleText"));
			// Seven rows by two columns of BasicStroke values; the left column holds 1 pixel wide
			// strokes, except the empty cell (0, 0).
			Object[][] rowData = new Object[][] {
					{ null,
					new BasicStroke(2.0f, 0, 0, 10.0f, new float[] { 2.0f, 2.0f, 2.0f, 2.0f, 2.0f }, 0.0f) },
					{ new BasicStroke(1.0f, 0, 0, 10.0f, new float[] { 1.0f, 1.0f }, 0.0f),
					new BasicStroke(2.0f, 0, 0, 10.0f, new float[] { 4.0f, 1.0f, 2.0f, 1.0f }, 0.0f) },
					{ new BasicStroke(1.0f, 0, 0, 10.0f, new float[] { 2.0f, 1.0f }, 0.0f),
					new BasicStroke(2.0f, 0, 0, 10.0f, new float[] { 4.0f, 1.0f, 1.0f, 1.0f }, 0.0f) },
					{ new BasicStroke(1.0f, 0, 0, 10.0f, new float[] { 3.0f, 3.0f, 3.0f, 3.0f, 3.0f }, 0.0f),
					new BasicStroke(2.0f, 0, 0, 10.0f, new float[] { 4.0f, 1.0f }, 0.0f) },
					{ new BasicStroke(1.0f, 0, 0, 10.0f, new float[] { 3.0f, 1.0f, 3.0f }, 0.0f),
					new BasicStroke(2.0f, 0, 0, 10.0f, null, 0.0f) },
					{ new BasicStroke(1.0f, 0, 0, 10.0f, new float[] { 2.0f, 1.0f }, 0.0f),
					new BasicStroke(3.0f, 0, 0, 10.0f, null, 0.0f) },
					{ new BasicStroke(1.0f), new BasicStroke(1.0f) } };
			Object[] columns = new Object[] { "", "" };
			// Not editable, and every cell is drawn by one StrokeCellRenderer, so the values stay
			// Stroke objects.
			styleTable = new JTable(rowData, columns) {

				private StrokeCellRenderer renderer = new StrokeCellRenderer();

				public boolean isCellEditable(int row, int column) {
					return false;
				}

				public TableCellRenderer getCellRenderer(int row, int column) {
					return renderer;
				}

			};
			styleTable.setShowGrid(false);
			styleTable.setBorder(new EtchedBorder());
			styleTable.setPreferredScrollableViewportSize(null);
			styleTable.getColumnModel().getColumn(0).setPreferredWidth(50);
			styleTable.getColumnModel().getColumn(1).setPreferredWidth(50);
			styleTable.setAlignmentX(LEFT_ALIGNMENT);
			new JScrollPane(styleTable);

			JLabel colorLabel = new JLabel(
					getString("storkePanelColorText"));
			// Thirteen colours; JComboBox selects the first, black, when created.
			Object[] colors = { Color.black, Color.white, Color.red,
					Color.green, Color.lightGray, Color.gray,
					Color.darkGray, Color.pink, Color.orange,
					Color.yellow, Color.magenta, Color.cyan,
					Color.blue, };
			JComboBox comboBox = new JComboBox(colors);
			comboBox
					.setMaximumSize(comboBox.getPreferredSize());
			comboBox.setRenderer(new ColorCellRenderer());
			comboBox.setAlignmentX(LEFT_ALIGNMENT);
			// Picking a colour updates the preview and the table's foreground through
			// actionPerformed.
			comboBox.addActionListener(this);
			colorComboBox = comboBox;

			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add(styleLabel);
			panel.add(styleTable);
			panel.add(Box.createVerticalStrut(DEFAULT_GAP));
			panel.add(colorLabel);
			panel.add(comboBox);
			return panel;
		}

		/**
		 * setSelected fires no action events, so callers update the preview themselves.
		 */
		private void setAllButtonSelected(JToggleButton[] a, boolean b) {
			for (int i = 0; i < a.length; i++) {
				a[i].setSelected(b);
			}
		}

		/**
		 * All eight toggles, used by the presets to clear everything first.
		 */
		private JToggleButton[] getAllButton() {
			JToggleButton[] a = new JToggleButton[] { topButton,
					hCenterButton, bottomButton, upButton, leftButton,
					vCenterButton, rightButton, downButton };
			return a;
		}

		/**
		 * The four outer sides selected by the outer preset.
		 */
		private JToggleButton[] getOuterButton() {
			JToggleButton[] a = new JToggleButton[] { topButton,
					bottomButton, leftButton, rightButton };
			return a;
		}

		/**
		 * The two centre lines, selected by the inner preset and disabled for a single cell.
		 */
		private JToggleButton[] getInnerButton() {
			JToggleButton[] a = new JToggleButton[] { hCenterButton,
					vCenterButton };
			return a;
		}

		/**
		 * Each toggle mirrors its state onto the matching side of the preview; each preset clears
		 * every toggle and the preview first, then selects its group.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == topButton) {
				previewPanel.setTopBoderPainted(topButton.isSelected());
			} else if (e.getSource() == hCenterButton) {
				previewPanel
						.setHCenterBorderPainted(hCenterButton.isSelected());
			} else if (e.getSource() == bottomButton) {
				previewPanel.setBottomBorderPainted(bottomButton.isSelected());
			} else if (e.getSource() == upButton) {
				previewPanel.setUpBorderPainted(upButton.isSelected());
			} else if (e.getSource() == leftButton) {
				previewPanel.setLeftBorderPainted(leftButton.isSelected());
			} else if (e.getSource() == vCenterButton) {
				previewPanel
						.setVCenterBorderPainted(vCenterButton.isSelected());
			} else if (e.getSource() == rightButton) {
				previewPanel.setRightBorderPainted(rightButton.isSelected());
			} else if (e.getSource() == downButton) {
				previewPanel.setDownBorderPainted(downButton.isSelected());
			} else if (e.getSource() == noBorderButton) {
				previewPanel.setAllBoderPainted(false);
				setAllButtonSelected(getAllButton(), false);
			} else if (e.getSource() == defaultBorderButton) {
				// Outer preset: top, bottom, left and right; up and down stay cleared.
				previewPanel.setAllBoderPainted(false);
				previewPanel.setOuterBoderPainted(true);
				setAllButtonSelected(getAllButton(), false);
				setAllButtonSelected(getOuterButton(), true);
			} else if (e.getSource() == innerBorderButton) {
				previewPanel.setAllBoderPainted(false);
				previewPanel.setInnerBoderPainted(true);
				setAllButtonSelected(getAllButton(), false);
				setAllButtonSelected(getInnerButton(), true);
			} else if (e.getSource() == colorComboBox) {
				Color color = (Color) colorComboBox
						.getSelectedItem();
				previewPanel.setBorderColor(color);
				styleTable.setForeground(color);
			}

		}

		/**
		 * Copies every toggle's state to the preview after init selected them by code, which fires
		 * no action events.
		 */
		private void updatePreviewPanel() {
			previewPanel.setTopBoderPainted(topButton.isSelected());
			previewPanel.setHCenterBorderPainted(hCenterButton.isSelected());
			previewPanel.setBottomBorderPainted(bottomButton.isSelected());
			previewPanel.setUpBorderPainted(upButton.isSelected());
			previewPanel.setLeftBorderPainted(leftButton.isSelected());
			previewPanel.setVCenterBorderPainted(vCenterButton.isSelected());
			previewPanel.setRightBorderPainted(rightButton.isSelected());
			previewPanel.setDownBorderPainted(downButton.isSelected());
		}
	}

	/**
	 * Background tab: a colour chooser loaded from the snapshot's background and written back on
	 * OK.
	 */
	class BackgroundPanel extends JPanel implements Managable {

		public BackgroundPanel() {
			XSeparator separator = new XSeparator();
			separator.setTitle(getString("cellBackgroundPanelTitle"));
			Border border = new EmptyBorder(6, 6, 6, 6);
			setBorder(border);

			setLayout(new BorderLayout());
			add(separator, BorderLayout.NORTH);
			colorChooser = new JColorChooser();
			add(colorChooser, BorderLayout.CENTER);
		}

		private JColorChooser colorChooser;

		public void init() {
			// Guards against reloading, so a colour picked earlier survives reselecting the tab.
			if (init) {
				return;
			}

			Color background = null;
			AttributeSet a = getCellAttributes();
			if (a != null) {
				background = StyleConstants.getBackground(a);
			}
			// With no stored background the chooser keeps its initial colour.
			if (background != null) {
				colorChooser.setColor(background);
			}
			init = true;
		}

		public void apply() {
			if (!init) {
				return;
			}
			MutableAttributeSet a = getMutableCellAttributes();
			// Once the tab has been initialised, always writes the chooser's colour, so every OK
			// sets a background.
			Color background = colorChooser.getColor();
			StyleConstants.setBackground(a, background);
		}

		private boolean init;

	}

	/**
	 * Shows lock and hidden check boxes; its init and apply write nothing to the shared set.
	 */
	class ProtectedPanel extends JPanel implements Managable {

		public ProtectedPanel() {
			setBorder(new EmptyBorder(6, 6, 6, 6));

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JCheckBox lockButton = new JCheckBox(
					getString("cellLockText"));
			JCheckBox hiddenButton = new JCheckBox(getString("cellHiddenText"));

			add(lockButton);
			add(hiddenButton);
		}

		public void init() {
			if (init) {
				return;
			}
			if (getCellAttributes() != null) {

			}
			init = true;
		}

		public void apply() {

		}

		private boolean init;

	}

}
