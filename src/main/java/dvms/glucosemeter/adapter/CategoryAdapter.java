/*
 * Builds list rows for deals, each showing a title beside a remotely loaded image, sized from the
 * screen. The constructor fixes one item size from the display metrics. getView applies that size
 * on every bind to the avatar, the name padding, the info strip and a faint shadow. Rows are
 * recycled through a holder kept in the view tag under TAG_HOLD_VIEW. Tapping a row's info area
 * starts a detail task for the deal and opens the detail screen with the deal attached.
 */
package dvms.glucosemeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dvms.glucosemeter.ActiCategoryDetailDeal;
import dvms.glucosemeter.R;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.image.UrlImageLoader;
import dvms.glucosemeter.model.Deal;
import dvms.glucosemeter.task.DealDetailTask;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<Deal> categories;
	private int itemSize;

	public CategoryAdapter(Context context, List<Deal> categories) {
		super();
		this.context = context;
		this.categories = categories;
		// The context must be an Activity, since it is cast to one here to read the display
		// metrics.
		DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics2((Activity) context);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// item size is a seventh of the longer screen side
		int longevity = height > width ? height : width;
		// The division is integer, so on a 1080x1920 screen longevity is 1920 and itemSize becomes
		// 274.
		itemSize = Math.round(longevity / 7);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_item_detail, null);
			holder = new CategoryHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_category_tv_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_category_avatar);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.item_category_li_info);
			holder.shadow = convertView.findViewById(R.id.item_category_shadow_avatar);
			holder.infoRelative = (RelativeLayout) convertView.findViewById(R.id.item_category_rela_info);
			convertView.setTag(R.id.TAG_HOLD_VIEW, holder);
		} else {
			holder = (CategoryHolder)convertView.getTag(R.id.TAG_HOLD_VIEW);
		}
		
		final Deal entry = categories.get(position);
		// With itemSize 274 the avatar is 274 high and 284 wide. The name padding, shadow width
		// and info left margin are each half of 284, which is 142, so text and strip begin at the
		// avatar's midpoint.
		RelativeLayout.LayoutParams param0 = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
		param0.height = itemSize;
		param0.width = itemSize + 10;

		holder.nameView.setPadding((itemSize + 10) / 2, holder.nameView.getPaddingTop(),
				holder.nameView.getPaddingRight(), holder.nameView.getPaddingBottom());
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
		param1.height = itemSize / 2;

		// Alpha 40 out of 255 keeps the shadow faint.
		holder.shadow.getBackground().setAlpha(40);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.shadow.getLayoutParams();
		params.width = (itemSize + 10) / 2;
		params.height = itemSize / 2;
		param1.leftMargin = (itemSize + 10) / 2;
		holder.nameView.setText(entry.getTitle());
		new UrlImageLoader (context).displayImage(entry.getImage(), holder.avatar);
		holder.infoRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task gets the deal id as a string, and the activity starts without waiting
				// for it. The activity receives the whole Deal, serialized into a bundle under
				// "buncatedetail" and wrapped in the "packagedeal" extra.
				new DealDetailTask().execute(entry.getId() + "");
				Intent intent = new Intent(context, ActiCategoryDetailDeal.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("buncatedetail", entry);
				intent.putExtra("packagedeal", mBundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	private class CategoryHolder {
		private TextView nameView;
		private ImageView avatar;
		private LinearLayout infoLayout;
		private View shadow;
		private RelativeLayout infoRelative;
	}
}
