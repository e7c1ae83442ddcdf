/*
 * Edits a NumberFormat for cell formatting, where the chosen style selects a factory format and
 * the controls then change that format in place. A preview list of one positive and one negative
 * number repaints through a NumberCellRenderer that shares the same format. setFormat pushes a
 * format's values into the controls. The spinner, currency choice and default-digits checkbox all
 * reach the format through setFractionDigits. The currency combo starts with a short fixed array.
 * The first popup builds the full locale list on a SwingWorker and splices it into the model.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.ResourceManager;
import com.syvotia.swing.SwingWorker;
import com.syvotia.swing.cell.NumberCellRenderer;
import com.syvotia.swing.cell.ObjectCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class NumberFormatPanel extends JPanel implements ChangeListener,
		ActionListener, PopupMenuListener, CellAttributesPanel.Formatable {

	private final static Logger log = Logger
			.getLogger(CellAttributesPanel.class.getName());

	private static final int DEFAULT_GAP = 5;
	private static final int DEFAULT_FRACTION_DIGITS = 2;
	private static final int MAXIMUM_FRACTION_DIGITS = 30;

	/**
	 * Maps the style to a default-locale factory instance. SCIENTIFICSTYLE and any unknown value
	 * fall through to the number instance, so style 3 gives the same result as style 0.
	 */
	public NumberFormat createFormat() {
		int style = getFormatStyle();
		if (style == NUMBERSTYLE) {
			return NumberFormat.getNumberInstance();
		} else if (style == CURRENCYSTYLE) {
			return NumberFormat.getCurrencyInstance();
		} else if (style == PERCENTSTYLE) {
			return NumberFormat.getPercentInstance();
		}
		else if (style == INTEGERSTYLE) {
			return NumberFormat.getIntegerInstance();
		}
		return NumberFormat.getNumberInstance();
	}

	public static final int NUMBERSTYLE = 0;
	public static final int CURRENCYSTYLE = 1;
	public static final int PERCENTSTYLE = 2;
	public static final int SCIENTIFICSTYLE = 3;
	public static final int INTEGERSTYLE = 4;

	/**
	 * Starts at -1 so that the constructor's setFormatStyle(NUMBERSTYLE) sees a change and builds
	 * the first format.
	 */
	private int formatStyle = -1;
	/**
	 * When true, setFormat takes the currency's default digit count instead of the format's
	 * maximum fraction digits.
	 */
	private boolean currencyDefaultFractionDigitsUsed;
    /**
     * Last digit count pushed into the format; setFractionDigits compares against it to break the
     * spinner event loop.
     */
    private int fractionDigits;
	private NumberFormat format;
	private ResourceManager manager;

	/*
	 * JSpinner
	 */
	private JSpinner fractionDigitsSpinner;
	private JCheckBox groupUsedCheckBox;
	/*
	 * Currency
	 */
	private JComboBox currencyComboBox;
	/**
	 * Shares the current format with the panel (setFormat hands it over), so in-place changes show
	 * in the preview after a repaint.
	 */
	private NumberCellRenderer numberCellRenderer;
	private JList list;
	private JCheckBox currencyDefaultFractionDigitsUsedCheckBox;

	public NumberFormatPanel(ResourceManager manager) {
		this.manager = manager;
		JLabel fractionDigitsLabel = new JLabel(getString("fractionDigitsLabel"));
		fractionDigitsSpinner = new JSpinner(new SpinnerNumberModel(
				DEFAULT_FRACTION_DIGITS, 0, MAXIMUM_FRACTION_DIGITS, 1));
		// The listener is attached before any format exists. The first change event comes from
		// setFormat, which assigns the format field before setting the spinner.
		fractionDigitsSpinner.addChangeListener(this);
		/*
		 * 不是Box.createHorizontalGlue() 修改SpinnerNumberModle后需要更新图形界面的API
		 * ，可以重新设置MaximumSize
		 */
		Dimension pref = fractionDigitsSpinner.getPreferredSize();
		Dimension max = fractionDigitsSpinner.getMaximumSize();
		// Capping the height at the preferred height keeps the vertical BoxLayout from stretching
		// the spinner. The preferred width grows by 50 pixels, up to a maximum width of 200.
		max.height = pref.height;
		max.width = 200;
		pref.width += 50;
		fractionDigitsSpinner.setMaximumSize(max);
		fractionDigitsSpinner.setPreferredSize(pref);

		currencyDefaultFractionDigitsUsedCheckBox = new JCheckBox(
				getString("currencyDefaultFractionDigitsUsedLabel"));
		currencyDefaultFractionDigitsUsedCheckBox.addActionListener(this);

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		p.add(fractionDigitsLabel);
		p.add(Box.createHorizontalStrut(DEFAULT_GAP));
		p.add(fractionDigitsSpinner);
		p.add(Box.createHorizontalStrut(DEFAULT_GAP));
		p.add(currencyDefaultFractionDigitsUsedCheckBox);

		p.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Fixing the row's maximum at its preferred size keeps the outer Y_AXIS box from widening
		// or heightening it.
		p.setMaximumSize(p.getPreferredSize());

		groupUsedCheckBox = new JCheckBox(getString("groupUsedLabel"));
		groupUsedCheckBox.addActionListener(this);
		groupUsedCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel currencyLabel = new JLabel(getString("currencyLabel"));
		currencyLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		/*
		 * ComboBox 首选大小调整, 设定ComboBox的PrototypeValue很有效
		 */
		currencyComboBox = new JComboBox(ModelFactory.createComboBoxModel(getAllSimpleCurrency()));
		// The model must also implement java.util.List, because configureComboBox casts it to List
		// to replace entries.
		currencyComboBox.setRenderer(new LocaleCurrencyCellRenderer());
		// The popup listener triggers the one-time load of every locale currency.
		currencyComboBox.addPopupMenuListener(this);
		currencyComboBox.setPrototypeDisplayValue("Simplified Chinese");
		currencyComboBox.setMaximumSize(currencyComboBox.getPreferredSize());
		// setFormat detaches this listener while it selects an item, so a programmatic selection
		// does not change the currency or digits.
		currencyComboBox.addActionListener(this);
		currencyComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel previewLabel = new JLabel(getString("numberFormatPreviewLabel"));

		Number[] numbers = { new Double(1234.9876543210987D),
				new Double(-1234.9876543210987D) };
		list = new JList(numbers);
		list.setVisibleRowCount(5);
		list.setPrototypeCellValue("-1234.9876543210");
		numberCellRenderer = new NumberCellRenderer();
		numberCellRenderer.setDefaultHorizontalAlignment(SwingConstants.LEADING);
		list.setCellRenderer(numberCellRenderer);
		JScrollPane scrollPane = new JScrollPane(list);
		Dimension size = scrollPane.getPreferredSize();
		scrollPane.setPreferredSize(new Dimension(150, size.height));
		scrollPane.setMaximumSize(new Dimension(150, size.height));
		scrollPane.setAlignmentX(LEFT_ALIGNMENT);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(p);
		add(Box.createVerticalStrut(DEFAULT_GAP));
		add(groupUsedCheckBox);
		add(Box.createVerticalStrut(DEFAULT_GAP));
		add(currencyLabel);
		add(currencyComboBox);
		add(Box.createVerticalStrut(DEFAULT_GAP));
		add(previewLabel);
		add(scrollPane);
		add(Box.createVerticalGlue());

		// With formatStyle still -1 this builds the first format and syncs every control to it.
		setFormatStyle(NUMBERSTYLE);
	}

	@SuppressWarnings("unused")
    private Currency[] getAllCurrency() {
		List<Currency> currencies = new ArrayList<Currency>();
		final Locale[] locales = NumberFormat.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			Locale locale = locales[i];
			Currency c;
			try {
				c = Currency.getInstance(locale);
				if (c != null) {
					currencies.add(c);
					if (log.isLoggable(Level.FINER)) {
						log.log(Level.FINER, "symbol=" + c.getSymbol(locale));
					}
				}
			} catch (Exception e) {
				// locales without a supported country throw here
				e.printStackTrace();
			}
		}

		return currencies.toArray(new Currency[currencies.size()]);
	}

	/**
	 * Slot 0 is the blank row, slot 1 the default locale's currency and slot 2 the US dollar,
	 * while slots 3 to 7 stay null and render blank. With Locale.US as the default, slots 1 and 2
	 * both hold USD.
	 */
	private LocaleCurrency[] getAllSimpleCurrency() {

		LocaleCurrency[] currencies = new LocaleCurrency[8];
		Locale locale = Locale.getDefault();
		Currency c;
		try {
			c = Currency.getInstance(locale);
			currencies[1] = new LocaleCurrency(locale, c);
		} catch (IllegalArgumentException e) {
			// a default locale without a country has no currency; its slot stays blank
		}
		locale = Locale.US;
		c = Currency.getInstance(locale);
		currencies[2] = new LocaleCurrency(locale, c);
		return currencies;
	}

	/**
	 * 获取所有可用的货币，而且关联Locale
	 *
	 * @return LocaleCurrency[]
	 */
	private LocaleCurrency[] getAllLocaleCurrency() {
		List<LocaleCurrency> currencies = new ArrayList<LocaleCurrency>();
		List<LocaleCurrency> simpleCurrencies = new ArrayList<LocaleCurrency>();
		final Locale[] locales = NumberFormat.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			Locale locale = locales[i];
			try {
				Currency c = Currency.getInstance(locale);
				if (c != null) {
					LocaleCurrency lc = new LocaleCurrency(locale, c);
					// The default check comes first, so a US default is placed by this branch and
					// not the US branch.
					if (locale.equals(Locale.getDefault())) {
						currencies.add(0, lc);
					} else if (locale.equals(Locale.US)) {
						// US goes after the default if the default is already at the front.
						// Otherwise it goes to the front, and a default met later pushes it to
						// slot 1.
						if (!currencies.isEmpty()
								&& Locale.getDefault().equals(currencies.get(0).getLocale())) {
							currencies.add(1, lc);
						} else {
							currencies.add(0, lc);
						}
					} else {
						currencies.add(lc);
					}
					lc = new LocaleCurrency(null, c);
					simpleCurrencies.add(lc);
				}
			} catch (Exception e) {
				// locales without a supported country are skipped
			}
		}
		currencies.addAll(simpleCurrencies);
		// The leading null becomes the blank separator row, matching slot 0 of the short array.
		currencies.add(0, null);

		return currencies
				.toArray(new LocaleCurrency[currencies.size()]);
	}

	/**
	 * Pairs a currency with the locale used to show its symbol and name. A null locale marks a
	 * symbol-only entry.
	 */
	static class LocaleCurrency {

		private Locale locale;
		private Currency currency;

		public LocaleCurrency(Locale locale, Currency currency) {
			this.locale = locale;
			this.currency = currency;
		}

		public Locale getLocale() {
			return locale;
		}

		public Currency getCurrency() {
			return currency;
		}
	}

	static class LocaleCurrencyCellRenderer extends ObjectCellRenderer {

		/**
		 * A locale entry shows the symbol as that locale writes it, two spaces, then the locale's
		 * display name; for USD with Locale.US the text starts with "$". A null locale shows only
		 * the symbol for the default locale. A null value shows a blank.
		 */
		protected void setValue(Object value) {
			super.setValue(value);
			if (value instanceof LocaleCurrency) {
				LocaleCurrency c = (LocaleCurrency) value;
				Locale locale = c.getLocale();
				Currency currency = c.getCurrency();
				String text = null;
				if (locale != null) {
					String symbol = currency.getSymbol(locale);
					text = symbol + "  " + locale.getDisplayName();
				} else {
					text = currency.getSymbol();
				}
				label.setText(text);
			} else if (value == null) {
				// separator
				label.setText(" ");
			}
		}
	}

	public NumberFormat getFormat() {
		return format;
	}

	/**
	 * A non-NumberFormat argument fails the cast. Controls update only for a different, non-null
	 * instance. With the checkbox on and a currency whose default is 0 digits, the spinner shows 0
	 * whatever the format's maximum is.
	 */
	public void setFormat(Format f) {
		NumberFormat format = (NumberFormat) f;
		NumberFormat oldValue = this.format;
		this.format = format;
		if (oldValue != format && format != null) {
			int maximumFractionDigits = format.getMaximumFractionDigits();
			if (isCurrencyDefaultFractionDigitsUsed()
					&& format.getCurrency() != null
					&& format.getCurrency().getDefaultFractionDigits() != -1) {
				maximumFractionDigits = format.getCurrency()
						.getDefaultFractionDigits();
			}

			fractionDigitsSpinner.setValue(new Integer(maximumFractionDigits));
			groupUsedCheckBox.setSelected(format.isGroupingUsed());
			currencyComboBox.removeActionListener(this);
			// Selects the first matching entry, or null when no entry has this currency.
			currencyComboBox.setSelectedItem(findLocaleCurrency(format.getCurrency()));
			currencyComboBox.addActionListener(this);

			numberCellRenderer.setDefaultFormat(format);
		}

	}

	/**
	 * Scans in model order, so the default-locale entry wins over later entries for the same
	 * currency. Null separator rows are skipped by the instanceof test.
	 */
	private LocaleCurrency findLocaleCurrency(Currency currency) {
		for (int i = 0; i < currencyComboBox.getItemCount(); i++) {
			Object item = currencyComboBox.getItemAt(i);
			if (item instanceof LocaleCurrency
					&& ((LocaleCurrency) item).getCurrency().equals(currency)) {
				return (LocaleCurrency) item;
			}
		}
		return null;
	}

	private String getString(String key) {
		return manager.getString(key);
	}

	/**
	 * The format is changed in place and the renderer holds the same instance, so a repaint is
	 * enough to refresh the preview.
	 */
	private void doFormatChanged() {
		list.repaint();
	}

	private int getCurrentFractionDigits() {
		JSpinner spinner = fractionDigitsSpinner;
		int digits = ((Number) spinner.getValue()).intValue();
		return digits;
	}

	// javax.swing.event.ChangeListener methods
	public void stateChanged(ChangeEvent e) {
		setFractionDigits(getCurrentFractionDigits());
	}

	// java.awt.event.ActionListener methods
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == groupUsedCheckBox) {
			boolean b = groupUsedCheckBox.isSelected();
			getFormat().setGroupingUsed(b);

			doFormatChanged();
		} else if (e.getSource() == currencyComboBox) {
			Currency c = getCurrentCurrency();
			// The blank row, or no selection, leaves the format unchanged.
			if (c == null) {
				return;
			}
			getFormat().setCurrency(c);
			// A currency default of -1 means a pseudo-currency with no standard digit count, so
			// the current digits are kept. EUR, with a default of 2, sets 2 digits here even when
			// the default-digits checkbox is off.
			if (c.getDefaultFractionDigits() != -1) {
				setFractionDigits(c.getDefaultFractionDigits());
			}

			doFormatChanged();
		} else if (e.getSource() == currencyDefaultFractionDigitsUsedCheckBox) {
			setCurrencyDefaultFractionDigitsUsed(currencyDefaultFractionDigitsUsedCheckBox
					.isSelected());
		}
	}

	// javax.swing.event.PopupMenuListener methods
	private boolean loadAllLocaleCurrency;

	/**
	 * Runs only until the full list has been applied. doInBackground builds the list, and done
	 * passes it to configureComboBox. An exception is printed and leaves the short list in place.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		if (loadAllLocaleCurrency) {
			return;
		}
		@SuppressWarnings("rawtypes")
		SwingWorker worker = new SwingWorker() {

			protected Object doInBackground() throws Exception {
				LocaleCurrency[] a = getAllLocaleCurrency();
				return a;
			}

			protected void done() {
				try {
					LocaleCurrency[] a = (LocaleCurrency[]) get();
					configureComboBox(a);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		worker.execute();
	}

	/**
	 * Keeps the model's first three entries (two when the default locale is US) and replaces the
	 * rest with a's entries after its US entry. This relies on both arrays putting the blank,
	 * default-locale and US entries in the same first slots.
	 */
	private void configureComboBox(LocaleCurrency[] a) {
		loadAllLocaleCurrency = true;

		List model = (List) currencyComboBox.getModel();
		// For a French default the model starts null, EUR, USD; keep is 3 and from is 3, so the
		// list becomes null, EUR, USD followed by a's entries from index 3. For a US default the
		// model's slots 1 and 2 both hold USD, keep is 2 and from is 2, so only one USD survives.
		int keep = Locale.US.equals(Locale.getDefault()) ? 2 : 3;
		// a holds US at index 2 only when the default locale has a currency of its own and is not US.
		int from = a.length > 2 && a[2] != null && Locale.US.equals(a[2].getLocale()) ? 3 : 2;
		// This drops the null padding of the short array together with any entries after the kept
		// ones.
		model.subList(keep, model.size()).clear();
		model.addAll(Arrays.asList(a).subList(from, a.length));
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Returns null for the blank row or when nothing is selected.
	 */
	private Currency getCurrentCurrency() {
		LocaleCurrency c = (LocaleCurrency) currencyComboBox.getSelectedItem();
		return c != null ? c.getCurrency() : null;
	}

	public int getFormatStyle() {
		return formatStyle;
	}

	/**
	 * A new style replaces the format with a fresh factory instance, so earlier digit, grouping
	 * and currency edits are lost.
	 */
	public void setFormatStyle(int formatStyle) {
		int oldValue = this.formatStyle;
		this.formatStyle = formatStyle;
		if (oldValue != formatStyle) {
			setFormat(createFormat());
		}
	}

	public boolean isCurrencyDefaultFractionDigitsUsed() {
		return currencyDefaultFractionDigitsUsed;
	}

	public void setCurrencyDefaultFractionDigitsUsed(
			boolean currencyDefaultFractionDigitsUsed) {
		boolean oldValue = this.currencyDefaultFractionDigitsUsed;
		this.currencyDefaultFractionDigitsUsed = currencyDefaultFractionDigitsUsed;
		// Either toggle direction reapplies the selected currency's default digits. Turning the
		// option off does not bring back the previous count.
		if (oldValue != currencyDefaultFractionDigitsUsed) {
			Currency c = getCurrentCurrency();
			if (c != null && c.getDefaultFractionDigits() != -1) {
				setFractionDigits(c.getDefaultFractionDigits());
			}
		}
	}

	public int getFractionDigits() {
		return fractionDigits;
	}

	/**
	 * The equality guard ends the loop: spinner.setValue fires stateChanged, which calls back here
	 * with the same value and does nothing. Only the maximum is set, so with 2 digits the number
	 * style shows 1234.9876543210987 as 1,234.99 in a US-style locale.
	 */
	public void setFractionDigits(int fractionDigits) {
		int oldValue = this.fractionDigits;
		this.fractionDigits = fractionDigits;
		if (oldValue != fractionDigits) {
			fractionDigitsSpinner.setValue(new Integer(fractionDigits));
			getFormat().setMaximumFractionDigits(fractionDigits);
			doFormatChanged();
		}

	}

}
