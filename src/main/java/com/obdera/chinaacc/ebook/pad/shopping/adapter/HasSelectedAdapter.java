/*
 * Binds a list of selected books to rows that show a cover, a name and a price, each with a
 * checkbox that is visible only while deleteState is true. Selection is tracked in listDelete, a
 * list of 0/1 flags kept in step with the book list by position. Each check or uncheck updates
 * that flag and reports the book's id to the registered OnBookHasSelectEventListener. Covers fade
 * in only the first time a URL is shown.
 */
package com.obdera.chinaacc.ebook.pad.shopping.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.shopping.entity.HasBookSelected;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HasSelectedAdapter extends BaseAdapter {
	/**
	 * Shows or hides the checkboxes and decides whether a cover tap toggles selection; rows change
	 * only when getView binds them again.
	 */
	public boolean deleteState = false;
	OnBookHasSelectEventListener onBookHasSelectEventListener;
	private List<HasBookSelected> list;
	/**
	 * Holds 1 for selected and 0 for not at each book position; getView reads it by position, so
	 * it must be at least as long as list.
	 */
	private List<Integer> listDelete;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public List<Integer> getListDelete() {
		return listDelete;
	}

	public void setListDelete(List<Integer> listDelete) {
		this.listDelete = listDelete;
	}

	public HasSelectedAdapter(List<HasBookSelected> hansBookList) {
		list = hansBookList;
		initListDelete();
		// Shows the default book drawable while a cover loads and when it fails, and caches covers
		// in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_book).showImageOnFail(R.drawable.img_book)
				.cacheInMemory().cacheOnDisc().build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_hasselected_item, null);
		} else {
			view = convertView;
		}
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView name = (TextView) view.findViewById(R.id.nametext);
		TextView pice = (TextView) view.findViewById(R.id.picetext);
		final CheckBox check = (CheckBox) view.findViewById(R.id.check);

		if (StringUtil.isNotNull(list.get(position).getBookShopImage())) {
			ImageLoader.getInstance().displayImage(list.get(position).getBookShopImage(),
					image, options, animateFirstListener);
		}

		if (StringUtil.isNotNull(list.get(position).getBookShopName())) {
			name.setText(list.get(position).getBookShopName());
		} else {
			name.setText("暂无");
		}

		if (StringUtil.isNotNull(list.get(position).getBookShopPrice())) {
			pice.setText("优惠价：" + list.get(position).getBookShopPrice() + "元");
		} else {
			pice.setText("暂无");
		}

		// Takes the check state from the stored flag, not from the recycled view.
		if (listDelete.get(position) == 1)
			check.setChecked(true);
		else
			check.setChecked(false);

		if (deleteState) {
			check.setVisibility(View.VISIBLE);
		} else
			check.setVisibility(View.GONE);
		
		// Listeners capture this call's position, so they are replaced on every bind; outside
		// delete mode a cover tap does nothing.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(deleteState){
					// The cover tap flips the checkbox in code, so it must also update the flag
					// and notify the listener, as the checkbox's own click does.
					if(check.isChecked()){
						check.setChecked(false);
						setRemoveShowPosition(position);					
						onBookHasSelectEventListener.onItemRemoveCheckClick(list.get(position).getBookShopId());
						
						}else{
							check.setChecked(true);
							setAddShowPosition(position);								
							onBookHasSelectEventListener.onItemAddCheckClick(list.get(position).getBookShopId());
						}

				}
			}
		});
		

		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The CheckBox has already toggled itself when onClick runs, so isChecked returns
				// the new state.
				CheckBox checkBox = (CheckBox) view;
				if (checkBox.isChecked()) {
					setAddShowPosition(position);					
					onBookHasSelectEventListener.onItemAddCheckClick(list.get(position).getBookShopId());
				} else {
					setRemoveShowPosition(position);
					onBookHasSelectEventListener.onItemRemoveCheckClick(list.get(position).getBookShopId());
				}

			}
		});

		return view;
	}

	/**
	 * The URL list is static, so every adapter instance shares it for the life of the process; a
	 * cover seen before appears without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public interface OnBookHasSelectEventListener {
		public void onItemAddCheckClick(String bookid);
		public void onItemRemoveCheckClick(String bookid);
	}

	public void setOnItemCheckClickListener(OnBookHasSelectEventListener onItemCheckClickListener) {
		HasSelectedAdapter.this.onBookHasSelectEventListener = onItemCheckClickListener;
	}

	/**
	 * Refills the existing list, or a new one, with one 0 per book, which clears every selection;
	 * three books give [0, 0, 0].
	 */
	public void initListDelete() {
		if (listDelete == null)
			listDelete = new ArrayList<Integer>();
		listDelete.clear();
		for (int i = 0; i < list.size(); i++)
			listDelete.add(0);
	}

	public void removeListDelete(int position) {
		if (listDelete != null && position < listDelete.size())
			listDelete.remove(position);
	}

	/**
	 * Removes and reinserts at the same index, so the length stays the same; for example [0, 0, 0]
	 * at position 1 becomes [0, 1, 0].
	 */
	public void setAddShowPosition(int position) {
		if (listDelete != null && position < listDelete.size()) {
			listDelete.remove(position);
			listDelete.add(position, 1);
		}
	}

	public void setRemoveShowPosition(int position) {
		if (listDelete != null && position < listDelete.size()) {
			listDelete.remove(position);
			listDelete.add(position, 0);
		}
	}

	/**
	 * Swaps the data without touching listDelete; when the length changes, call initListDelete or
	 * removeListDelete before rows are bound.
	 */
	public void notifyDataSetChanged(List<HasBookSelected> hasBookList) {
		list = hasBookList;
		super.notifyDataSetChanged();
	}

}
