/*
 * Builds the main page: a ViewPager of three support-library tabs (search, complaint, report) kept
 * in step with three radio buttons. Checking a button moves the pager to that index, and a page
 * change re-checks the matching button through selectImageIcon, so each control drives the other.
 * The fragment itself is a platform android.app.Fragment, so the tabs' manager comes from casting
 * the host activity to FragmentActivity. The pager opens on the complaint tab.
 */
package com.gartezo.android.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gartezo.android.activity.R;
import com.gartezo.android.activity.adpater.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IdxMainFragment extends Fragment implements IBaseFragment {
    private RadioButton rbSearch;
    private RadioButton rbComplaint;
    private RadioButton rbReport;
    private ViewPager viewPagerMain;
    private PagerAdapter adapterMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_idx_main, container, false);

        rbSearch = (RadioButton) view.findViewById(R.id.rbSearch);
        rbComplaint = (RadioButton) view.findViewById(R.id.rbComplaint);
        rbReport = (RadioButton) view.findViewById(R.id.rbReport);
        viewPagerMain = (ViewPager) view.findViewById(R.id.viewPagerMain);

        // The add order fixes the page indexes used below: 0 search, 1 complaint, 2 report.
        List<android.support.v4.app.Fragment> fragments = new ArrayList<android.support.v4.app.Fragment>();

        fragments.add(new IconSearchFragment());
        fragments.add(new IconComplaintFragment());
        fragments.add(new IconReportFragment());

        // Throws ClassCastException if the host is not a FragmentActivity; the tabs go into the
        // activity's own support manager, not a child manager.
        FragmentActivity fragmentActivity = (FragmentActivity) getActivity();
        adapterMain = new BaseFragmentPagerAdapter(fragmentActivity.getSupportFragmentManager(), fragments);

        viewPagerMain.setAdapter(adapterMain);
        viewPagerMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the radio buttons in step when the user swipes between pages.
                selectImageIcon(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rbSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // This triggers onPageSelected(0), which re-checks rbSearch and calls back
                    // here; a second setCurrentItem with the index already current fires no page
                    // change, which ends the loop.
                    viewPagerMain.setCurrentItem(0);
                }
            }
        });
        rbComplaint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    viewPagerMain.setCurrentItem(1);
                }
            }
        });
        rbReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    viewPagerMain.setCurrentItem(2);
                }
            }
        });

        // Index 1 is the complaint tab; moving there from page 0 fires onPageSelected(1), which
        // checks rbComplaint.
        viewPagerMain.setCurrentItem(1,true);

        return view;
    }

    @Override
    public void init(Context context) {


    }
    /**
     * Clears all three first so exactly one ends checked; an index outside 0 to 2 leaves none
     * checked. Each setChecked(true) fires that button's listener, which calls setCurrentItem with
     * the index already current.
     */
    private void selectImageIcon(int i) {
        rbSearch.setChecked(false);
        rbComplaint.setChecked(false);
        rbReport.setChecked(false);

        switch (i) {
            case 0:
                rbSearch.setChecked(true);
                break;
            case 1:
                rbComplaint.setChecked(true);
                break;
            case 2:
                rbReport.setChecked(true);
                break;
            default:
                break;
        }
    }
}
