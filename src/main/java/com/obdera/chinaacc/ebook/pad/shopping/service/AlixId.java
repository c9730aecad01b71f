/*
 * Request codes offset from BASE_ID: RQF_PAY is 1, RQF_INSTALL_CHECK is 2.
 */
package com.obdera.chinaacc.ebook.pad.shopping.service;

public final class AlixId {
    public final static int BASE_ID = 0;

    //request for current alipay service.
    public final static int RQF_PAY   		  = BASE_ID + 1;
    public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
