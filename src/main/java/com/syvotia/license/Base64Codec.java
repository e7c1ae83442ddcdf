package com.syvotia.license;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 in the standard alphabet: encode adds no line breaks, decode skips them.
 */
class Base64Codec extends Base64 
{
}
