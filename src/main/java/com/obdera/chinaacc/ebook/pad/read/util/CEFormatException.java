/*
 * An IOException subtype whose constructor passes the given message text on to IOException.
 */
package com.obdera.chinaacc.ebook.pad.read.util;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String info) {
		super(info);
	}
}
