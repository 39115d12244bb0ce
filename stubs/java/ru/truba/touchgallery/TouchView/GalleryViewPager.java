// Stand-in for TouchGallery's GalleryViewPager: only the members this app uses, written for this project.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike TouchGallery's, this pager overrides no touch events, so it pages as a plain ViewPager.
 */
public class GalleryViewPager extends ViewPager {
	/** The image view of the page currently shown; set by the app's adapter in setPrimaryItem. */
	public ImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
