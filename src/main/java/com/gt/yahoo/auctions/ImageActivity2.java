package com.gt.yahoo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gt.widget.HttpImageView;

import java.util.ArrayList;

/**
 * Shows an item's large images: a strip to pick from, the current image and its number, e.g.
 * "2/5". Started by ItemDetailPage with the extras imgList and position.
 */
public class ImageActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_image_detail2);
		Intent intent = getIntent();
		if (intent.getExtras() == null) {
			intent = ((AuctionApplication) getApplication()).getImageIntent();
		}
		final ArrayList<String> imgList = intent.getStringArrayListExtra("imgList");
		int position = intent.getIntExtra("position", 0);

		final TextView numberView = (TextView) findViewById(R.id.page_image_detail_number);
		final ImageSwitcher switcher = (ImageSwitcher) findViewById(R.id.page_image_detail_image_switcher);
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				HttpImageView imageView = new HttpImageView(ImageActivity2.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});

		Gallery gallery = (Gallery) findViewById(R.id.page_image_detail_gallery);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public Object getItem(int position) {
				return imgList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HttpImageView imageView = new HttpImageView(ImageActivity2.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
				imageView.setImageUrl(imgList.get(position));
				return imageView;
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((HttpImageView) switcher.getNextView()).setImageUrl(imgList.get(position));
				switcher.showNext();
				numberView.setText((position + 1) + "/" + imgList.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setSelection(position);
	}
}
