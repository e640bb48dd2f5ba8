package com.solrivo.simple.factory.reset.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases what a view tree holds when its activity goes away: listeners, drawable callbacks,
 * image drawables and the children of plain ViewGroups.
 */
public class ViewUnbindHelper {

	/**
	 * Does nothing when the activity has no view with that id, such as before setContentView.
	 */
	public static void unbindReferences(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			unbindViewReferences(view);
		}
	}

	private static void unbindViewReferences(View view) {
		// An AdapterView refuses a click listener, even a null one.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
		}
		view.setOnLongClickListener(null);
		view.setOnTouchListener(null);

		Drawable background = view.getBackground();
		if (background != null) {
			// The callback points back at the view, so clearing it stops a drawable kept elsewhere
			// from holding on to the view.
			background.setCallback(null);
		}

		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				// Children are unbound before removeAllViews below, since after that they can no
				// longer be reached.
				unbindViewReferences(viewGroup.getChildAt(i));
			}
			// An AdapterView's children belong to its adapter and can't be removed this way.
			if (!(view instanceof AdapterView)) {
				viewGroup.removeAllViews();
			}
		}
	}
}
