package com.syvotia.license;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class implements the default license management scheme for the license
 * factory.
 * 
 */
class DefaultLicenseFactory extends LicenseFactory {
    /**
     * flag to turn off the signature verification
     */
    private static final boolean VERIFY_ENABLED = true;

    /**
     * the key to denote the encoded digest signature
     */
    private static final String DIGEST_KEY = "digest";
    private static final String DIGEST2_KEY = "digest2";
    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String KEY_VALUE_SEPARATOR = "-";
    private static final String PAIR_SEPARATOR = ",";
    private static final String LIST_SEPARATOR = "|";
    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";
    private static final String CERT_TYPE = "X.509";
    private static final String KEY_STORE_TYPE = "JKS";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CHARSET_ASCII = "ASCII";
    private static final Base64Codec codec = new Base64Codec();
    
    /**
     * Creates a new DefaultLicenseFactory
     */
    public DefaultLicenseFactory() {
    }

    /**
     * decodes an array of bytes into a valid License object.  The byte array is
     * Base64 decoded and the result read as UTF-8 text.
     * 
     * The license data is in the format <I>key</I><B>-</B><I>encoded value</I> pairs
     * where the value will be encoded in order to avoid spaces and newlines in the
     * format.
     * 
     * Addition information to the license data includes a signature and a digest
     * hash to verify the license is actually valid.
     * 
     * @param obj the byte array representing the license
     * @return License a valid License object representing the decoded text
     * @exception com.syvotia.license.DecodeLicenseException if the data cannot be decoded into a valid license
     *         object
     * @see com.syvotia.license.LicenseFactory#decodeLicense(byte[], java.util.Map)
     */
    public License decodeLicense(byte[] obj, Map params) throws LicenseException {
        try {
            Base64Codec codec = new Base64Codec();
            
            // check for a digest2 entry and validate that it is correct
            String input = new String(codec.decode(obj), CHARSET_UTF8);
            // The decoded text has the form pairs,digest-signature,digest2-hash. Splitting at the
            // last comma separates the trailing digest2 pair, and everything before it is the text
            // the hash covers.
            int ptr = input.lastIndexOf(PAIR_SEPARATOR);
            if (ptr == -1) {
                throw new DecodeLicenseException();
            }
            String key = input.substring(0, ptr);
            String value = input.substring(ptr+1);
            ptr = value.indexOf(KEY_VALUE_SEPARATOR);
            if (ptr == -1) {
                throw new DecodeLicenseException();
            }
            // Only the text after the first '-' is taken as the hash value.
            value = value.substring(ptr+1);
            byte[] digest2 = value.getBytes();
            byte[] kbytes = key.getBytes();
            digest2 = codec.decode(digest2);
            MessageDigest sha1 = MessageDigest.getInstance(SHA1_ALGORITHM);
            // SHA-1 yields 20 bytes, so a decoded hash of any other length fails the check below.
            // encodeLicense also hashes with the platform default charset, so both sides must
            // agree on it.
            byte[] correctDigest = sha1.digest(kbytes);
            if (correctDigest.length != digest2.length) {
                throw new DecodeLicenseException();
            }
            for (int i=0; i<correctDigest.length; i++) {
                if (correctDigest[i] != digest2[i]) {
                    throw new DecodeLicenseException();
                }
            }
            
            // finally, load up the license and check to make sure it is valid
            String licenseDataString = input.substring(0, input.lastIndexOf(PAIR_SEPARATOR));
            // the signed part is everything before the digest entry
            int signedEnd = licenseDataString.lastIndexOf(PAIR_SEPARATOR);
            if (signedEnd == -1) {
                throw new DecodeLicenseException();
            }
            // licenseString drops the digest pair, leaving exactly the text encodeLicense signed
            // before it appended the digest. For example, "a-x,b-y,d-S" gives "a-x,b-y".
            String licenseString = licenseDataString.substring(0, signedEnd);
            
            Map licenseParams = new HashMap();
            
            StringTokenizer st = new StringTokenizer(licenseDataString,PAIR_SEPARATOR);
            while (st.hasMoreTokens()) {
                String nextPair = st.nextToken();
                int sep = nextPair.indexOf(KEY_VALUE_SEPARATOR);
                if (sep == -1) {
                    throw new DecodeLicenseException();
                }
                key = decodeValue(nextPair.substring(0,sep));
                // leave the digest alone...
                value = nextPair.substring(sep+1);
                // Keys are decoded before comparing because encodeLicense writes even the digest
                // keys in encoded form. The digest value stays raw and is decoded to bytes only
                // for the signature check.
                if (!key.equals(DIGEST_KEY) && !key.equals(DIGEST2_KEY)) {
                    value = decodeValue(value);
                }
                licenseParams.put(key, value);
            }
            // extract the list of valid libraries from the licenseParams and get the
            // int version of the expiration days
            String libList = (String)licenseParams.get("libraryList");
            if (libList == null) {
                throw new DecodeLicenseException();
            }
            List libraryList = new ArrayList();
            // Library names were joined with '|' before encoding, so a name containing '|' comes
            // back as two entries. An empty list string gives an empty list.
            st = new StringTokenizer(libList,LIST_SEPARATOR);
            while (st.hasMoreTokens()) {
                libraryList.add(st.nextToken());
            }
            licenseParams.put("libraryList",libraryList);
            String startDate = (String)licenseParams.get("date");
            if (startDate == null) {
                throw new DecodeLicenseException();
            }
            // A date that does not match MM/dd/yyyy raises a plain LicenseException, which the
            // catches below do not intercept.
            Date start = parseDate(startDate);
            // -1 means the license does not expire
            int expDays = -1;
            // A missing days entry means -1, the no-expiry value, and any other negative number is
            // rejected. A non-numeric value throws NumberFormatException, which is caught below.
            if (licenseParams.containsKey("days")) {
                expDays = Integer.parseInt((String)licenseParams.get("days"));
            }
            if (expDays < 0 && expDays != -1) {
                throw new DecodeLicenseException();
            }
            licenseParams.put("days",new Integer(expDays));
            if (start == null) {
                throw new DecodeLicenseException();
            }
            licenseParams.put("date",start);
            boolean expired = false;
            if (expDays != -1) {
                Calendar startDay = Calendar.getInstance();
                startDay.setTime(start);
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                // The date parses to local midnight. With date 01/10 and 30 days, the limit is
                // 02/09 00:00, so any moment on 02/09 already counts as expired. A start date in
                // the future also counts as expired.
                if (today.before(startDay)) {
                    expired = true;
                }
                startDay.add(Calendar.DATE,expDays);
                if (today.after(startDay)) {
                    expired = true;
                }
            }
            // The stored expired flag is used only when the dates have not already expired the
            // license. A missing flag reads as false.
            if (!expired) {
                expired = Boolean.valueOf((String)licenseParams.get("expired")).booleanValue();
            }
            licenseParams.put("expired",expired);
            
            // at last, the validations have been completed.  Verify the signature
            // of the license string against the certificate
            URL certLocation = (URL)params.get(CERT_URL);
            String digest = (String)licenseParams.get(DIGEST_KEY);
            if (certLocation == null || digest == null) {
                throw new DecodeLicenseException();
            }
            // No validation of the digest is necessary if VERIFY_ENABLED is set to false
            InputStream in = new BufferedInputStream(certLocation.openStream());
            CertificateFactory cf = CertificateFactory.getInstance(CERT_TYPE);
            Certificate c = cf.generateCertificate(in);
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(c);
            byte[] digestVal = codec.decode(digest.getBytes());
            sig.update(licenseString.getBytes());
            // With VERIFY_ENABLED true, a signature mismatch rejects the license. The check covers
            // the exact bytes of licenseString, so any change to the pair text, including pair
            // order, makes it fail.
            boolean ok = sig.verify(digestVal) || !VERIFY_ENABLED;
            if (!ok) {
                throw new DecodeLicenseException();
            }
            return License.create(licenseParams);
        } catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DecodeLicenseException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		throw new DecodeLicenseException();
    }

    /** 
     * This encodes the License into a byte array according to the rules
     * defined for the decodeLicense method.  The text is encoded as UTF-8
     * and then Base64 encoded.
     * Within the License object's map, generally givens names=values pairs which
     * are encoded to avoid spaces and newlines.  The signature value is not run
     * through the additional encoding.
     * 
     * @exception com.syvotia.license.EncodeLicenseException if the data cannot be encoded 
     * @see com.syvotia.license.LicenseFactory#encodeLicense(com.syvotia.license.License, java.util.Map)
     */
    public byte[] encodeLicense(License obj, Map params) throws LicenseException {
        InputStream in = null;
        try {
            Base64Codec codec = new Base64Codec();
            StringBuffer sb = new StringBuffer();
            Map data = obj.getData();
            if (data.isEmpty()) {
                throw new EncodeLicenseException();
            }
            // Pair order follows the map's iteration order. Value types are fixed per key:
            // libraryList is a List of Strings, expired a Boolean, days an Integer, date a Date,
            // and anything else a String. Any other type throws ClassCastException, which escapes
            // uncaught.
            for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                String key = (String)entry.getKey();
                if (sb.length() > 0) {
                    sb.append(PAIR_SEPARATOR);
                }
                sb.append(encodeValue(key));
                sb.append(KEY_VALUE_SEPARATOR);
                if (key.equals("libraryList")) {
                    List l = (List)entry.getValue();
                    StringBuffer sb2 = new StringBuffer();
                    for (Iterator j = l.iterator(); j.hasNext(); ) {
                        String next = (String)j.next();
                        if (sb2.length() > 0) {
                            sb2.append(LIST_SEPARATOR);
                        }
                        sb2.append(next);
                    }
                    sb.append(encodeValue(sb2.toString()));
                } else if (key.equals("expired")) {
                    sb.append(encodeValue(((Boolean)entry.getValue()).toString()));
                } else if (key.equals("days")) {
                    int ndays = ((Integer)entry.getValue()).intValue();
                    sb.append(encodeValue(""+ndays)); 
                } else if (key.equals("date")) {
                    Date start = (Date)entry.getValue();
                    // Only month, day and year are kept, so the time of day is lost and decodes as
                    // local midnight.
                    sb.append(encodeValue(formatDate(start)));
                } else {
                    sb.append(encodeValue((String)entry.getValue()));
                }
            }
            // params must hold the key store URL, its password as char[] and the key alias. The
            // same password unlocks both the store and the key.
            KeyStore ks = KeyStore.getInstance(KEY_STORE_TYPE);
            URL keyStoreLocation = (URL)params.get(KEY_STORE_URL);
            char[] keyStorePassword = (char[])(char[])params.get(KEY_STORE_PASSWORD);
            String alias = (String)params.get(KEY_ALIAS);
            in = new BufferedInputStream(keyStoreLocation.openStream());
            ks.load(in,keyStorePassword);
            // sign the license pairs with the private key
            PrivateKey k = (PrivateKey)ks.getKey(alias,keyStorePassword);
            // The signature covers only the encoded pairs, before the digest is appended.
            // decodeLicense rebuilds the same text by dropping the last two pairs.
            byte[] base64Bytes = sb.toString().getBytes();
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initSign(k);
            sig.update(base64Bytes);
            byte[] digestVal = sig.sign();
            if (sb.length() > 0) {
                sb.append(PAIR_SEPARATOR);
            }
            sb.append(encodeValue(DIGEST_KEY));
            sb.append(KEY_VALUE_SEPARATOR);
            sb.append(new String(codec.encode(digestVal)));
            
            // add a "meta" digest after the digest
            byte[] digestbytes = sb.toString().getBytes();
            MessageDigest digest = MessageDigest.getInstance(SHA1_ALGORITHM);
            digestVal = digest.digest(digestbytes);
            if (sb.length() > 0) {
                sb.append(PAIR_SEPARATOR);
            }
            sb.append(encodeValue(DIGEST2_KEY));
            sb.append(KEY_VALUE_SEPARATOR);
            sb.append(new String(codec.encode(digestVal)));
            byte[] base64bytes = codec.encode(sb.toString().getBytes(CHARSET_UTF8));
            // optionally break the encoded data into lines
            int columns = 0;
            // A String that is not a number prints the error and leaves columns at 0, so no line
            // breaks are added. Zero or a negative value also means no breaks.
            Object tmp = params.get(ENCODE_STRING_COLUMNS);
            if (tmp instanceof String) {
                // might be a number
                String str = (String)tmp;
                if (str != null) {
                    try {
                        columns = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (tmp instanceof Number) {
                columns = ((Number)tmp).intValue();
            }
            if (columns > 0) {
                // re-format the structure into sets of <columns>
                String str = new String(base64bytes,CHARSET_ASCII);
                StringReader reader = new StringReader(str);
                char[] temp = new char[columns];
                StringBuffer sb2 = new StringBuffer(str.length());
                // For example, 200 characters with 76 columns give lines of 76, 76 and 48
                // characters, each followed by "\r\n", including the last.
                int read = reader.read(temp,0,temp.length);
                while (read != -1) {
                    sb2.append((new String(temp,0,read)));
                    sb2.append("\r\n");
                    read = reader.read(temp,0,temp.length);
                }
                base64bytes = sb2.toString().getBytes();
            }
            return base64bytes;
        } catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		    if (in != null) {
		        try {
                    in.close();
                } catch (IOException e) {
				e.printStackTrace();
                }
		    }
		}
		// Reached only after a caught failure. The cause is printed, and callers see only a plain
		// EncodeLicenseException.
		throw new EncodeLicenseException();
    }

    /*
     * creates a license from the given parameters.
     */
    public License createLicense(Map params) throws LicenseException {
        return License.create(params);
    }
    
    /**
     * Codec-encodes the UTF-8 bytes of a key or value so that raw spaces and newlines never appear
     * in the pair text.
     */
    private String encodeValue(String string) throws EncodeLicenseException {
        try {
            String answer = new String(codec.encode(string.getBytes(CHARSET_UTF8)), CHARSET_ASCII);
            return answer;
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new EncodeLicenseException();
		}
    }
    
    /**
     * Reverses encodeValue. An unsupported charset surfaces as InvalidKeyException, which
     * decodeLicense catches.
     */
    private String decodeValue(String value) throws InvalidKeyException {
        try {
            return new String(codec.decode(value.getBytes(CHARSET_ASCII)), CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new InvalidKeyException();
        }
    }
    /**
     * encodeLicense and decodeLicense share this one pattern, so stored dates must match
     * MM/dd/yyyy exactly.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    private String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }
    private Date parseDate(String string) throws LicenseException {
        try {
            return DATE_FORMAT.parse(string);
        } catch (ParseException e) {
			e.printStackTrace();
            throw new LicenseException();
        }
    }
}
