/*
 * Binds named items to rows showing a name and an image, using one shared image loader whose
 * placeholder is transparent. Rows are recycled through a holder under TAG_HOLD_VIEW. Each name
 * view carries the item's id under TAG_ID, so other code can read which item a row shows.
 */
package dvms.glucosemeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dvms.glucosemeter.R;
import dvms.glucosemeter.image.UrlImageLoader;
import dvms.glucosemeter.model.NamedItem;

import java.util.List;

public class SimpleItemAdapter extends BaseAdapter {
	private Context context;
	private List<NamedItem> items;
	private UrlImageLoader imageLoader;

	public SimpleItemAdapter(Context context, List<NamedItem> items) {
		super();
		this.context = context;
		this.items = items;
		// One loader serves every row, so the transparent placeholder set here applies to all
		// images.
		imageLoader = new UrlImageLoader (context);
		imageLoader.setPlaceholder(android.R.color.transparent);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id, while getItem returns null.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_item_id, null);
			holder = new ItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_category_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_category_img); 
			convertView.setTag(R.id.TAG_HOLD_VIEW, holder);
		} else {
			holder = (ItemHolder) convertView.getTag(R.id.TAG_HOLD_VIEW);
		}
		NamedItem entry = items.get(position);
		holder.nameView.setText(entry.getName());
		holder.nameView.setTag(R.id.TAG_ID, entry.getId());
		// The item's description is passed to the loader as the image address.
		imageLoader.displayImage(entry.getDescription(), holder.imageView);
		return convertView;
	}

	private class ItemHolder {
		private TextView nameView;
		private ImageView imageView;
	}
}
