/*
 * Pager adapter with one inflated page per Pair, loading the Pair's second string as an image
 * through AQuery. The pager owns the pages: instantiateItem adds each page to the container and
 * returns the page itself as its key, destroyItem removes it, and isViewFromObject matches by
 * identity. setPrimaryItem hands the current page's ImageView to the GalleryViewPager.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.veldania.igupwyw.R;
import com.veldania.model.Pair;

import java.util.List;

import ru.truba.touchgallery.TouchView.GalleryViewPager;

/**
 * 产品大图翻页，每页显示一张原图(Pair.second)，当前页的ImageView交给GalleryViewPager.mCurrentView
 */
public class ImagesPagerAdapter extends PagerAdapter {
	private final List<Pair> data;
	private final LayoutInflater inflater;
	private final AQuery query;

	public ImagesPagerAdapter(Context context, List<Pair> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
		query = new AQuery(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = inflater.inflate(R.layout.image_simple, container, false);
		ImageView iv = (ImageView) page.findViewById(R.id.splash_img);
		// AQuery arguments: memory cache on, file cache on, target width 0 so no down-sampling,
		// and img_def as the fallback image.
		query.id(iv).image(data.get(position).second, true, true, 0, R.drawable.img_def);
		container.addView(page);
		return page;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The cast means this adapter only works inside a GalleryViewPager; any other container
		// throws ClassCastException.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (ImageView) ((View) object)
				.findViewById(R.id.splash_img);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
