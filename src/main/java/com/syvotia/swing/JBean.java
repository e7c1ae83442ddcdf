/*
 * Provides a reusable Swing panel that can place itself in a top-level JFrame or in a
 * JInternalFrame on a desktop pane. It wires a shared close path, file drag-and-drop, and splash,
 * about, tip, feedback and look-and-feel dialogs. Resources, actions and menu or toolbar building
 * come from lazily created managers, built by overridable factory methods so subclasses can
 * replace them. Named actions go through invokeAction, which handles three internal names itself
 * and otherwise fires the Action looked up by name. Closing either frame goes through doClose,
 * which lets a subclass veto and then applies the configured close operation.
 */
package com.syvotia.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Implements WindowConstants so the close-operation constants can be used unqualified. The
 * window's own close operation is set to DO_NOTHING_ON_CLOSE, and this panel's value is applied in
 * doClose instead.
 */
public class JBean extends JPanel implements WindowConstants {

    private static final Logger log = Logger.getLogger(JBean.class.getName());
    /**
     * Bundle base name used by the default createResourceManager, so every getString and getIcon
     * lookup resolves against it unless that factory is overridden.
     */
    private static final String BUNDLE = "com.syvotia.swing.resources.common";

    // Actions
    public static final String FILE = "file";
    public static final String VIEW = "view";
    public static final String TOOL = "tool";
    public static final String HELP = "help";
    public static final String NEW = "new";
    public static final String OPEN = "open";
    public static final String SAVE = "save";
    public static final String SAVE_AS = "saveAs";
    public static final String IMPORT = "import";
    public static final String EXPORT = "export";
    public static final String PAGE_SETUP = "pageSetup";
    public static final String PRINT = "print";
    public static final String PRINT_PREVIEW = "printPreview";
    public static final String EXIT = "exit";

    public static final String UNDO = "undo";
    public static final String REDO = "redo";
    public static final String CUT = "cut";
    public static final String COPY = "copy";
    public static final String PASTE = "paste";
    public static final String FIND = "find";
    public static final String FIND_NEXT = "findNext";
    public static final String REPLACE = "replace";
    public static final String CLEAR = "clear";
    public static final String CLEAR_ALL = "clearAll";
    public static final String SELECT_ALL = "selectAll";

    public static final String SPELL = "spell";

    public static final String TIP = "tip";
    public static final String ABOUT = "about";

    // Menus and Toolbar keys
    private static final String SUB_MENUS = "sub-menus";
    private static final String TOGGLE_ACTIONS = "toggle-actions";
    private static final String SELECT_ACTIONS = "select-actions";
    private static final String GROUP_ACTIONS = "group-actions";

    /**
     * System property read once by the static initializer; only the values system and java change
     * the look and feel.
     */
    private static final String DEFAULT_LAF = "application.defaultlaf";

    /**
     * Each of these is created on first use by its getter and can still be null before that, so
     * read them through the getters.
     */
    private ResourceManager resourceManager;
    private ActionManager actionManager;
    private UIFactory uiFactory;
    private JFrame frame;
    private JInternalFrame internalFrame;
    private String title;
    private JStatusBar statusBar;
    /**
     * Applied by doClose when either frame is closed; it is not passed to the frames themselves.
     */
    private int defaultCloseOperation = DISPOSE_ON_CLOSE;
    private Map appMap;

    public JBean() {
        super(new BorderLayout());
        // init runs after JBean's own field initializers but before any subclass field
        // initializers and constructor body, so an override must not rely on the subclass's own
        // fields being set yet.
        init();
    }
	boolean verifyLicense() {
		// Delegates to the shared license singleton; the timer below calls this on every tick.
		return LicenseSwingBean.getInstance().verifyLicense();
	}
	
	/**
	 * Starts a repeating Swing timer that first fires after 5 seconds and then every 30 seconds on
	 * the event thread. While the license checks out, a tick does nothing. Otherwise a
	 * Yes/No/Cancel prompt appears: Yes opens the license request dialog, No ends the process with
	 * status 1, and Cancel or closing the prompt leaves things as they are until the next tick
	 * asks again.
	 */
	void addTimer() {
		Timer timer = new Timer(30 * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(verifyLicense()) {
					return;
				}
				int value = JOptionPane.showConfirmDialog(JBean.this, getString("licenseNotFoundMessage"),
						getString("licenseNotFoundTitle"), JOptionPane.YES_NO_CANCEL_OPTION);
				if (value == JOptionPane.YES_OPTION) {
					doRequestLicense();
				} else if (value == JOptionPane.NO_OPTION) {
					System.exit(1);
				}
			}
		});
		timer.setInitialDelay(5 * 1000);
		timer.start();
	}
	

    /**
     * Shows a modal dialog with an input area for license data above an output area holding the
     * Java source that generateCode produces from it. On confirmation, a non-empty output is put
     * on the system clipboard and a notice is shown. Any other answer leaves the clipboard
     * untouched.
     */
    private void doGenerateCode() {
        JPanel panel = new JPanel();
        BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(layout);
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(new JLabel(getString("licenseDataText")), BorderLayout.NORTH);
        final JTextArea textArea = new JTextArea(8, 40);
        textArea.setLineWrap(false);
        northPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        panel.add(northPanel);
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(new JLabel(getString("GenerateJavaCodeText")), BorderLayout.NORTH);
        final JTextArea textArea2 = new JTextArea(8, 40);
        textArea2.setLineWrap(false);
        centerPanel.add(new JScrollPane(textArea2), BorderLayout.CENTER);
        panel.add(centerPanel);
        // 监听输入的变化后自动转换，用户点击OK按钮后将转换后的内容复制到剪贴板
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				try {
					String text = generateCode(textArea.getText());
					textArea2.setText(text);
				} catch (IOException ex) {
					Logger.getLogger(JBean.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		int option = JOptionPane.showConfirmDialog(JBean.this, panel);
        // showConfirmDialog with no option type offers Yes, No and Cancel, and OK_OPTION has the
        // same value as YES_OPTION, so pressing Yes counts here.
        if(option == JOptionPane.OK_OPTION) {
        	String code = textArea2.getText();
            if(code.length() > 0) {
                Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
                board.setContents(new StringSelection(code), null);
                JOptionPane.showMessageDialog(this, getString("GenerateJavaCodeCopyToClipboardText"));
            }
        }
    }

    /**
     * Turns each input line into a quoted string literal and joins the literals with + into one
     * constant declaration. For the two lines ab and cd, the result is the prefix plus "ab" on the
     * first line, a second line holding a tab, + and "cd", and a last line holding the semicolon.
     */
    private String generateCode(String text) throws IOException {
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw);
        writer.print("private static final String licenseData = ");
        BufferedReader reader = new BufferedReader(new StringReader(text));
        // True only while the first line is written, so the tab and + joiner go before every line
        // except the first.
        boolean start = true;
        for(String line = reader.readLine(); line != null; line = reader.readLine()) {
        	if(!start) {
                writer.print("\t+ ");
        	}

            writer.print("\"");
            writer.print(line);
            writer.print("\"");
        	writer.println();
            start = false;
        }
        writer.println(";");
        return sw.toString();
    }


    /**
     * Shows the feedback dialog for requesting a license.
     */
    private void doRequestLicense() {
        Map map = new HashMap();
        map.put("feedback-action-url", getString("feedback-action-url"));
        map.put("feedback-realname-param-name", getString("feedback-realname-param-name"));
        map.put("feedback-email-param-name", getString("feedback-email-param-name"));
        map.put("feedback-subject-param-name", getString("feedback-subject-param-name"));
        map.put("feedback-subject-param-value", getString("feedback-subject-param-value"));
        map.put("feedback-content-param-name", getString("feedback-content-param-name"));
        map.put("feedback-recipient-param-name", getString("feedback-recipient-param-name"));
        map.put("feedback-recipient-param-value", getString("feedback-recipient-param-value"));
        map.put("privacy-url", getString("privacy-url"));
        // The only key doFeedback does not send: it passes index 1 for the subject selection.
        map.put("feedback-subject-selected-index", new Integer(1));
        JCommonPane.showFeedbackDialog(this, map);
    }
    
    /**
     * Handlers go on the "com.syvotia" logger, so all loggers below that name inherit them. Each
     * call adds handlers and never removes earlier ones. In the file pattern, %h is the user's
     * home directory and %u is the number FileHandler uses to avoid name clashes.
     */
    void setLogLevel(String prefix, Level level) {
	    try {
	        if(prefix != null) {
		        // With prefix app, records go to app0.log in the home directory, or to app1.log
		        // and so on when that name is already in use.
		        FileHandler fileHandler = new FileHandler("%h/" + prefix + "%u.log");
		        fileHandler.setFormatter(new SimpleFormatter());
		        Logger.getLogger("com.syvotia").addHandler(fileHandler);
	        }
	        ConsoleHandler consoleHandler = new ConsoleHandler();
	        // The level is set on both the handler and the logger, because a ConsoleHandler
	        // defaults to INFO and would otherwise drop finer records.
	        consoleHandler.setLevel(level);
	        Logger.getLogger("com.syvotia").addHandler(consoleHandler);
	        Logger.getLogger("com.syvotia").setLevel(level);
	    } catch (SecurityException ex) {
	        ex.printStackTrace();
	    } catch (IOException ex) {
	        ex.printStackTrace();
	    }
    }
	
	/**
	 * Created on the first call. Collections.synchronizedMap makes each single call on the map
	 * synchronized, but iterating over it still needs a lock on the returned map.
	 */
	public Map getAppMap() {
		if(appMap == null) {
			appMap = Collections.synchronizedMap(new HashMap());
		}
		return appMap;
	}

    /**
     * Overridable factories, each used once by the lazy getters below. An ActionManager needs the
     * ResourceManager, and a UIFactory needs both, so the getters build them in that order
     * whichever one is asked for first.
     */
    protected ResourceManager createResourceManager() {
        return new ResourceManager(BUNDLE);
    }

    protected ActionManager createActionManager() {
        return new ActionManager(getResourceManager(), this);
    }

    protected UIFactory createUIFactory() {
        return new UIFactory(getResourceManager(), getActionManager());
    }

    protected JStatusBar createStatusBar() {
        return new JStatusBar();
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = createResourceManager();
        }
        return resourceManager;
    }

    public ActionManager getActionManager() {
        if (actionManager == null) {
            actionManager = createActionManager();
        }
        return actionManager;
    }

    public UIFactory getUIFactory() {
        if (uiFactory == null) {
            uiFactory = createUIFactory();
        }
        return uiFactory;
    }

    public JStatusBar getStatusBar() {
        if (statusBar == null) {
            statusBar = createStatusBar();
        }
        return statusBar;
    }

    protected void init() {
        // sub-class implements this.
    }

    /**
     * Stores the title and pushes it to whichever frames already exist. A frame created later
     * receives it during its first showFrame or showInternalFrame call.
     */
    public void setTitle(String title) {
        this.title = title;
        if (frame != null) {
            frame.setTitle(title);
        }
        if (internalFrame != null) {
            internalFrame.setTitle(title);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setDefaultCloseOperation(int operation) {
        // Only the four WindowConstants close values pass. The check runs before the assignment,
        // so a rejected value leaves the previous operation in place.
        if (operation != DO_NOTHING_ON_CLOSE
                && operation != HIDE_ON_CLOSE
                && operation != DISPOSE_ON_CLOSE
                && operation != EXIT_ON_CLOSE) {
            throw new IllegalArgumentException("defaultCloseOperation must be one of: DO_NOTHING_ON_CLOSE, HIDE_ON_CLOSE, DISPOSE_ON_CLOSE, or EXIT_ON_CLOSE");
        }
        this.defaultCloseOperation = operation;
    }

    public int getDefaultCloseOperation() {
        return defaultCloseOperation;
    }

    /**
     * Applied to the JFrame after pack on every showFrame, and the default maximizes it. It is not
     * used for the internal frame.
     */
    private int extendedState = Frame.MAXIMIZED_BOTH;

    public void setExtendedState(int extendedState) {
        this.extendedState = extendedState;
    }

    public int getExtendedState() {
        return extendedState;
    }
    
    private boolean locationCentered = true;
    /**
     * Set once the matching frame has received its title, close listener and drop handler, so a
     * second show call does not add a second listener.
     */
    private boolean frameInit, internalFrameInit;

    public boolean isLocationCentered() {
		return locationCentered;
	}

	public void setLocationCentered(boolean locationCentered) {
		this.locationCentered = locationCentered;
	}

	public void showFrame() {
		// Each call packs, optionally centers and applies extendedState again, so settings changed
		// between calls take effect on the next show.
		JFrame frame = this.frame;
		if(frame == null) {
			frame = getFrame(true);
		}
		
		if (!frameInit) {
			frame.setTitle(getTitle());
			frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					doClose();
				}
			});
			ImageIcon icon = getResourceManager().getImageIcon("frame-icon-image");
			if (icon != null) {
				frame.setIconImage(icon.getImage());
			}
			frame.getRootPane().setTransferHandler(createTransferHandler());
			frameInit = true;
		}
		
		// The panel is added only when it has no parent yet, which keeps repeated calls from
		// re-adding it.
		if (getParent() == null) {
			frame.getContentPane().add(this);
		}
		
		frame.pack();
		if(locationCentered) {
			// A null argument centers the frame on the screen.
			frame.setLocationRelativeTo(null);
		}
		frame.setExtendedState(extendedState);
		
		frame.setVisible(true);
	}

    protected JFrame createFrame() {
        JFrame f = new JFrame();
        return f;
    }

    public JFrame getFrame() {
        return getFrame(false);
    }

    public JFrame getFrame(boolean create) {
        if (frame == null && create) {
            frame = createFrame();
        }
        return frame;
    }

    public void showInternalFrame(Component parent) {
        // The parent must sit inside a JDesktopPane; otherwise this throws a RuntimeException
        // before any internal frame is created.
        JDesktopPane desktop = JOptionPane.getDesktopPaneForComponent(parent);
        if (desktop == null) {
            throw new RuntimeException("JBean: parent dose not have a JDesktopPane parent");
        }
        JInternalFrame internalFrame = this.internalFrame;
        if (internalFrame == null) {
        	internalFrame = getInternalFrame(true);
        }
        if (!internalFrameInit) {
            internalFrame.setTitle(getTitle());
            internalFrame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            internalFrame.addInternalFrameListener(new InternalFrameAdapter() {
                public void internalFrameClosing(InternalFrameEvent e) {
                    doClose();
                }
            });
            internalFrame.setTransferHandler(createTransferHandler());
            internalFrameInit = true;
        }
        if (getParent() == null) {
            internalFrame.getContentPane().add(this);
        }
        internalFrame.pack();
        // The internal frame is added to the desktop only on first show, and later calls keep its
        // existing place.
        if (internalFrame.getParent() == null) {
            desktop.add(internalFrame);
        }
        if (locationCentered) {
            centerOnDesktop(desktop, internalFrame);
        }
        internalFrame.show();
    }

    protected JInternalFrame createInternalFrame() {
        // Creates a frame with no title that is resizable, closable, maximizable and iconifiable.
        JInternalFrame f = new JInternalFrame(null, true, true, true, true);
        return f;
    }

    public JInternalFrame getInternalFrame() {
        return getInternalFrame(false);
    }

    public JInternalFrame getInternalFrame(boolean create) {
        if (internalFrame == null && create) {
        	internalFrame = createInternalFrame();
        }
        return internalFrame;
    }

    private TransferHandler createTransferHandler() {
        return new FileDropHandler();
    }

    /**
     * Receives the files dropped on the frame's root pane or on the internal frame, in the order
     * of the dropped list.
     */
    protected void doOpen(File[] files) {
        // sub-class implements this.
    }
    
    private boolean showSplashOnStartup = true;
    private Map returnMap;

    /**
     * Toggles the splash window while holding this object's lock. A call with no splash open shows
     * one, if enabled, and keeps the returned map; the next call hides and disposes the window
     * stored there under window and clears the map. With the splash disabled, returnMap stays null
     * and every call does nothing.
     */
    public void doSplash() {
    	synchronized(this) {
            if(returnMap == null) {
	    		if(isShowSplashOnStartup()) {
		            Map map = new HashMap(3);
		            map.put("product-name", getString("product-name"));
		            map.put("copyright-note", getString("copyright-note"));
		            map.put("background-image", getResourceManager().getResource("background-image"));
		            map.put("splash-image", getResourceManager().getResource("splash-image"));
		            returnMap = JCommonPane.showSplashWindow(null, map);
	    		}
            } else {
            	Window w = (Window)returnMap.get("window");
            	w.setVisible(false);
            	w.dispose();
            	returnMap = null;
            }
        }
    }
    
    public void doExit() {
    	// Takes the same path as closing the window, so doBeforeClose can veto it, and the process
    	// ends only under EXIT_ON_CLOSE with a JFrame present.
    	doClose();
    }

    public void doTip() {
        Map map = new HashMap(1);
        // The tip dialog gets a resource under tip-url and a bundle name under tip-bundle-name.
        map.put("tip-url", getResourceManager().getResource("tip-url"));
        map.put("tip-bundle-name", getResourceManager().getString("tip-bundle-name"));
        JCommonPane.showTipOfTheDayDialog(this, map);
    }

    public void doAbout() {
        Map map = new HashMap(2);
        map.put("product-name", getString("product-name"));
        map.put("copyright-note", getString("copyright-note"));
        JCommonPane.showAboutDialog(this, map);
    }

    public void doFeedback() {
    	Map map = new HashMap();
        map.put("feedback-action-url", getString("feedback-action-url"));
        map.put("feedback-realname-param-name", getString("feedback-realname-param-name"));
        map.put("feedback-email-param-name", getString("feedback-email-param-name"));
        map.put("feedback-subject-param-name", getString("feedback-subject-param-name"));
        map.put("feedback-subject-param-value", getString("feedback-subject-param-value"));
        map.put("feedback-content-param-name", getString("feedback-content-param-name"));
        map.put("feedback-recipient-param-name", getString("feedback-recipient-param-name"));
        map.put("feedback-recipient-param-value", getString("feedback-recipient-param-value"));
        map.put("privacy-url", getString("privacy-url"));
        JCommonPane.showFeedbackDialog(this, map);
    }

    public void doLookAndFeel() {
        // The dialog's chosen class name is read under laf-class, and when it is null nothing
        // changes. After switching, the JFrame's whole component tree is updated so existing
        // components pick up the new look; any exception is printed and ignored.
        Map map = JCommonPane.showLookAndFeelDialog(this, null);
        String lafclass = (String) map.get("laf-class");
        if (lafclass != null) {
            try {
                UIManager.setLookAndFeel(lafclass);
    			SwingUtilities.updateComponentTreeUI(getFrame());
                getFrame().validate();
                getFrame().repaint();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void doClose() {
    	// An ActionVetoException from doBeforeClose cancels the close entirely.
    	// DO_NOTHING_ON_CLOSE matches no case below, so the windows then stay as they are.
    	try {
    		doBeforeClose();
		} catch (ActionVetoException e) {
			return;
		}
    	switch(defaultCloseOperation) {
    	case JFrame.HIDE_ON_CLOSE:
    		if(frame != null) {
    			
    			frame.setVisible(false);
    		}
    		if(internalFrame != null) {
    			internalFrame.setVisible(false);
    			// A hidden internal frame is also deselected; a PropertyVetoException just leaves
    			// it selected.
    			if(internalFrame.isSelected()) {
                    try {
    					internalFrame.setSelected(false);
    				} catch (PropertyVetoException pve) {
    				}
    			}
    		}
            break;
    	case JFrame.DISPOSE_ON_CLOSE:
    		if(frame != null) {
    			frame.setVisible(false);
    			frame.dispose();
    		}
    		if(internalFrame != null) {
    			internalFrame.setVisible(false);
    			internalFrame.dispose();
    		}
            break;
        case JFrame.EXIT_ON_CLOSE:
    		if(frame != null) {
    			frame.setVisible(false);
    			frame.dispose();
                // The process exits with status 0 right here, so when both frames exist the
                // internal-frame branch below never runs. With only an internal frame, that frame
                // is disposed and removed from its desktop, and the process keeps running.
                System.exit(0);
    		}
    		if(internalFrame != null) {
    			internalFrame.setVisible(false);
    			internalFrame.dispose();
    			if(internalFrame.getParent() != null) {
    				internalFrame.getParent().remove(internalFrame);
    			}
    		}
            break;
    	}
    }

    /**
     * Hook run at the start of every close; throwing ActionVetoException keeps the windows open.
     */
    protected void doBeforeClose() throws ActionVetoException {
    }

    /**
     * Invoke an action with the specified name.
     *
     * @param name Name of action to invoke.
     */
	public void invokeAction(String name) {
		if (name.equals(REQUEST_LICENSE_ACTION)) {
            doRequestLicense();
		} else if(name.equals(INPUT_LICENSE_ACTION)) {
			doAbout();
		} else if(name.equals(GENERATE_CODE_ACTION)) {
			doGenerateCode();
		} else {
	        Action action = getAction(name);
	        if (action != null) {
	            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.ACTION_COMMAND_KEY));
	            action.actionPerformed(e);
	        }
		}
    }

    public String getString(String key) {
        return getResourceManager().getString(key);
    }

    public Icon getIcon(String key) {
        return getResourceManager().getIcon(key);
    }

    public Action getAction(String name) {
        return getActionManager().getAction(name);
    }

    protected JMenuBar createMenuBar(String name) {
        return getUIFactory().createMenuBar(name);
    }

    protected JPopupMenu createPopupMenu(String name) {
        return getUIFactory().createPopupMenu(name);
    }

    protected JToolBar createToolBar(String name) {
    	return getUIFactory().createToolBar(name);
    }

    protected JMenu createMenu(String name) {
        return getUIFactory().createMenu(name);
    }

    protected JMenuItem createMenuItem(String name) {
        return getUIFactory().createMenuItem(name);
    }

    protected AbstractButton createButton(String name) {
        return getUIFactory().createButton(name);
    }

    static {
        // Runs once when the class loads, before any instance exists. It turns off bold fonts in
        // the Metal look, then reads application.defaultlaf inside a privileged block. The value
        // system selects the platform look and java the cross-platform one; any other value, or an
        // unset property, leaves the default, and a failure to set the look is printed.
        try {
            System.setProperty("swing.boldMetal", "false");
        } catch (Exception ex) {
        }
        String laf = null;
        try {
            laf = (String) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    Object value = System.getProperty(DEFAULT_LAF);
                    if (value instanceof String) {
                        return (String) value;
                    } else {
                        return null;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (laf != null) {
            try {
                if ("system".equals(laf)) {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } else if ("java".equals(laf)) {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {
        JBean bean = new JBean();
        bean.showFrame();
        // The close operation is read by doClose at close time, so setting it after showFrame
        // still makes closing the frame exit. doGenerateCode then opens its modal dialog over the
        // shown frame.
        bean.setDefaultCloseOperation(EXIT_ON_CLOSE);
        bean.doGenerateCode();
    }

    // Implementation

    private static void centerOnDesktop(JDesktopPane desktop, JInternalFrame frame) {
        // Centers within the desktop's current size: for an 800x600 desktop and a 300x200 frame,
        // the location is (250, 200). A frame larger than the desktop would get a negative offset,
        // which is clamped to 0 so its top-left corner stays visible.
        Dimension d = desktop.getSize();
        int x = (d.width - frame.getWidth()) / 2;
        int y = (d.height - frame.getHeight()) / 2;
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        frame.setLocation(x, y);
    }

    // Inner Classes

    class FileDropHandler extends TransferHandler {
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            // Accepts a drop only when the Java file-list flavor is offered, so other data such as
            // plain text is refused.
            return isDataFlavorSupported(transferFlavors, DataFlavor.javaFileListFlavor);
        }

        private boolean isDataFlavorSupported(DataFlavor[] transferFlavors, DataFlavor falvor) {
            for (int i = 0; i < transferFlavors.length; i++) {
                DataFlavor df = transferFlavors[i];
                if (df.equals(falvor)) {
                    return true;
                }
            }
            return false;
        }

        public boolean importData(JComponent comp, Transferable t) {
            try {
                // The file-list flavor delivers a java.util.List of File, which is copied to an
                // array in list order and handed to doOpen. If the data cannot be read, the error
                // is printed and false rejects the drop.
                Object data = t.getTransferData(DataFlavor.javaFileListFlavor);
                List fileList = (List) data;
                File[] files = (File[]) fileList.toArray(new File[fileList.size()]);
                doOpen(files);
                return true;
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Internal names start with two underscores and are matched in invokeAction before any
     * ActionManager lookup.
     */
    private static final String REQUEST_LICENSE_ACTION = "__request_license";
    private static final String INPUT_LICENSE_ACTION = "__input_license";
    private static final String GENERATE_CODE_ACTION = "__generate_code";
    

    /**
     * show splash dialog on startup If true; otherwise not.
	 * @return return true if splash dialog has displayed on startup of the application; otherwise return false.
	 */
	public boolean isShowSplashOnStartup() {
		return showSplashOnStartup;
	}

	/**
	 * set splash dialog will display on startup of the application
	 * @param showSplashOnStartup if true, splash will be display on startup of the application.
	 */
	public void setShowSplashOnStartup(boolean showSplashOnStartup) {
		this.showSplashOnStartup = showSplashOnStartup;
	}

    private boolean defaultPropertiesEnabled = true;

	public boolean isDefaultPropertiesEnabled() {
		return defaultPropertiesEnabled;
	}

	public void setDefaultPropertiesEnabled(boolean defaultPropertiesEnabled) {
		this.defaultPropertiesEnabled = defaultPropertiesEnabled;
	}
	

}
