/*
 * A lazily created single instance whose only work, done in its constructor, is to write key and
 * value pairs into UIManager's defaults. These are delegate class names under each component's UI
 * key, label, tooltip and message strings, one-letter mnemonic strings and blank icons. Delegates
 * such as BasicTextFinderUI and BasicTextSpellerUI call getInstance from createUI, so the strings
 * they read with UIManager.getString are present before their components are built. Calls after
 * the first return the same instance and write nothing.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.EmptyIcon;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Puts the delegates and the strings of the com.syvotia.swing components into the UIManager
 * defaults. The developer defaults are kept across look and feel changes, so installing them
 * once, on the first getInstance(), is enough. Icons are blank placeholders.
 */
public class XBasicLookAndFeel {

    /**
     * Null until the first getInstance and never reset, so the defaults are written at most once.
     */
    private static XBasicLookAndFeel instance;

    private XBasicLookAndFeel() {
        // The defaults are written as a side effect of construction, which only getInstance can
        // trigger because the constructor is private.
        initComponentDefaults(UIManager.getDefaults());
    }

    /**
     * Being synchronized on the class makes the null check and the creation one step, so two
     * threads making the first call at once cannot both construct and install.
     */
    public static synchronized XBasicLookAndFeel getInstance() {
        if (instance == null) {
            instance = new XBasicLookAndFeel();
        }
        return instance;
    }

    private void initComponentDefaults(UIDefaults table) {
        // Ends with a dot so each concatenation gives a fully qualified class name, such as
        // com.syvotia.swing.plaf.basic.BasicTextFinderUI for the TextFinderUI key.
        String basicPackageName = "com.syvotia.swing.plaf.basic.";
        // One blank 16 by 16 icon is shared by every icon key except NavigationBar.arrowIcon,
        // which gets its own 8 by 16 one.
        Icon icon = new EmptyIcon(16, 16);
        // Entries alternate key then value, and putDefaults reads them two at a time, so dropping
        // or adding a single entry would pair each later key with the wrong value. The first seven
        // pairs name delegate classes. Keys ending in Text, ToolTipText or Message hold display
        // strings, keys ending in Mnemonic hold one-letter strings, and keys ending in Icon hold
        // the blank icons. Strings with {0} carry a placeholder for a value supplied where the
        // message is used. The trailing comma after the last value adds no element.
        Object[] defaults = {
            "StatusBarUI", basicPackageName + "BasicStatusBarUI",
            "FontChooserUI", basicPackageName + "BasicFontChooserUI",
            "PropertyGridUI", basicPackageName + "BasicPropertyGridUI",
            "LineBarUI", basicPackageName + "BasicLineBarUI",
            "TextFinderUI", basicPackageName + "BasicTextFinderUI",
            "TextSpellerUI", basicPackageName + "BasicTextSpellerUI",
            "ASplitPaneUI", basicPackageName + "BasicPartPaneUI",

            "FontChooser.plainStyleText", "Regular",
            "FontChooser.boldStyleText", "Bold",
            "FontChooser.italicStyleText", "Italic",
            "FontChooser.bolditalicStyleText", "Bold Italic",
            "FontChooser.familyText", "Font:",
            "FontChooser.styleText", "Font style:",
            "FontChooser.sizeText", "Size:",
            "FontChooser.effectText", "Effects",
            "FontChooser.effectTitleText", "Effects",
            "FontChooser.previewText", "AaBbYyZz",
            "FontChooser.previewTitleText", "Preview",
            "FontChooser.colorText", "Color:",
            "FontChooser.localeText", "Locale:",
            "FontChooser.okText", "OK",
            "FontChooser.cancelText", "Cancel",
            "FontChooser.titleText", "Font",
            "FontChooser.familyMnemonic", "F",
            "FontChooser.styleMnemonic", "Y",
            "FontChooser.sizeMnemonic", "S",
            "FontChooser.colorMnemonic", "C",
            "FontChooser.localeMnemonic", "L",

            "LocationBar.locationText", "Address:",
            "LocationBar.goToolTipText", "Go to the address",
            "LocationBar.locationMnemonic", "D",
            "LocationBar.goIcon", icon,

            "NavigationBar.backToolTipText", "Back",
            "NavigationBar.forwardToolTipText", "Forward",
            "NavigationBar.refreshToolTipText", "Refresh",
            "NavigationBar.homeToolTipText", "Home",
            "NavigationBar.stopToolTipText", "Stop",
            "NavigationBar.backIcon", icon,
            "NavigationBar.forwardIcon", icon,
            "NavigationBar.refreshIcon", icon,
            "NavigationBar.homeIcon", icon,
            "NavigationBar.stopIcon", icon,
            "NavigationBar.arrowIcon", new EmptyIcon(8, 16),

            "PropertyGrid.alphabeticalIcon", icon,
            "PropertyGrid.alphabeticalToolTipText", "Alphabetical",
            "PropertyGrid.categorizedIcon", icon,
            "PropertyGrid.categorizedToolTipText", "Categorized",

            "TextFinder.findTitleText", "Find",
            "TextFinder.replaceTitleText", "Replace",
            "TextSpeller.titleText", "Spelling",
            "TextFinder.findWhatText", "Find what:",
            "TextFinder.replaceWithText", "Replace with:",
            "TextFinder.findNextText", "Find Next",
            "TextFinder.replaceText", "Replace",
            "TextFinder.replaceAllText", "Replace All",
            "TextFinder.cancelText", "Cancel",
            "TextFinder.matchCaseText", "Match case",
            "TextFinder.wholeCellText", "Match entire cell contents",
            "TextFinder.notFoundMessage", "Cannot find \"{0}\".",
            "TextFinder.replaceAllMessage", "{0} replacement(s) made.",
            "TextSpeller.errorText", "Not in dictionary:",
            "TextSpeller.replaceWithText", "Change to:",
            "TextSpeller.suggestText", "Suggestions:",
            "TextSpeller.ignoreText", "Ignore",
            "TextSpeller.ignoreAllText", "Ignore All",
            "TextSpeller.replaceText", "Change",
            "TextSpeller.replaceAllText", "Change All",
            "TextSpeller.cancelText", "Cancel",
            "TextSpeller.finishedMessage", "The spelling check is complete.",
            "PrintPreview.titleText", "Print Preview",
            "PrintPreview.printText", "Print...",
            "PrintPreview.pageSetupText", "Page Setup...",
            "PrintPreview.previousText", "Previous Page",
            "PrintPreview.nextText", "Next Page",
            "PrintPreview.closeText", "Close",

            "AComboBox.calendarIcon", icon,

            "StyleBar.fontFamilyToolTipText", "Font",
            "StyleBar.fontSizeToolTipText", "Font Size",
            "StyleBar.boldText", "B",
            "StyleBar.boldToolTipText", "Bold",
            "StyleBar.italicText", "I",
            "StyleBar.italicToolTipText", "Italic",
            "StyleBar.underlineText", "U",
            "StyleBar.underlineToolTipText", "Underline",
            "StyleBar.leftText", "Left",
            "StyleBar.leftToolTipText", "Align Left",
            "StyleBar.centerText", "Center",
            "StyleBar.centerToolTipText", "Center",
            "StyleBar.rightText", "Right",
            "StyleBar.rightToolTipText", "Align Right",
            "StyleBar.foregroundText", "Color",
            "StyleBar.foregroundToolTipText", "Font Color",
            "StyleBar.backgroundText", "Fill",
            "StyleBar.backgroundToolTipText", "Fill Color",

            "CommonPane.okText", "OK",
            "CommonPane.cancelText", "Cancel",
            "CommonPane.closeText", "Close",
            "CommonPane.aboutTitleText", "About",
            "CommonPane.tipTitleText", "Tip of the Day",
            "CommonPane.tipHeaderText", "Did you know...",
            "CommonPane.nextTipText", "Next Tip",
            "CommonPane.feedbackTitleText", "Feedback",
            "CommonPane.feedbackHeaderText", "Send us your question, licence request or suggestion.",
            "CommonPane.realnameText", "Name:",
            "CommonPane.emailText", "E-mail:",
            "CommonPane.subjectText", "Subject:",
            "CommonPane.contentText", "Message:",
            "CommonPane.privacyText", "Privacy policy",
            "CommonPane.sendText", "Send",
            "CommonPane.feedbackSentText", "Thank you, your message has been sent.",
            "CommonPane.feedbackErrorText", "The message could not be sent: {0}",
            "CommonPane.lookAndFeelTitleText", "Look and Feel",
            "CommonPane.lookAndFeelText", "Choose a look and feel:",
            "CommonPane.locationTitleText", "Open Location",
            "CommonPane.locationText", "Enter a URL or a file name:",
            "CommonPane.browseText", "Browse...",
        };
        // putDefaults writes every pair in one call and fires a single property change for the
        // whole batch rather than one per key.
        table.putDefaults(defaults);
    }
}
