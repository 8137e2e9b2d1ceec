/*
 * Turns an input stream into the root entry of what it parsed.
 */
package com.brisanor.android.cmn.parsers;

import java.io.InputStream;

public interface IParser {
    IEntry parse(InputStream in);
}
