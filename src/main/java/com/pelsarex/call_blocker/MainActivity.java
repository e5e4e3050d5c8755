package com.pelsarex.call_blocker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Launcher: a toolbar over three pages, Calls (0), SMS (1) and Settings (2). On a page change the
 * page left gets onPauseFragment(old index) and the page shown onResumeFragment(new index).
 */
public class MainActivity extends AppCompatActivity {

    final Fragment[] pages = {new Call_Frag(), new Sms_Frag(), new Settings_Frag()};
    final String[] titles = {"Calls", "SMS", "Settings"};
    int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // After a recreation the pager shows the fragments it restored, not the array's.
                ((FragmentLifecycle) adapter.instantiateItem(pager, currentPosition)).onPauseFragment(currentPosition);
                ((FragmentLifecycle) adapter.instantiateItem(pager, position)).onResumeFragment(position);
                currentPosition = position;
            }
        });
    }
}
