/*
 * Runs the native ECG analysis on the file named by the static EcgDataFile and hosts two report
 * pages in a ViewPager kept in step with a radio group. The static block loads the ecgalgo library
 * and only logs a failure. onCreate checks the path, allocates the result arrays and calls
 * EcgNative.HRV_des, which fills HRV_des and analyze and returns hrv. Those static results are
 * then read by the fragments. EcgDataFile must be set before this activity starts.
 */
package com.lorsavel.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import com.pridalor.mobile.utils.EcgNative;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportAll_Activity  extends FragmentActivity {

	private ViewPager vp;
	private RadioGroup zone_radioGroup;
	/**
	 * Results are static so the page fragments can read them directly. analyze holds 12 values,
	 * HRV_des holds 6, and hrv holds the native routine's return value.
	 */
	public static   int []analyze ;
	public static  String  EcgDataFile;
	public static   int[] HRV_des;
	public static float hrv;
	static{
		try {
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			android.util.Log.e("EcgActivityDataAnalyze", "loadLibrary error");
		} catch (Throwable e) {
			android.util.Log.e("EcgActivityDataAnalyze", "loadLibrary err");
		}
		 // Starts as null, so the results read as null until an analysis has filled them.
		 analyze = null;
		 HRV_des = null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		// With no usable path, only a toast is shown and no pages are set up.
		if (EcgDataFile == null || EcgDataFile.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.str_ecg_file_not_exist), Toast.LENGTH_LONG).show();
		} else {
			File fileEcg = new File(EcgDataFile);
			if (!fileEcg.isFile()) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.str_ecg_file_not_exist), Toast.LENGTH_LONG)
						.show();
			}else{
				// Fresh arrays are allocated on each successful pass. HRV_abnormality reads
				// indexes 0 to 5 of HRV_des.
				analyze= new int[12]; HRV_des= new int[6];
				hrv = EcgNative.HRV_des(EcgDataFile,
						HRV_des, analyze);
				// A zero at index 5 counts as a failed analysis and sends the user to
				// EcgActivityWatch, but the page setup below still runs during this call.
				if(HRV_des[5]==0){
					Toast.makeText(this, getString(R.string.str_ecg_data_error),
							Toast.LENGTH_LONG).show();
					startEcgActivity();
				}
				zone_radioGroup=(RadioGroup) findViewById(R.id.zone_radioGroup);
				vp=(ViewPager) findViewById(R.id.vp_zone_view);
				List<Fragment>fragments=new ArrayList<Fragment>();
				getFragment(fragments);
				my_Fragment_adater adater=new my_Fragment_adater(getSupportFragmentManager(), fragments);
				vp.setAdapter(adater);
				//设置viewpager的显示页面
				vp.setCurrentItem(0);
				// This listener and the radio listener below mirror each other: page 0 matches
				// btn_zone_topic_all, and page 1 matches btn_zone_hot_tag.
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						switch (position) {
						case 0:
							zone_radioGroup.check(R.id.btn_zone_topic_all);
							break;
						case 1:
							zone_radioGroup.check(R.id.btn_zone_hot_tag);
							break;
						}
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

				//radio按钮监听
				zone_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

						switch (checkedId) {
						case R.id.btn_zone_hot_tag:
							vp.setCurrentItem(1);
							break;
						case R.id.btn_zone_topic_all:
							vp.setCurrentItem(0);
							break;
						}
					}
				});
		
			}
		}

	}
	/**
	 * finish() removes this activity, so going back does not return to the failed report.
	 */
	private void startEcgActivity() {
		Intent intent = new Intent(ReportAll_Activity.this,
				EcgActivityWatch.class);
		startActivity(intent);
		finish();
	}
	//viewPager适配器
	class my_Fragment_adater extends FragmentPagerAdapter{
		private List<Fragment>fragments;
		public my_Fragment_adater(FragmentManager fm,List<Fragment>fragments) {
			super(fm);
			this.fragments=fragments;
		}
		//显示页面时，调用fragment对象
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		//返回要显示页面的总数
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	/**
	 * The order of adding fixes the page order: Ecg_abnormality becomes page 0 and HRV_abnormality
	 * page 1, matching the radio mapping above.
	 */
	private void getFragment(List<Fragment> fragments){
		Fragment HRV_abnormality = new HRV_abnormality ();
		Fragment Ecg_abnormality = new Ecg_abnormality ();
		fragments.add(Ecg_abnormality);
		fragments.add(HRV_abnormality);
	}
}
