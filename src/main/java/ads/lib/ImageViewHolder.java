/*
 * Pairs an image view with its progress bar and records the image URL it currently expects;
 * ImageLoader's worker checks that URL before delivering a bitmap.
 */
package ads.lib;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class ImageViewHolder {
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Null until setImageUrl is called; while null, no bitmap is delivered to this holder.
	 */
	private String imageUrl;

	public ImageViewHolder(ImageView imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
