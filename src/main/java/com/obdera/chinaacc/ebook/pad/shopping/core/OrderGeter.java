/*
 * Runs an order lookup through an IOrderGet on a new thread and turns the result messages into
 * OrderGeterCallback calls. The Handler it passes is bound to the constructing thread's Looper, or
 * to the main Looper when that thread has none, so the callbacks run on that thread. Set the
 * callback before a result arrives, or the result is dropped.
 */
package com.obdera.chinaacc.ebook.pad.shopping.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class OrderGeter {
	private Context context;
	private IOrderGet iOrderGet;
	private EventHandler mEventHandler;
	private OrderGeterCallback callback;
	
	public OrderGeter(Context context, IOrderGet iOrderGet) {
		this.context = context;
		this.iOrderGet = iOrderGet;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}
	
	public void setCallback(OrderGeterCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Does nothing when no IOrderGet was given; the thread only starts the lookup, and the result
	 * comes later through EventHandler.
	 */
	public void getOrder(final String uid, final String eduSubjectIDs) {
		if (iOrderGet != null) {
			new Thread() {
				@Override
				public void run() {
					iOrderGet.getOrder(context, mEventHandler, uid, eduSubjectIDs);
				}
			}.start();
		}
	}
	
	private class EventHandler extends Handler {
		private OrderGeter orderGeter;

		public EventHandler(OrderGeter orderGeter, Looper looper) {
			super(looper);
			this.orderGeter = orderGeter;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IOrderGet.GET_ORDER_FAL:
				if (callback != null)
					callback.onGetOrderFal();
				break;
			case IOrderGet.GET_ORDER_SUC:
				// obj is cast to Item, so a success message must carry one.
				Item orderItem = (Item) msg.obj;
				if (callback != null)
					callback.onGetOrderSuc(orderItem);
				break;
			}
		}

	}

	public interface OrderGeterCallback {
		
		public void onGetOrderSuc(Item orderItem);
		
		public void onGetOrderFal();
	}

	public interface IOrderGet {
		
		public final static int GET_ORDER_FAL = 10;
		
		public final static int GET_ORDER_SUC = 11;
		
		public void getOrder(Context context, Handler handler,
				String uid, String eduSubjectIDs);
	}

}
