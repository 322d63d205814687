/*
 * Shows a list of stores as recycled list rows, each filled with name, address, postal code and
 * city, phone and ranges, and lets the user filter that list by country code and range. The
 * constructor keeps the given list twice: mStores is what the rows show and is swapped on each
 * filter, while mStoresToFilter stays the full list that every filter starts from. After
 * filtering, a ListView registered through setListView is resized to the summed height of all its
 * rows, so it can sit inside another scrolling layout without scrolling itself.
 */
package com.lannonex.marcopolo.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.R;
import com.lannonex.marcopolo.customer.StorefinderActivity;
import com.lannonex.marcopolo.customer.model.Store;
import com.lannonex.marcopolo.customer.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for displaying list of stores in stores list view.
 * 
 */
public class StoresAdapter extends BaseAdapter {

  private static final String TAG = StoresAdapter.class.getSimpleName();

  private Context mContext;
  private List<Store> mStores = new ArrayList<Store>();
  private List<Store> mStoresToFilter;
  private ListView mListView;

  private Typeface georgia;
  private Typeface georgiaItalic;

  public StoresAdapter(Context context, List<Store> stores) {
    this.mContext = context;
    this.mStores = stores;
    mStoresToFilter = stores;

    georgia = Typeface.createFromAsset(mContext.getAssets(), "fonts/Georgia.ttf");
    georgiaItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/Georgia Italic.ttf");

  }

  @Override
  public int getCount() {
    return mStores.size();
  }

  @Override
  public Object getItem(int position) {
    return mStores.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Store ids must be numeric strings, otherwise Long.parseLong throws NumberFormatException.
    return Long.parseLong(mStores.get(position).id);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;

    // A null convertView means no row can be recycled, so one is inflated and its six text views
    // are found once and kept in a ViewHolder tag; recycled rows reuse that tag and skip the
    // lookups.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.locator_item, null);
      holder = new ViewHolder();

      holder.tvName = (TextView) convertView.findViewById(R.id.store_name);
      holder.tvAddress = (TextView) convertView.findViewById(R.id.line1);
      holder.tvCityZip = (TextView) convertView.findViewById(R.id.line2);
      holder.tvPhone = (TextView) convertView.findViewById(R.id.phone_number);
      holder.tvRanges = (TextView) convertView.findViewById(R.id.ranges_label);
      holder.tvShow = (TextView) convertView.findViewById(R.id.show_on_map_label);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.tvName.setTypeface(georgia);
    holder.tvAddress.setTypeface(georgia);
    holder.tvCityZip.setTypeface(georgia);
    holder.tvPhone.setTypeface(georgia);

    holder.tvRanges.setTypeface(georgiaItalic);

    holder.tvName.setText(Html.fromHtml(mStores.get(position).name));
    holder.tvAddress.setText(mStores.get(position).address1);

    holder.tvCityZip.setText(mStores.get(position).postal_code + " "
        + mStores.get(position).city);
    holder.tvPhone.setText(mStores.get(position).phone);

    // The pipe-separated consumer ranges are shown with bullets, so "A|B" becomes "A • B"; the
    // pipe is escaped because replaceAll takes a regex.
    String ranges = mStores.get(position).c_consumer.replaceAll("\\|", " \u2022 ");
    holder.tvRanges.setText(ranges);

    // The store id travels on the view's tag, so the shared click listener knows which store to
    // show; mContext must be a StorefinderActivity or the cast fails.
    holder.tvShow.setTag(mStores.get(position).id);

    holder.tvShow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ((StorefinderActivity) mContext).showStoreOnMap(v.getTag().toString());

      }
    });

    holder.tvPhone.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String phoneNumber = ((TextView) v).getText().toString();
        CommonUtils.startDialNumber(mContext, phoneNumber);
      }
    });

    return convertView;
  }

  public List<Store> getStores() {
    return mStores;
  }

  public void setListView(ListView list) {
    mListView = list;
  }

  public class ViewHolder {
    public TextView tvName;
    public TextView tvAddress;
    public TextView tvCityZip;
    public TextView tvPhone;
    public TextView tvRanges;
    public TextView tvShow;

  }
  
  /**
   * An empty or null country code or range drops that condition, so filterStores(null, null) shows
   * every store. The country code is compared case-insensitively. Because filtering always starts
   * from the full list, calls do not narrow each other's results.
   */
  public void filterStores(String country_code, String range) {

    Log.d(TAG, "filterStores(" + country_code + ", " + range + ")");
    List<Store> filteredStores = new ArrayList<Store>();

    for (Store store : mStoresToFilter) {
      // compare on country code when specified
      if ((TextUtils.isEmpty(country_code) || country_code.equalsIgnoreCase(store.country_code))
          &&
          // and compare range when specified
          (TextUtils.isEmpty(range) || store.ranges().contains(range))) {
        filteredStores.add(store);
      }
    }
    mStores = filteredStores;
    notifyDataSetChanged();

    if (mListView != null)
      setListViewHeightBasedOnChildren(mListView);

  }

  public static void setListViewHeightBasedOnChildren(ListView listView) {

    int listViewWidth = listView.getWidth();
    // Before the list is laid out its width is 0, so the width is estimated as screen width minus
    // the side padding and side margin dimensions; the context must be an Activity.
    if (listViewWidth <= 0) {
      Resources res = listView.getResources();
      listViewWidth = CommonUtils.getScreenWidth((Activity) listView.getContext()) -
          res.getDimensionPixelSize(R.dimen.stores_list_area_side_padding)
          - res.getDimensionPixelSize(R.dimen.stores_list_area_side_margin);
    }

    setListViewHeightBasedOnChildren(listView, listViewWidth);
  }

  public static void setListViewHeightBasedOnChildren(ListView listView, int listViewWidth) {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }

    Log.d("measure", "setListViewHeightBasedOnChildren(), listView width = " + listViewWidth);
    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
    int totalHeight = 0;
    View view = null;
    // One view is passed back into getView as the recycled view, so each row is measured on the
    // same instance; its width is capped by the AT_MOST spec, while its height is unbounded.
    for (int i = 0; i < listAdapter.getCount(); i++) {

      view = listAdapter.getView(i, view, listView);
      if (i == 0)
        view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT));

      view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
      totalHeight += view.getMeasuredHeight();
      Log.d("measure", "setListViewHeightBasedOnChildren(), item view height = "
          + view.getMeasuredHeight());
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Rows are joined by count minus one dividers, plus 3 extra pixels; for example three 100 px
    // rows with 2 px dividers give 300 + 4 + 3 = 307.
    params.height = totalHeight
        + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
        + 3;

    listView.setLayoutParams(params);
    listView.requestLayout();

    Log.d("measure", "setListViewHeightBasedOnChildren(), listView height = " + params.height);
    Log.d("measure", "setListViewHeightBasedOnChildren(), listView divider height = "
        + listView.getDividerHeight());
  }

}
