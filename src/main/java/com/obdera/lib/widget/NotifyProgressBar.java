/*
 * Posts one notification whose custom RemoteViews layout holds an icon, a progress bar with a
 * maximum of 100, a percentage label and a message line. The constructor builds the notification
 * and fetches NotificationManager once. showNotify and updateProgressBar then change the same
 * RemoteViews and post it again under notifyId, so each call replaces the last one, and
 * cancelNotify removes it. getInstance keeps one shared instance.
 */
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdera.R;

public class NotifyProgressBar {
	
	private NotificationManager manager=null;
	private Context context=null;
	private Notification notification=null;
	private String title;
	private int logo=R.drawable.ic_launcher;
	private static NotifyProgressBar notifyProgressBar=null;
	public NotifyProgressBar(Context context, String title, int logo) {
		this.context = context;
		this.title = title;
		this.logo=logo;
		initNotify();
	}
	
	/**
	 * Later calls return the first instance and ignore their context, title and logo; instances
	 * made with the public constructor also post under id 200 and replace each other's
	 * notification.
	 */
	public static NotifyProgressBar getInstance(Context context, String title, int logo){
		if(notifyProgressBar==null){
			notifyProgressBar=new NotifyProgressBar(context, title, logo);
		}
		return notifyProgressBar;
	}
	
	private int notifyId = 200;

	@SuppressWarnings("deprecation")
	private void initNotify() {    
		notification = new Notification(logo, title,
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notifi_layout);
		notification.contentView.setImageViewResource(R.id.notify_imageView,
				logo);
		notification.contentView.setProgressBar(R.id.notify_progressBar, 100,
				0, false);
		notification.contentView.setTextViewText(R.id.notify_textView, 0 + "%");
		// The empty Intent is a placeholder target required by the notification, which this class
		// never reads back.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, new Intent(), 0);
		notification.contentIntent = contentIntent;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotify(String msg){
		notification.contentView.setTextViewText(R.id.msg_textView, msg);
		manager.notify(notifyId, notification);
	}
	
	/**
	 * progress is drawn against a maximum of 100, so 45 fills the bar to 45/100 and sets the label
	 * to "45%", while msg replaces the message line.
	 */
	public void updateProgressBar(int progress,String msg){
		notification.contentView.setProgressBar(R.id.notify_progressBar, 100, progress, false);
		notification.contentView.setTextViewText(R.id.notify_textView, progress+"%");
		notification.contentView.setTextViewText(R.id.msg_textView, msg);
		manager.notify(notifyId, notification);
	}
	
	public void cancelNotify(){
		manager.cancel(notifyId);
	}
}
