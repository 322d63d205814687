/*
 * Feeds a view pager with one teaser fragment per item of the list given to the constructor, in
 * list order.
 */
package com.lannonex.marcopolo.customer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannonex.marcopolo.customer.model.Teaser;
import com.lannonex.marcopolo.customer.ui.TeaserFragment;

import java.util.List;

/**
 * Adapter class responsible for providing teaser fragments to view pager.
 * 
 */
public class TeasersAdapter extends FragmentPagerAdapter {

  private List<Teaser> mTeasers;

  public TeasersAdapter(Context context, FragmentManager fm, List<Teaser> teasers) {
    super(fm);
    this.mTeasers = teasers;
  }

  @Override
  public Fragment getItem(int i) {
    // The fragment for position i is built from that teaser's thumb, url and dateUpdated;
    // FragmentPagerAdapter calls this only when it has no fragment for that position yet.
    Teaser teaser = mTeasers.get(i);
    return TeaserFragment.newInstance(teaser.thumb, teaser.url, teaser.dateUpdated);
  }

  @Override
  public int getCount() {
    return mTeasers.size();
  }

}
