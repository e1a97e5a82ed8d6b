package com.evretec.lonely;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of every screen: sets the content view, makes the layout's toolbar the action bar and
 * sends Up to the first parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
			if (isParentReachable() && getParentClassNamesArray().length > 0) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected void setToolbarTitle(int titleId) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(titleId);
		}
	}

	/**
	 * Called by an ad service once it is ready to fill the screen's ad slot.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String[] parents = getParentClassNamesArray();
		if (item.getItemId() == android.R.id.home && parents.length > 0) {
			Intent up = new Intent().setClassName(this, parents[0]);
			up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(up);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class ThemeSupport {

		/**
		 * Whether the platform supports a theme feature; "material" came with Android 5.0.
		 */
		public boolean supports(Context context, String feature) {
			return "material".equals(feature)
			        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		}
	}
}
