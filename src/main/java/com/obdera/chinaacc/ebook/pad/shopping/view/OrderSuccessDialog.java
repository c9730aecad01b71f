/*
 * Holds an empty class in this package, with no members.
 */
package com.obdera.chinaacc.ebook.pad.shopping.view;

public class OrderSuccessDialog {
}
