/*
 * Shows one teaser image and opens its link in WebActivity when tapped. newInstance packs a
 * thumbnail name, a link URL and an update date into the arguments bundle, and onCreateView reads
 * them back. The image loads, and the view becomes clickable, only when a cached file exists for
 * that thumbnail URL and date. The host activity must be a DashboardActivity, which supplies the
 * Picasso instance.
 */
package com.lannonex.marcopolo.customer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannonex.marcopolo.customer.DashboardActivity;
import com.lannonex.marcopolo.customer.R;
import com.lannonex.marcopolo.customer.WebActivity;
import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.TeaserUtils;

import java.io.File;
import java.util.Date;

public class TeaserFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = TeaserFragment.class.getSimpleName();
	
	public static TeaserFragment newInstance(String thumb, String url, Date dateUpdate) {
		TeaserFragment teaserFragment = new TeaserFragment();
		
		final Bundle args = new Bundle(3);
		args.putString("extra_thumb", thumb);
		args.putString("extra_url", url);
		// The date is stored as epoch milliseconds because a Bundle cannot hold a Date. A null
		// dateUpdate throws a NullPointerException here.
		args.putLong("extra_date", dateUpdate.getTime());
		
		teaserFragment.setArguments(args);
		
		return teaserFragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final String thumb = getArguments().getString("extra_thumb");
    	final String extraUrl = getArguments().getString("extra_url");
    	final long extraDate = getArguments().getLong("extra_date");
    	
        View view = inflater.inflate(R.layout.fragment_teaser, container, false);
        
        ImageView imageForTeaser = (ImageView) view.findViewById(R.id.iv_teaser);

        String url = Constants.TEASER_FILES_URL + thumb;
        // The cache lookup takes the update date along with the URL, so this file depends on both
        // the thumbnail name and extraDate.
        File bitmapFile = TeaserUtils.getCachedImage(getActivity(), url, extraDate);
        if (bitmapFile != null && bitmapFile.exists()) {
            Log.d(TAG, "onCreateView(), using cached image");
            Uri uriToImage = Uri.fromFile(bitmapFile);
            ((DashboardActivity) getActivity()).getPicasso().load(uriToImage).placeholder(R.drawable.no_teaser).skipMemoryCache().into(imageForTeaser);

            // The link reaches onClick through the view tag rather than a field.
            view.setTag(extraUrl);
            view.setOnClickListener(this);
        }

        return view;
    }

	@Override
	public void onClick(View v) {

        // A null or empty extra_url stops here, so a blank address never reaches WebActivity.
        if (v.getTag() == null || v.getTag().toString().isEmpty()) return;

        final String url = v.getTag().toString();

        final Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("extra_url", url);
        startActivity(intent);
	}
}
