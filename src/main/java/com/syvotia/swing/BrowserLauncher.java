/*
 * Opens a URL in a browser by trying up to three routes in a fixed order: the AppletContext of an
 * Applet enclosing the given component, the JNLP BasicService reached by reflection, and finally
 * an external command chosen from the os.name system property. Each route reports success as a
 * boolean and swallows or logs its own failures, so showDocument can move on to the next route.
 * The platform step turns file URLs into local paths and then hands them to a Windows URL handler,
 * a Mac helper class reached by reflection, or pairs of Unix browser commands.
 */
package com.syvotia.swing;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * 打开浏览器，查看静态HTML文档。该类提供了一种独立于特定平台的方法来访问用户的默认浏览器，以显示URL。
 * 
 * 运行模式如下：
 * <ol>
 * <li>将URL显示在Applet Context中。
 * <li>使用JNLP Basic Service显示URL。
 * <li>使用特定平台的代码显示URL。
 * </ol>
 */
class BrowserLauncher {

    /**
     * Used only to record Mac and exec failures at FINEST, and always guarded by isLoggable.
     */
    private static final Logger log = Logger.getLogger(BrowserLauncher.class.getName());
    
    /**
     * 显示指定的URL。依次尝试Applet Context、JNLP和系统浏览器。
     * 
     * @param url HTML address.
     * 
     * @param component 调用本方法的组件。用来检测是不是在Applet环境下工作。
     * 
     * @return 返回打开成功或失败。
     */
    public static boolean showDocument(URL url, Component component) {
        // The applet route works only when component sits inside an Applet that has a context;
        // otherwise JNLP is tried next.
        boolean success = showInApplet(url, component);
        if (!success) {
            success = showInJnlp(url);
        }
        
        // Fall back to the platform specific browser.
        if (!success) {
            // Reached only when neither the applet nor the JNLP route worked, and its result is
            // what the caller gets.
            success = showInBrowser(url);
        }
        return success;
    }
    
    /**
     * 在系统浏览器中打开URL。
     * <p>如果是File协议，会将URL中的文件部分转换成本地路径。
     * 
     * @param url HTML address.
     * @return 打开成功返回true，否则返回false。
     */
    public static boolean showInBrowser(URL url) {
        // The protocol compare is exact and case-sensitive; every other protocol is passed on in
        // its external form.
        if (url.getProtocol().equals("file")) {
            String file;
            try {
                // toURI decodes escapes such as %20, so a URL for a path with spaces yields the
                // real local path.
                file = new File(url.toURI()).getPath();
            } catch (Exception e) {
                // If the URL can't become a URI or File (toURI or the File constructor throws),
                // the raw, still-escaped file part is used instead.
                file = new File(url.getFile()).getPath();
            }
            return showInSystemBrowser(file);
        } else {
            return showInSystemBrowser(url.toExternalForm());
        }
    }

    /**
     * 将URL在Applet Context中打开。如果当前环境中不存在Applet Context，则返回false。
     * 
     * @param url HTML address.
     * @param component 调用本方法的组件。用来查找其所在的Applet。
     *      
     * @return 返回URL是否能够在Applet Context中打开。
     */
    public static boolean showInApplet(URL url, Component component) {
        return showInAppletContext(url, "_blank", component);
    }

    /**
     * 将URL在Applet Context中打开。如果当前环境中不存在Applet Context，则返回false。
     * 
     * @param url HTML address.
     * @param target the target frame.
     * @param component 调用本方法的组件。用来查找其所在的Applet。
     *      
     * @return 返回URL是否能够在Applet Context中打开。
     */    
    public static boolean showInAppletContext(URL url, String target,
            Component component) {
        // A null target defaults to opening the page in a new window.
        if (target == null) {
            target = "_blank";
        }

        // Walks up the component's parents and yields null when no Applet encloses it, which makes
        // this route fail.
        Applet applet = (Applet) SwingUtilities
                .getAncestorOfClass(Applet.class, component);
        if (applet != null) {
            AppletContext appletContext = applet.getAppletContext();
            if (appletContext != null) {
                appletContext.showDocument(url, target);
                // True only means the request was handed to the context; whether a browser showed
                // the page is not checked.
                return true;
            }
        }
        return false;
    }

    /**
     * 使用JNLP的BasicService显示URL。
     * 
     * @param url HTML address.
     * @return 如果能够使用BasicService本方法才有可能返回true，否则返回false。
     */
    public static boolean showInJnlp(URL url) {
        boolean success = false;
        try {
            // Reflection avoids a compile-time dependency on javax.jnlp; outside a JNLP launch,
            // the class or service lookup throws and lands in the catch below.
            Class serviceManager = Class
                    .forName("javax.jnlp.ServiceManager");
            Method lookup = serviceManager.getMethod("lookup",
                    new Class[] { String.class });
            // lookup is static, hence the null receiver; a service that can't be found surfaces as
            // an exception from invoke.
            Object basicService = lookup.invoke(null,
                    new Object[] { "javax.jnlp.BasicService" });

            Class[] parm = { URL.class };
            Method showDocument = basicService.getClass().getMethod(
                    "showDocument", parm);
            showDocument.invoke(basicService, new Object[] { url });
            // Set only after showDocument returned without throwing; its own boolean result is not
            // read.
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    // Platform specific code.
    /////////////////////////////////////////////////////////////////////////////////////////
    private static boolean showInSystemBrowser(String url) {
        // Windows is checked before Mac, and every other os.name takes the Unix branch.
        if (isWindows()) {
            return showInWindows(url);
        } else if (isMac()) {
            return showInMac(url);
        } else {
            return showInUnixBrowser(url);
        }
    }

    private static boolean showInWindows(String url) {
        // The handler string splits into two tokens, and the URL is appended as a third argument
        // that stays whole even if it contains spaces.
        return execCommand("rundll32.exe url.dll,FileProtocolHandler", url);
    }

    private static boolean showInUnixBrowser(String url) {
        boolean success = false;
        String cmd;
        // Entries come in pairs, one pair per browser: the -remote form asks a running instance to
        // open the URL, and the plain form starts a new one.
        String browser[] = { "mozilla -remote openURL(" + url + ")",
                "mozilla " + url, "netscape -remote openURL(" + url + ")",
                "netscape " + url };

        // Steps by two so that each pass handles one browser's pair.
        for (int i = 0; i < browser.length; i += 2) {
            try {
                cmd = browser[i];
                // exec(String) splits the command on whitespace; exit status 0 from the remote
                // form means a running instance took the URL, so the new-browser form is skipped.
                if (Runtime.getRuntime().exec(cmd).waitFor() == 0) {
                    success = true;
                    break;
                }
                cmd = browser[i+1];
                Process p = Runtime.getRuntime().exec(cmd);
                // Checked right after launch: a process still running counts as started in the
                // catch below, while one that already exited lets the loop go on to the next
                // browser.
                p.exitValue(); // Throws an exception if still running.
            } catch (IllegalThreadStateException expected) {
                // The browser is still running, so it was started.
                success = true;
                break;
            } catch (IOException ignored) {
            } catch (InterruptedException ignored) {
            }
        }
        
        // False when no remote form exited with 0 and each new-browser form either failed to
        // launch or had already exited.
        return success;
    }    

    private static boolean showInMac(String url) {
        boolean succeed = false;
        try {
            // Reflection means the class is loaded only when this runs; any failure, including a
            // missing class, yields false.
            Class racFileMgr = Class.forName("com.apple.mrj.MRJFileUtils");
            Method openURL = racFileMgr.getMethod("openURL",
                    new Class[] { Class.forName("java.lang.String") });
            openURL.invoke(null, new Object[] { url });
            succeed = true;
        } catch (Exception e) {
            if (log.isLoggable(Level.FINEST)) {
                log.log(Level.FINEST, "showDocumentInMac failed", e);
            }
        }
        return succeed;
    }
    
    /**
     * Execute 'Runtime.getRuntime().exec(cmd + ' ' + arg)'.
     * 
     * @param cmd The base command.
     * @param arg  The argument.
     * @return true 如果命令启动成功，否则返回false。
     */    
    private static boolean execCommand(String cmd, String arg) {
        // Wraps the single argument so that execCommandArgs never splits it.
        return execCommandArgs(cmd, new String[] { arg });
    }
    
    /**
     * Execute 'Runtime.getRuntime().exec(cmd + ' ' + args[0] ... + ' ' + args[n]'.
     * 
     * @param cmd The base command.
     * @param args The arguments.
     * @return true 如果命令启动成功，否则返回false。
     */
    private static boolean execCommandArgs(String cmd, String args[]) {
        // For example, "rundll32.exe url.dll,FileProtocolHandler" plus a URL becomes
        // {"rundll32.exe", "url.dll,FileProtocolHandler", url}.
        String[] ca = tokenize(cmd);
        String[] newCa = new String[ca.length + args.length];
        System.arraycopy(ca, 0, newCa, 0, ca.length);
        System.arraycopy(args, 0, newCa, ca.length, args.length);
        try {
            // The array form passes each element as one argument; true means the process started,
            // and its exit status is never read.
            Runtime.getRuntime().exec(newCa);
            return true;
        } catch (IOException e) {
            if (log.isLoggable(Level.FINEST)) {
                log.log(Level.FINEST, "exec failed", e);
            }
            return false;
        }

    }
    
    /**
     * 使用空格分割字符串。
     * @param command 命令
     * @return 返回分割完成后的字符串数组。
     */
    private static String[] tokenize(String command) {
        // The default delimiters are whitespace characters (space, tab, newline, carriage return,
        // form feed), not only spaces.
        StringTokenizer tokenizer = new StringTokenizer(command);
        // countTokens sizes the array exactly, so the loop fills every slot.
        String[] tokens = new String[tokenizer.countTokens()];
        int idx = 0;
        while (tokenizer.hasMoreTokens()) {
            tokens[idx++] = tokenizer.nextToken();
        }
        return tokens;
    }

    private static boolean isWindows() {
        // Matches any os.name that starts with "Windows", case-sensitively.
        if (System.getProperty("os.name").startsWith("Windows")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 目前尚未使用。
     */
    private static boolean isUnix() {
        String name = System.getProperty("os.name");
        if (name.startsWith("Unix") || name.startsWith("Linux")) {
            return true;
        } else {
            return false;
        }
    }
    
    private static boolean isMac() {
        // A null os.name counts as not Mac.
        if (System.getProperty("os.name") != null
                && System.getProperty("os.name").startsWith("Mac")) {
            return true;
        } else {
            return false;
        }
    }    

    
}
