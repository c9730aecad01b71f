package com.obdera.chinaacc.ebook.pad.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppRecommandInstaller;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 应用推荐列表，点击启动或下载应用
 */
public class AppRecommendAdapter extends BaseAdapter {

	private Context context;
	private List<MoreAppInfo> appList;
	private DisplayImageOptions options;

	public AppRecommendAdapter(Context context, List<MoreAppInfo> appList) {
		this.context = context;
		this.appList = appList;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.recommend_app1)
				.showImageOnFail(R.drawable.recommend_app1).cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app_recommend, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_recommend_icon);
		TextView name = (TextView) convertView.findViewById(R.id.app_recommend_name);

		final MoreAppInfo app = appList.get(position);
		ImageLoader.getInstance().displayImage(app.getAppUrl(), icon, options);
		String recommend = app.getAppNameRecommend();
		if (StringUtil.isNotNull(recommend) && !"null".equals(recommend)) {
			name.setText(recommend.trim());
		} else {
			name.setText(app.getAppName());
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AppRecommandInstaller(context, app).installerApp();
			}
		});
		return convertView;
	}
}
