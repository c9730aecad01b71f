package com.android.volley.ex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析域名对应的ip列表(域名直连失败时换ip重试用)
 */
public class IpGetter {

	public List<String> getIPs(String host) {
		List<String> ips = new ArrayList<String>();
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				ips.add(address.getHostAddress());
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ips;
	}
}
