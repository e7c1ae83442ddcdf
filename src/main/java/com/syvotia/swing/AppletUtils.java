/*
 * Static helpers for URL and file-name handling plus license loading. They append encoded query
 * parameters, resolve relative paths against a base URL, append a path under a base URL while
 * keeping its query, derive file names and formats, build timestamped file names, and read license
 * text from a URL into the shared license manager. The URL methods report failures by returning
 * null after logging or printing the stack trace, instead of throwing. The timestamp formatter is
 * created on first use and kept in a static field shared by all callers.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 工具类
 * 
 */
class AppletUtils {

	private static final String PATTERN = "yyyyMMddHHmmss";
	/**
	 * Created lazily by getRandom and reused afterwards.
	 */
	private static DateFormat format;

	private AppletUtils() {
	}
	
    /**
     * 判断字符串是否为空
     * @param s 字符串
     * @return 为空:true;否则false
     */
	public static boolean isEmpty(String s) {
	    if ((s == null) || (s.length() == 0)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * url中添加参数
	 * @param originalUrl 原始URL
	 * @param paramName 参数名
	 * @param paramValue 参数值
	 * @return 新的URL
	 */
	public static URL addParameter(URL originalUrl, String paramName, String paramValue) {
        URL process = null;
        try {
            StringBuilder sb = null;
            String mergeStr = null;
            String oldStr = originalUrl.toExternalForm();
            sb = new StringBuilder(oldStr);
            if (originalUrl.getQuery() == null) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            sb.append(URLEncoder.encode(paramName, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(paramValue, "UTF-8"));
            
            mergeStr = sb.toString();
            process = new URL(mergeStr);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(AppletUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch(MalformedURLException ex){
            Logger.getLogger(AppletUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return process;
    }
	
	/**
	 * 转换为绝对 url
	 * @param base base url
	 * @param urlText 请求url path
	 * @return 绝对URL
	 */
	public static URL convertToAbsolute(URL base, String urlText) {
        // Empty or null text gives null. Only text starting with http:, https:, ftp: or file: (matched
        // case-sensitively) is taken as absolute; anything else is resolved against base.
        if (isEmpty(urlText)) {
            return null;
        }
        if (urlText.startsWith("http:") || urlText.startsWith("https:") || urlText.startsWith("ftp:") ||
                urlText.startsWith("file:")) {
            try {
                return new URL(urlText);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return convertToAbsoluteImpl(base, urlText);
    }

    /**
     * Resolves against the directory of base's path and keeps base's protocol, host and port,
     * dropping its query. With base path /app/page.html, "img/a.png" becomes /app/img/a.png, while
     * "/img/a.png" replaces the path entirely.
     */
    private static URL convertToAbsoluteImpl(URL base, String urlText) {
        if (base == null || urlText == null) {
            return null;
        }
        //取出base的URL 路径
        String file = base.getPath();
        int index = file.lastIndexOf('/');
        URL url = null;

        try {
            boolean relative = false;
            //处理当参数不以"/"开头的情况
            if (!urlText.startsWith("/")) {
                urlText = "/" + urlText;
                relative = true;
            } else {
                relative = false;
            }
            if (index != -1) {	//如果路径中存在"/"
                //取到最后一个"/"前的路径
                file = file.substring(0, index);
                if (relative) {
                    file = file + urlText;
                } else {
                    file = urlText;
                }
                //合并当前的path：原有的+自己的
                url = new URL(base.getProtocol(), base.getHost(), base.getPort(), file);
            } else {	//原有的base中没有"/"
                // When the base path has no '/', e.g. it is empty, the text, already given a
                // leading '/', becomes the whole path.
                file = urlText;
                url = new URL(base.getProtocol(), base.getHost(), base.getPort(), file);
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return url;
    }
	
    /**
     * 根据base url得到合并后的URL，即原有的URL加上自定义的URL
     * @param base base url
     * @param file 请求参数或请求uri
     * @return 合并后的URL
     */
    public static URL getURLforBase(URL base, String file) {
        // Unlike convertToAbsolute, this appends file under the full base path and keeps base's
        // query: base path /app with query x=1 and file "data" gives /app/data?x=1.
        if (base == null || file == null) {
            return null;
        }
        URL url = null;
        try {
            String query = base.getQuery();
            String path = base.getPath();
            if (path.endsWith("/") || file.startsWith("/")) {
                path += file;
            } else {
                path += "/" + file;
            }
            if (query != null) {
                path += "?" + query;
            }
            url = new URL(base.getProtocol(), base.getHost(), base.getPort(), path);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * 获取File Name
     * @param url URL
     * @param name 文件名
     * @return String
     */
	public static String getFileName(URL url, String name) {
        // An explicit name wins; otherwise the last path segment of the URL is used. E.g.
        // /docs/a.pdf gives a.pdf, and a path ending in '/' gives an empty string.
        if (name != null) {
            return name;
        }

        if (url != null) {
            String path = url.getPath();
            int index = path.lastIndexOf('/');
            String fileName = path.substring(index + 1);
            return fileName;
        }

        return null;
    }

    /**
     * 获取文件格式
     * @param fileName 文件名
     * @param format 文件格式
     * @return 文档格式
     */
    public static String getFileFormat(String fileName, String format) {
        // An explicit format wins; otherwise the extension is taken from the file name by
        // DefaultFileFilter.
        if (format != null) {
            return format;
        }
        if (fileName != null) {
            return DefaultFileFilter.getExtensionName(fileName);
        }
        return null;
    }

    /**
     * 生成文件名
     * @param fileName 文件名
     * @param format 格式
     * @param generateRandomFileName 是否生成随机的文件名
     * @return 生成的文件名
     */
    public static String generateFileName(String fileName, String format, boolean generateRandomFileName) {
        // The given format replaces the old extension, and random naming inserts a timestamp:
        // "report.pdf" with format png gives report-<yyyyMMddHHmmss>.png. Two calls within the
        // same second produce the same name.
        String name = DefaultFileFilter.getNameWithoutExtension(fileName);
        if (generateRandomFileName) {
            String random = getRandom();
            return name + "-" + random + "." + format;
        } else {
            return name + "." + format;
        }
    }

    private static String getRandom() {
        Date date = new Date();
		if (format == null) {
			format = new SimpleDateFormat("yyyyMMddHHmmss");
		}
        return format.format(date);
    }
    
    /**
     * 读取license
     * @param licenseUrl URL
     * @throws Exception Exception
     */
    public static void readLicense(URL licenseUrl) throws Exception {
	    // A null URL does nothing. The whole stream is read in 8192-character blocks using the
	    // platform default charset, then trimmed and handed to the license manager.
	    if (licenseUrl != null) {
	        StringBuffer sb = new StringBuffer();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(licenseUrl.openStream()));
	        char[] buf = new char[8192];
	        int i = reader.read(buf);
	        while (i != -1) {
	            sb.append(buf, 0, i);
	            i = reader.read(buf);
	        }

            String licenseData = sb.toString().trim();
	        LicenseManager.getInstance().addLicenseData(licenseData); 
	    }
	}
}
