// Part of the stand-in for the school's servers: the book store, cart, orders, payments (balance, UnionPay, Alipay) and cards.
package com.obdera.stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 书城接口（shopping/*、pay/*）。价格来自 data.properties 的 book.*.price；余额、学习卡、图书卡都不在数据里，
 * 只有测试调用 SchoolServer.credit / addCard / addBookCard 才有。支付宝、银联的付款替身从不付款。
 */
final class StoreRoutes {

	private static final String BOOKSHOP = "/mobile/bookshop/";

	/** 订单：uid、图书 id（逗号分隔）、金额、是否已付 */
	private record Order(String id, String uid, String bookIDs, BigDecimal count, boolean paid) {
	}

	private final SchoolServer s;
	private final Map<String, BigDecimal> balances = new ConcurrentHashMap<>(); // uid -> 网校账户余额（cardMoney）
	private final Map<String, BigDecimal> learning = new ConcurrentHashMap<>(); // uid -> 学习卡余额（usercard）
	private final Map<String, BigDecimal> cards = new ConcurrentHashMap<>(); // 学习卡号 -> 面值（未用）
	private final Map<String, Set<String>> bookCards = new ConcurrentHashMap<>(); // 图书卡号 -> 可换的书（未用）
	private final Map<String, Order> orders = new ConcurrentHashMap<>();
	private final Map<String, String> payments = new ConcurrentHashMap<>(); // 银联 exterNalId -> orderid（未付）
	private final AtomicLong nextOrder = new AtomicLong(20140001);

	private StoreRoutes(SchoolServer s) {
		this.s = s;
	}

	static StoreRoutes register(SchoolServer s) {
		StoreRoutes r = new StoreRoutes(s);
		s.routes.put(BOOKSHOP + "getBookInfoById.shtm", r::bookList);
		s.routes.put(BOOKSHOP + "mergerOrderBook.shtm", r::mergeCart);
		s.routes.put(BOOKSHOP + "getOrderDetail.shtm", r::order);
		s.routes.put(BOOKSHOP + "cashPay.shtm", r::cashPay);
		s.routes.put(BOOKSHOP + "rechargeSign.shtm", r::aliSign);
		s.routes.put(BOOKSHOP + "unionpay/unionPay.shtm", r::unionPay);
		s.routes.put(BOOKSHOP + "unionpay/findPayNotify.shtm", r::unionNotify);
		s.routes.put(BOOKSHOP + "rechargeCard.shtm", r::rechargeCard);
		s.routes.put(BOOKSHOP + "getEbookListByCard.shtm", r::cardBooks);
		s.routes.put(BOOKSHOP + "checkCardReturn.shtm", r::useBookCard);
		return r;
	}

	void credit(String uid, String amount) {
		balances.merge(uid, new BigDecimal(amount), BigDecimal::add);
	}

	void addCard(String cardNum, String amount) {
		cards.put(cardNum, new BigDecimal(amount));
	}

	void addBookCard(String cardNum, String... bookIds) {
		bookCards.put(cardNum, new LinkedHashSet<>(Arrays.asList(bookIds)));
	}

	// ======================== 书城 ========================

	/** 书城图书列表，按专业分页；行号从 1 起含两端，0 当 1（shopping/task/BookListRequest） */
	private SchoolServer.Reply bookList(Map<String, String> p) {
		if (!SchoolServer.signed(p, SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		String classID = SchoolServer.v(p, "classID");
		int start = Math.max(1, Integer.parseInt(SchoolServer.v(p, "rowNumStart")));
		int end = Integer.parseInt(SchoolServer.v(p, "rowNumEnd"));
		List<Object> list = new ArrayList<>();
		int row = 0;
		for (Map.Entry<String, Map<String, String>> b : s.books.entrySet()) {
			if (classID.isEmpty() || classID.equals(b.getValue().get("classID"))) {
				row++;
				if (row >= start && row <= end) {
					list.add(s.book(b.getKey()));
				}
			}
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "bookListInfo", list));
	}

	/** 校验购物车：留下存在、有货、用户未购的书；签名错误 -19（shopping/task/HasSelectedRequest） */
	private SchoolServer.Reply mergeCart(Map<String, String> p) {
		String ids = SchoolServer.v(p, "bookIDs");
		if (!SchoolServer.signed(p, ids + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.json(SchoolServer.obj("code", "-19", "msg", "pkey error"));
		}
		List<String> keep = new ArrayList<>();
		for (String id : ids.split(",")) {
			Map<String, String> b = s.books.get(id);
			if (b != null && !Boolean.parseBoolean(b.get("oos")) && !s.owns(SchoolServer.v(p, "uid"), id)) {
				keep.add(id);
			}
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "bookIDs", String.join(",", keep)));
	}

	// ======================== 订单与支付 ========================

	/** 生成（或取回同一批书的未付）订单（shopping/task/OrderRequest） */
	private synchronized SchoolServer.Reply order(Map<String, String> p) {
		String sid = SchoolServer.v(p, "sid");
		String ids = SchoolServer.v(p, "bookIDs");
		if (!SchoolServer.signed(p, ids + sid + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		String uid = s.sessions.get(sid);
		if (uid == null) {
			return fail("请先登录");
		}
		BigDecimal count = BigDecimal.ZERO;
		for (String id : ids.split(",")) {
			if (!s.books.containsKey(id)) {
				return fail("没有这本书：" + id);
			}
			count = count.add(new BigDecimal(s.books.get(id).get("price")));
		}
		Order order = null;
		for (Order o : orders.values()) {
			if (!o.paid() && o.uid().equals(uid) && o.bookIDs().equals(ids)) {
				order = o;
			}
		}
		if (order == null) {
			order = new Order(String.valueOf(nextOrder.getAndIncrement()), uid, ids, count, false);
			orders.put(order.id(), order);
		}
		BigDecimal cardMoney = balances.getOrDefault(uid, BigDecimal.ZERO);
		BigDecimal usercard = learning.getOrDefault(uid, BigDecimal.ZERO);
		BigDecimal pay = count.subtract(cardMoney).subtract(usercard).max(BigDecimal.ZERO);
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "orderid", order.id(), "countMoney", money(count),
				"cardMoney", money(cardMoney), "usercard", money(usercard), "payMoney", money(pay)));
	}

	/** 用账户余额（先网校余额，再学习卡余额）付清订单并开通图书（shopping/task/OpenCourseRequest） */
	private synchronized SchoolServer.Reply cashPay(Map<String, String> p) {
		String sid = SchoolServer.v(p, "sid");
		if (!SchoolServer.signed(p, sid + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		Order order = orders.get(SchoolServer.v(p, "orderID"));
		if (order == null || !order.uid().equals(s.sessions.get(sid))) {
			return SchoolServer.json(SchoolServer.obj("code", "0", "status", false, "msg", "订单不存在"));
		}
		if (!order.paid()) {
			BigDecimal cardMoney = balances.getOrDefault(order.uid(), BigDecimal.ZERO);
			BigDecimal usercard = learning.getOrDefault(order.uid(), BigDecimal.ZERO);
			if (cardMoney.add(usercard).compareTo(order.count()) < 0) {
				return SchoolServer.json(SchoolServer.obj("code", "0", "status", false, "msg", "余额不足"));
			}
			BigDecimal fromCard = order.count().min(cardMoney);
			balances.put(order.uid(), cardMoney.subtract(fromCard));
			learning.put(order.uid(), usercard.subtract(order.count().subtract(fromCard)));
			orders.put(order.id(), new Order(order.id(), order.uid(), order.bookIDs(), order.count(), true));
			for (String id : order.bookIDs().split(",")) {
				s.grantBook(order.uid(), id);
			}
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "status", true, "msg", ""));
	}

	/** 支付宝订单签名（pay/AliPayer.parseSign）；付款由支付宝通知，替身里没有支付宝 */
	private SchoolServer.Reply aliSign(Map<String, String> p) {
		String orderID = SchoolServer.v(p, "orderID");
		String fee = SchoolServer.v(p, "totalFee");
		if (!SchoolServer.signed(p, SchoolServer.v(p, "subject") + orderID + fee + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		if (!orders.containsKey(orderID)) {
			return fail("订单不存在");
		}
		String info = "partner=\"stand-in\"&out_trade_no=\"" + orderID + "\"&subject=\"" + SchoolServer.v(p, "subject")
				+ "\"&total_fee=\"" + fee + "\"&notify_url=\"" + SchoolServer.v(p, "notifyUrl") + "\"";
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "signBack", info));
	}

	/** 银联交易流水号（pay/UnionPayer.startYinLian） */
	private SchoolServer.Reply unionPay(Map<String, String> p) {
		String sid = SchoolServer.v(p, "sid");
		String orderID = SchoolServer.v(p, "orderID");
		if (!SchoolServer.signed(p, orderID + SchoolServer.v(p, "totalMoney") + sid + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		Order order = orders.get(orderID);
		if (order == null || !order.uid().equals(s.sessions.get(sid))) {
			return fail("订单不存在");
		}
		String exterNalId = UUID.randomUUID().toString().replace("-", "");
		payments.put(exterNalId, orderID);
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "tranNum", "TN" + exterNalId.substring(0, 16),
				"exterNalId", exterNalId));
	}

	/** 银联付款结果：替身的银联从不付款，所以总是未付（pay/UnionPayer） */
	private SchoolServer.Reply unionNotify(Map<String, String> p) {
		String sid = SchoolServer.v(p, "sid");
		String exterNalId = SchoolServer.v(p, "exterNalId");
		if (!SchoolServer.signed(p, sid + SchoolServer.v(p, "time") + exterNalId + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		return fail(payments.containsKey(exterNalId) ? "未支付" : "没有这笔交易");
	}

	// ======================== 卡 ========================

	/** 学习卡充值：未用的卡把面值充入学习卡余额（bookshelf/task/BookVerifyRequest） */
	private SchoolServer.Reply rechargeCard(Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		String cardNum = SchoolServer.v(p, "cardNum");
		if (!SchoolServer.signed(p, SchoolServer.v(p, "userName") + cardNum + uid + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		if (!s.sessions.containsValue(uid)) {
			return fail("请先登录");
		}
		BigDecimal value = cards.remove(cardNum);
		if (value == null) {
			return fail("卡号无效或已使用");
		}
		BigDecimal now = learning.merge(uid, value, BigDecimal::add);
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "cardMoney", money(value), "recharegeMoney", money(now)));
	}

	/** 图书卡可换的书，flag 1 = 已拥有（BookCardValidateActivity.parseBook） */
	private SchoolServer.Reply cardBooks(Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		String cardNum = SchoolServer.v(p, "cardNum");
		if (!SchoolServer.signed(p, uid + cardNum + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		if (!s.sessions.containsValue(uid)) {
			return fail("请先登录");
		}
		Set<String> ids = bookCards.get(cardNum);
		if (ids == null) {
			return fail("图书卡卡号无效或已使用");
		}
		List<Object> list = new ArrayList<>();
		for (String id : ids) {
			Map<String, Object> b = s.book(id);
			b.put("flag", s.owns(uid, id) ? 1 : 0);
			list.add(b);
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "bookListInfo", list));
	}

	/** 用图书卡换一本书：卡未用且含这本书则开通、卡作废 */
	private synchronized SchoolServer.Reply useBookCard(Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		String cardNum = SchoolServer.v(p, "cardNum");
		String productID = SchoolServer.v(p, "productID");
		if (!SchoolServer.signed(p, uid + SchoolServer.v(p, "userName") + productID + cardNum + SchoolServer.v(p, "time")
				+ s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		if (!s.sessions.containsValue(uid)) {
			return fail("请先登录");
		}
		Set<String> ids = bookCards.get(cardNum);
		if (ids == null) {
			return fail("图书卡卡号无效或已使用");
		}
		if (!ids.contains(productID)) {
			return fail("此卡不能兑换这本书");
		}
		bookCards.remove(cardNum);
		s.grantBook(uid, productID);
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "ok"));
	}

	private static SchoolServer.Reply fail(String msg) {
		return SchoolServer.json(SchoolServer.obj("code", "0", "msg", msg));
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}
}
