/*
 * A message-less IOException subtype that callers can throw and catch on its own.
 */
package com.obdera.chinaacc.ebook.pad.read.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

}
